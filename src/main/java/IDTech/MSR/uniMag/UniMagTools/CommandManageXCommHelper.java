/*
 * Turns a string of hex digits and marker characters into a stereo 8-bit PCM square-wave signal
 * and plays it through an Android AudioTrack on a worker thread, optionally looping.
 * beginSendCommand stops any running playback, waits for that thread to end, then starts a worker
 * that raises the shared running flag and calls CreateCommunicateWave. That method maps the text
 * through toByteArray and getWaveBufferDataByFlag, concatenates the waveforms, plays them and
 * polls the flag every 10 ms until stopSendCommand clears it. setConfigParams must be called
 * first, since the output rate and wave direction are read from it.
 */
package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.Common;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommandManageXCommHelper {
	/**
	 * Guards every read and write of the running flag, which the stopping caller and the polling
	 * worker share.
	 */
	private Lock mCommThreadLock = new ReentrantLock();
	private static class ThreadStateOfXComm{
		/**
		 * Static, so one flag is shared by all instances of this helper.
		 */
		public static boolean bRunning=false;
	}
	private Thread _mThreadPlay =null;
	private StructConfigParameters myCfgParams=null;
	public void setConfigParams(StructConfigParameters strCfgParams){
		myCfgParams =strCfgParams;
	}
	/**
	 * Replaces any playback in progress: the old worker is signalled to stop, then this caller
	 * blocks, polling every 10 ms, until that worker has stopped and released its AudioTrack, so
	 * old and new tracks do not overlap. An interrupt of the caller during the wait is printed and
	 * the wait continues.
	 */
	public void beginSendCommand(String strCmd, boolean bLooop){
		Thread previousThread = _mThreadPlay;
		stopSendCommand();
		if(previousThread != null)
		{
			while(previousThread.isAlive())
			{
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		_mThreadPlay = new EricStartCommunicateWithUniMagII(strCmd,bLooop);
		_mThreadPlay.start();
	}
	/**
	 * Clears the flag so the worker's poll loop ends, and interrupts it so a sleep in progress
	 * ends at once; the worker stops and releases its own track.
	 */
	public void stopSendCommand(){
		mCommThreadLock.lock();
		ThreadStateOfXComm.bRunning = false;
		mCommThreadLock.unlock();
		if(_mThreadPlay!=null){
			_mThreadPlay.interrupt();
		}
		_mThreadPlay = null;
	}
	private class EricStartCommunicateWithUniMagII extends Thread{
		String strCMD = null ;
		boolean _bLoop = false;
		private EricStartCommunicateWithUniMagII(String _strCmd, boolean bLoop){
			strCMD = _strCmd;
			_bLoop = bLoop;
		}
		@Override
		public void run() {
			mCommThreadLock.lock();
			// If stopSendCommand ran between start() and this line, this sets the flag back to
			// true, and only the pending interrupt then ends the poll loop, because the first
			// sleep throws.
			ThreadStateOfXComm.bRunning = true;
			mCommThreadLock.unlock();
			CreateCommunicateWave(strCMD,_bLoop);
		}
	}
	/**
	 * Characters are taken in pairs and an odd last one is dropped. For two hex digits, each is
	 * split into its low two bits and next two bits, and the four symbols are queued second digit
	 * first: "3a" gives bytes 0x03, 0x0A and symbols 2, 2, 3, 0. If either character is a marker,
	 * the high flags are ORed (0x7 with 0 gives 0x7, 0x7 with 0xF gives 0xF) and that waveform
	 * fills all four slots.
	 */
	private void CreateCommunicateWave(String strData, boolean bLoop){
		int channel_num = AudioFormat.CHANNEL_OUT_STEREO;
		// Picks the waveform tables and is also the AudioTrack sample rate; any rate other than
		// 24000 plays the 48K tables at that rate.
		int frequnceOutput=myCfgParams.getFrequenceOutput();
		byte[] data = toByteArray(strData);
		List<byte[]> _listWaveData = new ArrayList<byte[]>();
		if (data != null) {
			for (int i=0; i<data.length/2; i++) {
				// get two hex digits from the data to send
				byte _data1 = data[2*i];
				byte _data2 = data[2*i+1];
				byte low1 = (byte) (_data1 & 0x03);
				byte high1 = (byte) ((_data1>>2) & 0x03);
				byte low2 = (byte) (_data2 & 0x03);
				byte high2 = (byte) ((_data2>>2) & 0x03);
				byte highFlag1=(byte)((_data1>>4)&0x0f);
				byte highFlag2=(byte)((_data2>>4)&0x0f);
				if ((highFlag2==0)&&(highFlag1==0)) {
					// get the samples according the encoding to the two hex digits
					byte[] tmpLow1 = getWaveBufferDataByFlag(low1, frequnceOutput);
					byte[] tmpHig1 = getWaveBufferDataByFlag(high1, frequnceOutput);
					byte[] tmpLow2 = getWaveBufferDataByFlag(low2, frequnceOutput);
					byte[] tmpHig2 = getWaveBufferDataByFlag(high2, frequnceOutput);
					// send samples to the buffer, LSB first
					_listWaveData.add(tmpLow2);
					_listWaveData.add(tmpHig2);
					_listWaveData.add(tmpLow1);
					_listWaveData.add(tmpHig1);
				} else {
					// send samples for a long level signal
					highFlag2 |= highFlag1;
					byte[] tmp = getWaveBufferDataByFlag(highFlag2, frequnceOutput);
					_listWaveData.add(tmp);
					_listWaveData.add(tmp);
					_listWaveData.add(tmp);
					_listWaveData.add(tmp);
				}
			}
		}
		int totaoLenEx = 0 ;
		int totaoLen= 0;
		// An empty or one-character string yields no symbols, so no track is created and the
		// worker ends.
		if (_listWaveData.size() <= 0)
			return ;
		for (int i = 0 ; i < _listWaveData.size() ; i ++)
			totaoLen += _listWaveData.get(i).length ;
		byte[] realBuffer = new byte[totaoLen] ;
		for (int i = 0 ; i < _listWaveData.size() ; i ++){
			System.arraycopy(_listWaveData.get(i), 0, realBuffer, totaoLenEx, _listWaveData.get(i).length);
			totaoLenEx += _listWaveData.get(i).length ;
		}
		_listWaveData.clear();
		_listWaveData = null;
        // MODE_STATIC with a buffer of exactly the wave's size: the whole signal is written once
        // before play, so looping replays it without refilling.
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,//audio stream type
        		frequnceOutput, //sample rate(Hz)
        		channel_num, //channel configuration
        		AudioFormat.ENCODING_PCM_8BIT,//audio format
                realBuffer.length,//buffer size in Bytes(the minimum is AudioTrack.getMinBufferSize())
                AudioTrack.MODE_STATIC
         );
        if (bLoop) {
			// Loop points count frames; a stereo 8-bit frame is two bytes, so length / 2 spans the
			// whole buffer, and -1 repeats it until stop.
			audioTrack.setLoopPoints(0, realBuffer.length / 2, -1);
		}
		audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
        audioTrack.write(realBuffer, 0, realBuffer.length);
  	    audioTrack.play();
   	    boolean bwait = false;
   	    mCommThreadLock.lock();
	    bwait = ThreadStateOfXComm.bRunning;
	    mCommThreadLock.unlock();
	    // Even a non-looping track that has finished its data is only stopped and released once
	    // the flag clears or this thread is interrupted.
	    while (bwait) {
			try {
				Thread.sleep(10);
				mCommThreadLock.lock();
			    bwait = ThreadStateOfXComm.bRunning;
			    mCommThreadLock.unlock();
			} catch (InterruptedException e) {
				bwait = false;
			}
		}
	 	audioTrack.stop();
	 	audioTrack.release();
	 	audioTrack = null;
	}
	/**
	 * Keeps dump names distinct within one second; runs 0 to 1000, then wraps to 0.
	 */
	int indexxx =0;
	/**
	 * Writes a WAV file in the SD root, named from day, hour, minute, second, output rate and
	 * counter, and returns that bare name even when opening or writing fails. The header goes
	 * first, the buffer 50 times after it, then size and rate fields are patched little-endian by
	 * seeking back. Example: length 400 at 48000 gives data size 20000, RIFF size 44 + 20000 - 8 =
	 * 20036, byte rate 96000.
	 */
	public String writethedata(byte[] realBuffer, int length){
		Calendar c = Calendar.getInstance();
		int mHour=0;
		int mMinute = 0;
		int mDay = 0;
		int second = 0;
		mDay = c.get(Calendar.DATE);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);
		String strFileN = String.format("CH_%d_%d_%d_%d_%d_%d.wav", mDay,mHour,mMinute,second,myCfgParams.getFrequenceOutput(),indexxx);
		indexxx++;
		if(indexxx>1000)indexxx=0;
		String strFileName = Common.getSDRootFilePath() + File.separator + strFileN;
		RandomAccessFile fisWriter=null;
		try {
			fisWriter = new RandomAccessFile(strFileName, "rw");
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			return strFileN;
		}
		// File structure: 44-byte RIFF/WAVE header
		byte[] wav_template = {
				'R','I','F','F', 0x30,0,0,0, 'W','A','V','E',
				'f','m','t',' ', 0x10,0,0,0, 1,0, 2,0,
				(byte)0x80,(byte)0xBB,0,0, 0,0x77,1,0, 2,0, 8,0,
				'd','a','t','a', 0,0,0,0
		};
	    int dataBlock = 0;
		try {
			fisWriter.write(wav_template);
			dataBlock = length;
		} catch (IOException e1) {
			e1.printStackTrace();
			closeWriter(fisWriter);
			return strFileN;
		}
		//write data and calc the data length
		try {
			for(int i=0;i<50;i++){
				fisWriter.write(realBuffer);
			}
			// The size comes from the length argument, not realBuffer.length; the two must agree
			// for the header to match the data.
			dataBlock = length * 50;
			realBuffer = null;
		} catch (IOException e) {
			e.printStackTrace();
			closeWriter(fisWriter);
			return strFileN;
		}
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
			closeWriter(fisWriter);
			return strFileN;
		}
		try {
			long wavelength;
	        // RIFF chunk size: the file size minus the 8-byte tag and size field.
	        fisWriter.seek(4);
	        wavelength = wav_template.length + dataBlock - 8;
	        byte[] byteWaveLength = new byte[4];
	        byteWaveLength[0] = (byte) (wavelength & 0xff);
	        byteWaveLength[1] = (byte) ((wavelength >> 8) & 0xff);
	        byteWaveLength[2] = (byte) ((wavelength >> 16) & 0xff);
	        byteWaveLength[3] = (byte) ((wavelength >> 24) & 0xff);
	        fisWriter.write(byteWaveLength);
	        
	        // Sample rate, so the header follows the configured output rate.
	        fisWriter.seek(24);
	        byteWaveLength[0] = (byte) (myCfgParams.getFrequenceOutput() & 0xff);
	        byteWaveLength[1] = (byte) ((myCfgParams.getFrequenceOutput() >> 8) & 0xff);
	        byteWaveLength[2] = (byte) ((myCfgParams.getFrequenceOutput() >> 16) & 0xff);
	        byteWaveLength[3] = (byte) ((myCfgParams.getFrequenceOutput() >> 24) & 0xff);
	        fisWriter.write(byteWaveLength);
	        
	        // Byte rate: two bytes per stereo 8-bit frame, so rate times 2.
	        int frqA_2 = myCfgParams.getFrequenceOutput()*2 ;
	        fisWriter.seek(28);
	        byteWaveLength[0] = (byte) (frqA_2 & 0xff);
	        byteWaveLength[1] = (byte) ((frqA_2 >> 8) & 0xff);
	        byteWaveLength[2] = (byte) ((frqA_2 >> 16) & 0xff);
	        byteWaveLength[3] = (byte) ((frqA_2 >> 24) & 0xff);
	        fisWriter.write(byteWaveLength);
	        
	        fisWriter.seek(40);
			byteWaveLength[0] = (byte) (dataBlock & 0xff);
	        byteWaveLength[1] = (byte) ((dataBlock >> 8) & 0xff);
	        byteWaveLength[2] = (byte) ((dataBlock >> 16) & 0xff);
	        byteWaveLength[3] = (byte) ((dataBlock >> 24) & 0xff);
	        fisWriter.write(byteWaveLength);
	        
	        fisWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			closeWriter(fisWriter);
		}
		return strFileN;
	}
	private void closeWriter(RandomAccessFile writer){
		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Maps each lowercased character to one byte whose low nibble is its hex value and whose high
	 * nibble is 0 for a hex digit, 0x7 for 'p' and 0xF otherwise; null throws
	 * IllegalArgumentException. "0P" gives 0x00, 0x7F; 'x' gives 0xFF, since Character.digit
	 * returns -1 and the mask leaves 0x0F.
	 */
	private byte[] toByteArray(String hexString) {
		if (hexString == null) {
			throw new IllegalArgumentException("this hexString must not be empty");
		}
		hexString = hexString.toLowerCase();
		final byte[] byteArray = new byte[hexString.length()];
		int k = 0;
		for(int i = 0; i < byteArray.length ; i++){// one character per byte
			byte data = (byte) (Character.digit(hexString.charAt(k), 16) & 0x0F) ;
			byteArray[i] = data ;
			if ((hexString.charAt(k)<'0' || hexString.charAt(k)>'9') 
					&& (hexString.charAt(k)<'a'|| hexString.charAt(k)>'f')) {// non-hex character
				if (hexString.charAt(k) == 'p') {// 'p' sets the high flag 0x7
					byteArray[i] |= 0x70;
				} else{// other non-hex characters set the high flag 0xF
					byteArray[i] |= 0xF0;
				}
			}
			k++;
		}
		return byteArray;
	}
	/**
	 * Only 24000 selects the 24K tables; every other rate, including 48000, uses the 48K ones.
	 */
	private byte[] getWaveBufferDataByFlag(byte flag , int freqOutput){
		switch (freqOutput) {
		case 24000:
			return getWaveBufferDataByFlag24K(flag);
		case 48000:
			return getWaveBufferDataByFlag48K(flag);
		default:
			return getWaveBufferDataByFlag48K(flag);
		}
	}
	/**
	 * Builds one symbol as 8-bit stereo frames: 0x80 is the PCM midpoint, and an edge frame drives
	 * left and right to opposite extremes, swapped when the direction setting is 1. Flags 0-3 and
	 * 0xF give hold, N positive, hold, N negative, with N of 9, 7, 6, 5 and 11; flag 0x7 gives 7
	 * positive, hold, 7 negative, with no leading hold. The period repeats 10 times; other flags
	 * return null. Flag 0: 4 + 36 = 40 bytes, 400 in all.
	 */
	private byte[] getWaveBufferDataByFlag48K(byte flag){
		byte[] realBuffer = null;
		byte[] _realBufferWithPeriods = null;
		int pos = 0 , len = 0 ,frames = 9,packages=10;
	    byte[] _SampleAndHoldFrame = new byte[2];
	    _SampleAndHoldFrame[0] = (byte) 0x80;
	    _SampleAndHoldFrame[1] = (byte) 0x80;
		
	    byte[] _SampleAndHoldFrame2 = _SampleAndHoldFrame.clone();
	    byte[] _PositiveEdgeFrame = new byte[2];
	    _PositiveEdgeFrame[0] = (byte) 0xff;
	    _PositiveEdgeFrame[1] = (byte) 0x01;
	    byte[] _NegativeEdgeFrame = new byte[2];
	    _NegativeEdgeFrame[0] = (byte) 0x01;
	    _NegativeEdgeFrame[1] = (byte) 0xff;
		if(myCfgParams.getDirectionOutputWave()==1){
		    _PositiveEdgeFrame[0] = 0x01;
		    _PositiveEdgeFrame[1] = (byte) 0xff;
		    _NegativeEdgeFrame[0] = (byte) 0xff;
		    _NegativeEdgeFrame[1] = 0x01;
		}
	    switch (flag) {
		case 0x00:
			frames = 9;
			len = 1;
			break;
		case 0x01:
			frames = 7;
			len = 1;
			break;
		case 0x02:
			frames = 6;
			len = 1;
			break;
		case 0x03:
			frames = 5;
			len = 1;
			break;
		case 0x0F:// long high
			frames = 11;
			len = 1;
			break;
		case 0x07:// long low ,first is high
			frames = 7;
			len = 1;
			realBuffer = new byte[_SampleAndHoldFrame.length + _PositiveEdgeFrame.length*frames + _NegativeEdgeFrame.length*frames ] ;
			int pos2=0;
			// first the high level
			for(int index=0 ;index<frames;index++){
				System.arraycopy(_PositiveEdgeFrame, 0, realBuffer, pos2, _PositiveEdgeFrame.length);
				pos2 += _PositiveEdgeFrame.length ;
			}
			System.arraycopy(_SampleAndHoldFrame, 0, realBuffer, pos2, _SampleAndHoldFrame.length);
			pos2 += _SampleAndHoldFrame.length ;
			// then the low level
			for(int index=0 ;index<frames;index++){
				System.arraycopy(_NegativeEdgeFrame, 0, realBuffer, pos2, _NegativeEdgeFrame.length);
				pos2 += _NegativeEdgeFrame.length ;
			}
			if((realBuffer != null)){
				pos2 = 0;
				packages = 10;
				_realBufferWithPeriods = new byte[realBuffer.length*packages];
				for (int j = 0 ; j < packages ; j ++){
					System.arraycopy(realBuffer, 0, _realBufferWithPeriods, pos2, realBuffer.length);
					pos2 += realBuffer.length ;
				}
				realBuffer = null ;
				return _realBufferWithPeriods;
			}
			break;
		default:
			return null;
		}
		// len is 1 for every flag reaching here, so a period is 4 + 4N bytes.
		realBuffer = new byte[_SampleAndHoldFrame.length*len*2 + _PositiveEdgeFrame.length*frames + _NegativeEdgeFrame.length*frames ] ;
	    pos = 0 ;
	    for (int i = 0 ; i < len ; i ++){
	    	System.arraycopy(_SampleAndHoldFrame, 0, realBuffer, pos, _SampleAndHoldFrame.length);
	    	pos += _SampleAndHoldFrame.length ;
	    }
	    for(int i=0 ;i<frames;i++){
	    	System.arraycopy(_PositiveEdgeFrame, 0, realBuffer, pos, _PositiveEdgeFrame.length);
	    	pos += _PositiveEdgeFrame.length;
	    }
	    for (int i = 0 ; i < len ; i ++){
	    	System.arraycopy(_SampleAndHoldFrame2, 0, realBuffer, pos, _SampleAndHoldFrame2.length);
	    	pos += _SampleAndHoldFrame2.length ;
	    }
		for(int i=0 ;i<frames;i++){
	    	System.arraycopy(_NegativeEdgeFrame, 0, realBuffer, pos, _NegativeEdgeFrame.length);
	    	pos += _NegativeEdgeFrame.length ;
	    }
		if((realBuffer != null)){
			pos = 0 ;
			_realBufferWithPeriods = new byte[realBuffer.length*packages];
			for (int j = 0 ; j < packages ; j ++){
				System.arraycopy(realBuffer, 0, _realBufferWithPeriods, pos, realBuffer.length);
				pos += realBuffer.length ;
			}
			realBuffer = null ;
			return _realBufferWithPeriods;
		}
		return null;
	}
	/**
	 * Same construction with shorter runs: N is 4, 3, 2 for flags 0, 1, 3, 5 for 0xF and 6 for
	 * 0x7, while flag 2 gives 3 positive, hold, 3 negative with no leading hold (14 bytes). Flag
	 * 0: 4 + 16 = 20 bytes per period, 200 after 10 repeats.
	 */
	private byte[] getWaveBufferDataByFlag24K(byte flag){
		byte[] realBuffer = null;
		byte[] _realBufferWithPeriods = null;
		int pos = 0 , len = 1 ,frames = 9,packages = 10;
	    byte[] _SampleAndHoldFrame = new byte[2];
	    _SampleAndHoldFrame[0] = (byte) 0x80;
	    _SampleAndHoldFrame[1] = (byte) 0x80;
	    byte[] _SampleAndHoldFrame2 = _SampleAndHoldFrame.clone();
	    byte[] _PositiveEdgeFrame = new byte[2];
	    _PositiveEdgeFrame[0] = (byte) 0xff;
	    _PositiveEdgeFrame[1] = (byte) 0x01;
	    byte[] _NegativeEdgeFrame = new byte[2];
	    _NegativeEdgeFrame[0] = (byte) 0x01;
	    _NegativeEdgeFrame[1] = (byte) 0xff;
		if(myCfgParams.getDirectionOutputWave()==1){
		    _PositiveEdgeFrame[0] = 0x01;
		    _PositiveEdgeFrame[1] = (byte) 0xff;
		    _NegativeEdgeFrame[0] = (byte) 0xff;
		    _NegativeEdgeFrame[1] = 0x01;
		}
	    switch (flag) {
		case 0x00:
			frames = 4;
			break;
		case 0x01:
			frames = 3;
			break;
		case 0x02:// first high, then low
			frames = 3;
			len = 1;
			realBuffer = new byte[_SampleAndHoldFrame.length
									+ _PositiveEdgeFrame.length*frames 
									+ _NegativeEdgeFrame.length*frames];
			pos = 0;
			for(int i=0;i<frames;i++){
				System.arraycopy(_PositiveEdgeFrame, 0, realBuffer, pos, _PositiveEdgeFrame.length);
				pos += _PositiveEdgeFrame.length ;
			}
			System.arraycopy(_SampleAndHoldFrame, 0, realBuffer, pos, _SampleAndHoldFrame.length);
			pos += _SampleAndHoldFrame.length ;
			for(int i=0;i<frames;i++){
				System.arraycopy(_NegativeEdgeFrame, 0, realBuffer, pos, _NegativeEdgeFrame.length);
				pos += _NegativeEdgeFrame.length ;
			}
			if(realBuffer != null){
				pos = 0 ;
				packages = 10;
				_realBufferWithPeriods = new byte[realBuffer.length*packages];
				for (int j = 0 ; j < packages ; j ++){
					System.arraycopy(realBuffer, 0, _realBufferWithPeriods, pos, realBuffer.length);
					pos += realBuffer.length ;
				}
				realBuffer = null ;
				return _realBufferWithPeriods;
			}
			break;
		case 0x03:
			frames = 2;
			break;
		case 0x0F:// long high
			frames = 5;
			break;
		case 0x07:// long low
			frames = 6;
			break;
		default:
			return null;
		}
		realBuffer = new byte[_SampleAndHoldFrame.length*len*2
		                      +_PositiveEdgeFrame.length*frames 
		                      +_NegativeEdgeFrame.length*frames];
	    pos = 0 ;
	    for (int i = 0 ; i < len ; i ++){
	    	System.arraycopy(_SampleAndHoldFrame, 0, realBuffer, pos, _SampleAndHoldFrame.length);
	    	pos += _SampleAndHoldFrame.length ;
	    }
	    for(int i=0 ;i<frames;i++){
	    	System.arraycopy(_PositiveEdgeFrame, 0, realBuffer, pos, _PositiveEdgeFrame.length);
	    	pos += _PositiveEdgeFrame.length;
	    }
	    for (int i = 0 ; i < len ; i ++){
	    	System.arraycopy(_SampleAndHoldFrame2, 0, realBuffer, pos, _SampleAndHoldFrame2.length);
	    	pos += _SampleAndHoldFrame2.length ;
	    }
		for(int i=0 ;i<frames;i++){
	    	System.arraycopy(_NegativeEdgeFrame, 0, realBuffer, pos, _NegativeEdgeFrame.length);
	    	pos += _NegativeEdgeFrame.length ;
	    }
		if(realBuffer != null){
			pos = 0 ;
			_realBufferWithPeriods = new byte[realBuffer.length*packages];
			for (int j = 0 ; j < packages ; j ++){
				System.arraycopy(realBuffer, 0, _realBufferWithPeriods, pos, realBuffer.length);
				pos += realBuffer.length ;
			}
			realBuffer = null ;
			return _realBufferWithPeriods;
		}
		return null;
	}
}

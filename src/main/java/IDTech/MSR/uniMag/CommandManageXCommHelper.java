/*
 * Turns a command string into an 8-bit stereo PCM waveform and plays it through an AudioTrack on a
 * background thread until told to stop. beginSendCommand stops any earlier playback thread and
 * waits for it to end, then starts a new one. The new thread's run() raises the shared running
 * flag and calls CreateCommunicateWave. That method maps characters to 4-bit codes with
 * toByteArray, turns each pair into wave segments through getWaveBufferDataByFlag and its 24 kHz
 * and 48 kHz tables, and joins and plays them. It then polls the flag every 10 ms until
 * stopSendCommand clears it or the thread is interrupted. setConfigParams must be called first,
 * because playback reads the output frequency and wave direction from those parameters.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommandManageXCommHelper {

	/**
	 * Holds the running flag as a static field, so one flag is shared by every instance of the
	 * helper; reads and writes go through mCommThreadLock.
	 */
	private static class ThreadStateOfXComm{
		public static boolean bRunning = false;
	}
	
	/**
	 * Playback thread: marks playback as running, then builds and plays the wave for its command,
	 * staying alive until the flag is cleared or it is interrupted.
	 */
	private class EricStartCommunicateWithUniMagII extends Thread {
		String strCMD=null;
		boolean _bLoop=false;
		
		private EricStartCommunicateWithUniMagII(String _strCmd, boolean bLoop) {
			strCMD = _strCmd;
			_bLoop = bLoop;
		}
		
		@Override
		public void run() {
			// The flag is raised here, inside the new thread, which is why beginSendCommand waits
			// for the previous thread to finish first; an old thread still polling would otherwise
			// see this true and keep playing.
			mCommThreadLock.lock();
			ThreadStateOfXComm.bRunning = true;
			mCommThreadLock.unlock();
			
			CreateCommunicateWave(strCMD, _bLoop);			
		}
	}
	
	/**
	 * Guards the shared running flag between the calling thread and the playback thread.
	 */
	private Lock mCommThreadLock = new ReentrantLock();
	/**
	 * Current playback thread, or null after stopSendCommand; read and written only by
	 * beginSendCommand and stopSendCommand.
	 */
	private Thread _mThreadPlay = null;
	
	public void setConfigParams(StructConfigParameters strCfgParams) {
		myCfgParams = strCfgParams;
	}
	
	public void beginSendCommand(String strCmd, boolean bLooop) {
		// Taken before stopSendCommand nulls the field, so the old thread can still be waited on
		// below.
		Thread previousThread = _mThreadPlay;
		stopSendCommand();
	
		if(previousThread != null) {
			// Polls in 10 ms steps until the old thread has stopped and released its AudioTrack;
			// an interrupt of the calling thread is only printed and the wait goes on.
			while(previousThread.isAlive()) {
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
	 * Clears the running flag and interrupts the playback thread; either one ends the polling loop
	 * in CreateCommunicateWave, which then stops and releases the track. With no active thread
	 * only the flag is cleared.
	 */
	public void stopSendCommand() {
		mCommThreadLock.lock();
		ThreadStateOfXComm.bRunning = false;
		mCommThreadLock.unlock();
		
		if(_mThreadPlay != null) {
			_mThreadPlay.interrupt();
		}
		
		_mThreadPlay = null;
	}
	
	private void CreateCommunicateWave(String strData, boolean bLoop) {
		AudioTrack audioTrack;
		byte[] data = null;

		// Output is 8-bit stereo, so each frame is two bytes and the wave tables write one byte
		// per channel per frame.
		int channel_num = AudioFormat.CHANNEL_OUT_STEREO;
		
		int frequencyOutput = myCfgParams.getFrequenceOutput();
			
		// Each character becomes one byte: hex digits give 0..15, 'p' gives 0x7F and anything else
		// 0xFF, so the upper nibble used as a flag is 0, 7 or 15.
		data = toByteArray(strData);
		
		List<byte[]> _listWaveData = new ArrayList<byte[]>();

		if (data != null) {			
			// Characters are used in pairs and an odd trailing character is dropped. Example: "a5"
			// gives 0x0A and 0x05, so low1=2, high1=2, low2=1, high2=1, queued as low2, high2,
			// low1, high1, meaning the second character comes first, each lower bit pair before
			// its upper one.
			for (int i = 0; i < data.length / 2; i++) {
				byte _data1 = data[2 * i];
				byte _data2 = data[2 * i + 1];
				byte low1 = (byte) (_data1 & 0x03);
				byte high1 = (byte) ((_data1 >> 2) & 0x03);
				byte low2 = (byte) (_data2 & 0x03);
				byte high2 = (byte) ((_data2 >> 2) & 0x03);
				byte highFlag1 = (byte) ((_data1 >> 4) & 0x0f);
				byte highFlag2 = (byte) ((_data2 >> 4) & 0x0f);

				// Bit pairs are encoded only when both characters are hex digits; otherwise the
				// two flags are ORed (7 with 0 gives 7, 7 with 15 gives 15) and that one segment
				// is queued four times, so every pair yields four segments.
				if (highFlag2 == 0 && highFlag1 == 0) {
					byte[] tmpLow1 = getWaveBufferDataByFlag(low1,frequencyOutput);
					byte[] tmpHig1 = getWaveBufferDataByFlag(high1,frequencyOutput);
					byte[] tmpLow2 = getWaveBufferDataByFlag(low2,frequencyOutput);
					byte[] tmpHig2 = getWaveBufferDataByFlag(high2,frequencyOutput);
					_listWaveData.add(tmpLow2);
					_listWaveData.add(tmpHig2);
					_listWaveData.add(tmpLow1);
					_listWaveData.add(tmpHig1);
				} else {
					highFlag2 |= highFlag1;
					byte[] tmp = getWaveBufferDataByFlag(highFlag2,frequencyOutput);
					_listWaveData.add(tmp);
					_listWaveData.add(tmp);
					_listWaveData.add(tmp);
					_listWaveData.add(tmp);
				}
			}
		}

		final byte realBuffer[];

		{
			int totaoLenEx = 0;
			int totaoLen = 0;

			// An empty or single-character command yields no segments and returns without creating
			// an AudioTrack.
			if (_listWaveData.size() <= 0)
				return;

			for (int i = 0; i < _listWaveData.size(); i++) {				
				totaoLen += _listWaveData.get(i).length;
			}

			// All segments are copied end to end into one buffer, since a static-mode track is
			// written once before play().
			realBuffer = new byte[totaoLen];

			for (int i = 0; i < _listWaveData.size(); i++) {
				System.arraycopy(_listWaveData.get(i), 0, realBuffer,
						totaoLenEx, _listWaveData.get(i).length);
				totaoLenEx += _listWaveData.get(i).length;
			}
		}

		_listWaveData.clear();
		_listWaveData = null;

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				frequencyOutput, channel_num,
				AudioFormat.ENCODING_PCM_8BIT, realBuffer.length,
				AudioTrack.MODE_STATIC);

		// Loop points count frames; at two bytes per stereo frame, length/2 is the frame count, so
		// the loop covers the whole buffer.
		if (bLoop) {
			// loop forever
			audioTrack.setLoopPoints(0, realBuffer.length / 2, -1);
		}
		
		audioTrack.setStereoVolume(
				AudioTrack.getMaxVolume(),
				AudioTrack.getMaxVolume());
		audioTrack.write(realBuffer, 0, realBuffer.length);

		audioTrack.play();

		// Even without looping, the track is held until the flag is cleared; an interrupt during
		// the sleep ends the wait through the catch below.
		boolean bwait = false;
		mCommThreadLock.lock();
		bwait = ThreadStateOfXComm.bRunning;
		mCommThreadLock.unlock();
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
	 * Lowercases first, so 'P' is treated like 'p'. For 'p', Character.digit returns -1, masking
	 * gives 0x0F, and ORing 0x70 gives 0x7F; other non-hex characters become 0x0F | 0xF0 = 0xFF.
	 * Throws IllegalArgumentException on null; k advances in step with i.
	 */
	private byte[] toByteArray(String hexString) {
		if (hexString == null) {
			throw new IllegalArgumentException("this hexString must not be empty");
		}
		
		hexString = hexString.toLowerCase();
		
		final byte[] byteArray = new byte[hexString.length()];
		int k = 0;
		for (int i = 0; i < byteArray.length; i++) {
		
			byte data = (byte)(Character.digit(hexString.charAt(k), 16) & 0x0F);
			byteArray[i] = data;
			if( ((hexString.charAt(k)>='0') && (hexString.charAt(k)<='9'))  || ((hexString.charAt(k)>='a') && (hexString.charAt(k)<='f'))) {
				// plain hex digit: no flag bits
			}
			else if(hexString.charAt(k)=='p') {
				byteArray[i] |= 0x70;
			}			
			else {
				byteArray[i] |= 0xf0;
			}
			k++;
		}
		return byteArray;
	}
	
	/**
	 * Picks the 24 kHz tables only for a rate of exactly 24000 and the 48 kHz tables for 48000 and
	 * every other rate.
	 */
	private byte[] getWaveBufferDataByFlag(byte flag,int freqOutput) {
		byte[] data;
		
		switch (freqOutput) {
			case 24000:
				data= getWaveBufferDataByFlag24K(flag);
				break;
				
			case 48000:
				data= getWaveBufferDataByFlag48K(flag);
				break;
				
			default:
				data= getWaveBufferDataByFlag48K(flag);
				break;
		}
		
		return 	data;
	}
		
	/**
	 * For flags 0..3 and 15 a block is a mid-level frame (0x80,0x80), n frames of one polarity,
	 * another mid-level frame, then n frames of the opposite polarity, with n from the switch;
	 * flag 7 drops the leading mid-level frame. The block is repeated 10 times. Example: flag 0
	 * gives n=9, 4+36 = 40 bytes, 400 in all; flag 7 gives 2+28 = 30 bytes, 300 in all. Other
	 * flags return null.
	 */
	private byte[] getWaveBufferDataByFlag48K(byte flag) {		
		int nSingleSampleToPlay = 1;
		int nToneSetting10ms = 10;
		byte startFrame[] = { (byte) 0x80, (byte) 0x80 };
		byte outputWaveFormat[] = { (byte) 0xFF, (byte) 0x01 };
		byte outputWaveFormatEx[] = { (byte) 0x01, (byte) 0xff };		
		
		// reversed output wave direction
		if(myCfgParams.getDirectionOutputWave() == 1) {			
			outputWaveFormat[0] = (byte) 0x01;
			outputWaveFormat[1] = (byte) 0xff;
			outputWaveFormatEx[0] = (byte) 0xff;
			outputWaveFormatEx[1] = (byte) 0x01;
		}

		switch (flag) {
		case 0x00:
			nSingleSampleToPlay = 9;
			break;
		case 0x01:
			nSingleSampleToPlay = 7;
			break;
		case 0x02:
			nSingleSampleToPlay = 6;
			break;
		case 0x03:

			nSingleSampleToPlay = 5;
			break;

		case 0x07:

			nSingleSampleToPlay = 7;
			{
				// Short layout: no leading mid-level frame, so a block is 2 + 4n bytes instead of
				// 4 + 4n.
				int writePos = 0;
				byte[] realBuffer = new byte[startFrame.length
						+ outputWaveFormat.length * nSingleSampleToPlay
						+ outputWaveFormatEx.length * nSingleSampleToPlay];
				for (int i = 0; i < nSingleSampleToPlay; i++) {
					System.arraycopy(outputWaveFormat, 0, realBuffer,
							writePos, outputWaveFormat.length);
					writePos += outputWaveFormat.length;
				}
				System.arraycopy(startFrame, 0, realBuffer, writePos,
						startFrame.length);
				writePos += startFrame.length;
				for (int i = 0; i < nSingleSampleToPlay; i++) {
					System.arraycopy(outputWaveFormatEx, 0, realBuffer,
							writePos, outputWaveFormatEx.length);
					writePos += outputWaveFormatEx.length;
				}

				// 每个数据重复10遍
				writePos = 0;
				byte[] _realBufferWithPeriods = new byte[realBuffer.length
						* nToneSetting10ms];
				for (int i = 0; i < nToneSetting10ms; i++) {
					System.arraycopy(realBuffer, 0,
							_realBufferWithPeriods, writePos,
							realBuffer.length);
					writePos += realBuffer.length;
				}

				return _realBufferWithPeriods;
			}

		case 0x0F:

			nSingleSampleToPlay = 11;

			break;
		default:
			return null;
		}

		// Common layout: 4 + 4n bytes per block before the tenfold repeat.
		int writePos = 0;
		byte[] realBuffer = new byte[startFrame.length * 2
				+ outputWaveFormat.length * nSingleSampleToPlay
				+ outputWaveFormatEx.length * nSingleSampleToPlay];

		System.arraycopy(startFrame, 0, realBuffer, writePos,
				startFrame.length);
		writePos += startFrame.length;
		for (int i = 0; i < nSingleSampleToPlay; i++) {
			System.arraycopy(outputWaveFormat, 0, realBuffer, writePos,
					outputWaveFormat.length);
			writePos += outputWaveFormat.length;
		}
		System.arraycopy(startFrame, 0, realBuffer, writePos,
				startFrame.length);
		writePos += startFrame.length;

		for (int i = 0; i < nSingleSampleToPlay; i++) {
			System.arraycopy(outputWaveFormatEx, 0, realBuffer, writePos,
					outputWaveFormatEx.length);
			writePos += outputWaveFormatEx.length;
		}

		// 每个数据重复10遍
		writePos = 0;
		byte[] _realBufferWithPeriods = new byte[realBuffer.length
				* nToneSetting10ms];
		for (int i = 0; i < nToneSetting10ms; i++) {
			System.arraycopy(realBuffer, 0, _realBufferWithPeriods,
					writePos, realBuffer.length);
			writePos += realBuffer.length;
		}

		return _realBufferWithPeriods;
	}
	
	/**
	 * Same construction as the 48 kHz version with smaller frame counts. Here flag 2 takes the
	 * short layout without a leading mid-level frame, while flag 7 uses the common one. Example:
	 * flag 0 gives n=4, 4+16 = 20 bytes, 200 in all; flag 2 gives 2+12 = 14 bytes, 140 in all.
	 */
	private byte[] getWaveBufferDataByFlag24K(byte flag) {		
		int nSingleSampleToPlay = 1;
		int nToneSetting10ms = 10;
		byte startFrame[] = { (byte) 0x80, (byte) 0x80 };
		byte outputWaveFormat[] = { (byte) 0xFF, (byte) 0x01 };
		byte outputWaveFormatEx[] = { (byte) 0x01, (byte) 0xff };				
		
		// reversed output wave direction
		if(myCfgParams.getDirectionOutputWave() == 1) {			
			outputWaveFormat[0] = (byte) 0x01;
			outputWaveFormat[1] = (byte) 0xff;
			outputWaveFormatEx[0] = (byte) 0xff;
			outputWaveFormatEx[1] = (byte) 0x01;
		}

		switch (flag) {
		case 0x00:
			nSingleSampleToPlay = 4;
			break;
		case 0x01:
			nSingleSampleToPlay = 3;
			break;
		case 0x02:
			nSingleSampleToPlay = 3;
			
			{
				int writePos = 0;
				byte[] realBuffer = new byte[startFrame.length
						+ outputWaveFormat.length * nSingleSampleToPlay
						+ outputWaveFormatEx.length * nSingleSampleToPlay];
				for (int i = 0; i < nSingleSampleToPlay; i++) {
					System.arraycopy(outputWaveFormat, 0, realBuffer,
							writePos, outputWaveFormat.length);
					writePos += outputWaveFormat.length;
				}
				System.arraycopy(startFrame, 0, realBuffer, writePos,
						startFrame.length);
				writePos += startFrame.length;
				for (int i = 0; i < nSingleSampleToPlay; i++) {
					System.arraycopy(outputWaveFormatEx, 0, realBuffer,
							writePos, outputWaveFormatEx.length);
					writePos += outputWaveFormatEx.length;
				}

				// 每个数据重复10遍
				writePos = 0;
				byte[] _realBufferWithPeriods = new byte[realBuffer.length
						* nToneSetting10ms];
				for (int i = 0; i < nToneSetting10ms; i++) {
					System.arraycopy(realBuffer, 0,
							_realBufferWithPeriods, writePos,
							realBuffer.length);
					writePos += realBuffer.length;
				}

				return _realBufferWithPeriods;
			}
				
		case 0x03:

			nSingleSampleToPlay = 2;
			break;

		case 0x07:

			nSingleSampleToPlay = 6;
			break;

		case 0x0F:
			nSingleSampleToPlay = 5;
			break;
		default:
			return null;
		}

		int writePos = 0;
		byte[] realBuffer = new byte[startFrame.length * 2
				+ outputWaveFormat.length * nSingleSampleToPlay
				+ outputWaveFormatEx.length * nSingleSampleToPlay];

		System.arraycopy(startFrame, 0, realBuffer, writePos,
				startFrame.length);
		writePos += startFrame.length;
		for (int i = 0; i < nSingleSampleToPlay; i++) {
			System.arraycopy(outputWaveFormat, 0, realBuffer, writePos,
					outputWaveFormat.length);
			writePos += outputWaveFormat.length;
		}
		System.arraycopy(startFrame, 0, realBuffer, writePos,
				startFrame.length);
		writePos += startFrame.length;

		for (int i = 0; i < nSingleSampleToPlay; i++) {
			System.arraycopy(outputWaveFormatEx, 0, realBuffer, writePos,
					outputWaveFormatEx.length);
			writePos += outputWaveFormatEx.length;
		}

		// 每个数据重复10遍
		writePos = 0;
		byte[] _realBufferWithPeriods = new byte[realBuffer.length
				* nToneSetting10ms];
		for (int i = 0; i < nToneSetting10ms; i++) {
			System.arraycopy(realBuffer, 0, _realBufferWithPeriods,
					writePos, realBuffer.length);
			writePos += realBuffer.length;
		}

		return _realBufferWithPeriods;
	}
	
	/**
	 * Read on the playback thread for output frequency and wave direction; null until
	 * setConfigParams is called.
	 */
	private StructConfigParameters myCfgParams = null;
	
}

/*
 * Turns requests into audio output. Powerup starts a ThreadToPowerup that loops a short 8-bit
 * stereo waveform through a static AudioTrack until the shared static bRunning flag is cleared.
 * sendCommandByString wraps a hex command in padding, preamble and an XOR LRC, then passes it to
 * CommandManageXCommHelper. The playing thread holds mPlaybackThreadLock for its whole run, so
 * cancelPowerup can clear the flag and block on the lock until playback is stopped and released.
 * setConfigParams and setReaderHelper must be called before any powerup or send.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommandManageHelper {
	public CommandManageHelper(Context ctx){
		if (_myCmdXCommHelper == null)
			_myCmdXCommHelper = new CommandManageXCommHelper();
	}
	private Lock mPlaybackThreadLock = new ReentrantLock();
	/**
	 * Null until setConfigParams. run, sendCommandByString and getBaudRateHex all dereference it.
	 */
	private StructConfigParameters	myCfgParams = null;	
	private CommandManageXCommHelper _myCmdXCommHelper = null;	
	/**
	 * run reads the manufacturer through this, so it must be set before any powerup.
	 */
	private uniMagReaderHelper myUniMagReader = null;
	
	/**
	 * Mode identifiers passed to ThreadToPowerup and getPowerupFrames; they are not frequencies.
	 */
	private static class PowerupFreq
	{
		public static int PowerupWith2_4K = 1;
		public static int PowerupWith2K = 2;
	}
	/**
	 * Padding after normal commands. With iFactor 20 this yields 6000/20 = 300 "KK" pairs.
	 */
	private final int _nPowerupAfterCMD = 6000;
	final private int iFactor = 20;
	private static class ThreadStateOfPowerup
	{
		/**
		 * Static, so it is shared by every instance and every playback thread. Volatile, so the 10
		 * ms poll in run sees a clear made by cancelPowerup.
		 */
		public static volatile boolean bRunning = false;
	}
	final private String str_preamble = "FF00FF00FF00";
	
	public void setReaderHelper(uniMagReaderHelper _readerHelper){	myUniMagReader = _readerHelper; }
	
	/**
	 * Stops and waits for any earlier tone, then sets bRunning before starting the thread. Setting
	 * it after start could let the new thread read false and end at once.
	 */
	public void powerupWith2_4KHz()
	{	
		//清除之前播放线程
  		cancelPowerup();  		
  		
		//replay again
  		ThreadStateOfPowerup.bRunning = true;
		Thread myThread = null;
		try {
			myThread = new ThreadToPowerup(PowerupFreq.PowerupWith2_4K);			
			myThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same as powerupWith2_4KHz, but uses the PowerupWith2K frame counts.
	 */
	public void powerupWith2KHz()
	{	
		//清除之前播放线程
  		cancelPowerup();  		
  		
		//replay again
  		ThreadStateOfPowerup.bRunning = true;
		Thread myThread = null;
		try {
			myThread = new ThreadToPowerup(PowerupFreq.PowerupWith2K);			
			myThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Clears the flag and sleeps 300 ms, then locks and unlocks mPlaybackThreadLock. That lock
	 * blocks until any playback thread has left run, and the wait applies even when the flag was
	 * already false.
	 */
	public void cancelPowerup(){		
		try {
			if(ThreadStateOfPowerup.bRunning)
			{
				//通知播放线程结束，并等待其结束
				ThreadStateOfPowerup.bRunning = false;
				Thread.sleep(300);
			}  		
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		mPlaybackThreadLock.lock();
        mPlaybackThreadLock.unlock();
		System.gc();
		
	}

	/**
	 * commandID 2 selects baud-rate framing, with 200 before and 50000 after, giving 10 and 2500
	 * "KK" pairs. Other IDs use the configured powerup length before and 6000 after.
	 */
	public void sendCommandByString(String strCmdToSend){
		if (StateMachine.commandID == 2){//com.set baudrate
			int baudRate = myCfgParams.getBaudRate();
			strCmdToSend = packageCommandSetBaudRate(200, strCmdToSend, Integer.toString(baudRate), 50000);
		} else {						
			strCmdToSend = packageCommand(myCfgParams.getPowerupLastBeforeCMD(), strCmdToSend, _nPowerupAfterCMD);
		}
        _myCmdXCommHelper.beginSendCommand(strCmdToSend, false);
	}
		
	public void cancelSendCommand(){
		 _myCmdXCommHelper.stopSendCommand();
	}
	
	public void setConfigParams(StructConfigParameters strCfgParams){
		myCfgParams = strCfgParams;
		if (_myCmdXCommHelper != null)
			_myCmdXCommHelper.setConfigParams(strCfgParams);
	}
	
	private class ThreadToPowerup extends Thread
	{
		/**
		 * Front left plus front right gives a stereo track, so with 8-bit PCM each frame is two
		 * bytes.
		 */
		private int channel_num = (AudioFormat.CHANNEL_OUT_FRONT_LEFT | AudioFormat.CHANNEL_OUT_FRONT_RIGHT);
		private int mWaveFreq = 0;
		
		public ThreadToPowerup(int waveFrq)
		{
			mWaveFreq = waveFrq;
		}
		
		public void run()
		{
			
			mPlaybackThreadLock.lock();
			try {
			
			byte[] startFrame = {(byte) 128, (byte) 128};
			byte[] positiveFrame = {(byte) 255, (byte)1};
			byte[] negativeFrame = {(byte) 1, (byte) -1};
			int frames = 0;
			
			// Unless the manufacturer string equals the one tested here, a configured rate of
			// 24000 Hz is replaced by 44100 Hz.
			int frequencyOutput = myCfgParams.getFrequenceOutput();
			if (myUniMagReader.getInfoManufacture().compareTo("asus") != 0){//not asus
				if (frequencyOutput == 24000)
					frequencyOutput = 44100;
			}
			
			frames = getPowerupFrames(frequencyOutput, mWaveFreq);
			int totalSize = 0;
			byte[] realBuffer = null;
			// Layout is a start frame, the positive frames, a start frame, then the negative
			// frames; at 12000 Hz the leading start frame is dropped. For example, 44100 Hz with
			// PowerupWith2_4K gives 8 frames, so 2*2 + 2*8 + 2*8 = 36 bytes. 12000 Hz with 2
			// frames gives 2 + 4 + 4 = 10 bytes.
			if (frequencyOutput == 12000)
				realBuffer = new byte[startFrame.length
				                    + positiveFrame.length*frames
				                    + negativeFrame.length*frames
				                    ];
			else
				realBuffer = new byte[startFrame.length*2
				                    + positiveFrame.length*frames
				                    + negativeFrame.length*frames
				                    ];

			if (frequencyOutput != 12000){//另设12000
				System.arraycopy(startFrame, 0, realBuffer, 0, startFrame.length);
				totalSize += startFrame.length;
			}
			
			for (int i = 0; i < frames; i++) {
				System.arraycopy(positiveFrame, 0, realBuffer, totalSize, positiveFrame.length);
				totalSize += positiveFrame.length;
			}
			System.arraycopy(startFrame, 0, realBuffer, totalSize, startFrame.length);
			totalSize += startFrame.length;

			for (int i = 0; i < frames; i++) {
				System.arraycopy(negativeFrame, 0, realBuffer, totalSize, negativeFrame.length);
				totalSize += negativeFrame.length;
			}
						
			AudioTrack audioTrack = new AudioTrack(
					AudioManager.STREAM_MUSIC,
					frequencyOutput,
					channel_num,
					AudioFormat.ENCODING_PCM_8BIT,
					realBuffer.length,
					AudioTrack.MODE_STATIC);
						
			// Loop points count frames, so realBuffer.length/2 spans the whole buffer of two-byte
			// frames, and -1 repeats it until stop.
			audioTrack.setLoopPoints(0, realBuffer.length/2, -1);//循环播放	
			audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
			audioTrack.write(realBuffer, 0, realBuffer.length);
			
            audioTrack.play();
			// Plays until cancelPowerup clears bRunning. Interrupts are ignored here, so the flag
			// is the only way out.
			while(ThreadStateOfPowerup.bRunning)
			{
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) { }
			}
			
			//顺利结束播放
		    audioTrack.stop();
		    audioTrack.release();
		    
		    
			} finally {
				// Released even if building or playing the track throws, so cancelPowerup is not
				// left waiting on a thread that failed.
				mPlaybackThreadLock.unlock();
			}
		}
	}
	
	//获取swipe之前播放的wave的帧数目
	private int getPowerupFrames(int nFrqIn, int nFrqOut)
	{
		// Rates not in the table, and any other mode, fall back to 9 frames. For example, 44100
		// gives 8 for PowerupWith2_4K and 10 for PowerupWith2K.
		int frames = 9;
		if (nFrqOut == PowerupFreq.PowerupWith2_4K)
		{
			switch (nFrqIn) {
				case 8000:
					frames = 1;
					break;
				case 11025:
					frames = 2;
					break;
				case 12000:
					frames = 2;
					break;
				case 16000:
					frames = 3;
					break;
				case 22050:
					frames = 4;
					break;
				case 24000:
					frames = 4;
					break;
				case 32000:
					frames = 7;
					break;
				case 41000:
					frames = 8;
					break;
				case 44100:
					frames = 8;
					break;
				case 48000:
					frames = 9;
					break;
			}
		}
		else if (nFrqOut == PowerupFreq.PowerupWith2K)
		{
			switch (nFrqIn) {
				case 8000:
					frames = 1;
					break;
				case 11025:
					frames = 2;
					break;
				case 12000:
					frames = 3;
					break;
				case 16000:
					frames = 3;
					break;
				case 22050:
					frames = 4;
					break;
				case 24000:
					frames = 5;
					break;
				case 32000:
					frames = 7;
					break;
				case 41000:
					frames = 9;
					break;
				case 44100:
					frames = 10;
					break;
				case 48000:
					frames = 11;
					break;
			}
		}

		return frames;
	}

	/**
	 * Returns null when powerupLastPreCmd is under 20, since 19/20 = 0 pairs. Otherwise 200, for
	 * example, gives 10 "KK" pairs, then the preamble, the command, its LRC and
	 * powerupLastFlwCmd/20 trailing pairs.
	 */
	private String packageCommand(int powerupLastPreCmd, String strCmd, int powerupLastFlwCmd){
		String strBeforeCmd = "";
		String strAfterCmd = "";
		int LoopOne, i;
		LoopOne = powerupLastPreCmd/iFactor;
		
		if (LoopOne <= 0)
			return null;
		
		for (i = 0; i < LoopOne; i++) {
			strBeforeCmd = strBeforeCmd + "KK";
		}
		
		LoopOne = powerupLastFlwCmd/iFactor;
		
		for (i = 0; i < LoopOne; i++) {
			strAfterCmd = strAfterCmd + "KK";
		}
		
		String strLRC = getLRC( strCmd );
		
		String strWaveHexString = strBeforeCmd + str_preamble + strCmd + strLRC + strAfterCmd;
		return strWaveHexString;
	}

	/**
	 * Appends the baud byte and "03" before computing the LRC, so the checksum covers both. The
	 * padding rules match packageCommand.
	 */
	private String packageCommandSetBaudRate(int powerupLastPreCmd, String strCmd, String strBaudRate, int powerupLastFlwCmd){
		String strBeforeCmd = "";
		String strAfterCmd = "";
		int LoopOne, i;
		LoopOne = powerupLastPreCmd/iFactor;

		if (LoopOne <= 0)
			return null;
		
		for (i = 0; i < LoopOne; i++) {
			strBeforeCmd = strBeforeCmd + "KK";
		}
		
		LoopOne = powerupLastFlwCmd/iFactor;

		for (i = 0; i < LoopOne; i++) {
			strAfterCmd = strAfterCmd + "KK";
		}
		
		String strCmdTemp = strCmd + getBaudRateHex(strBaudRate);
		strCmdTemp = strCmdTemp+"03";
		String strLRC = getLRC( strCmdTemp );
		
		String strWaveHexString = strBeforeCmd + str_preamble + strCmdTemp + strLRC + strAfterCmd;
		return strWaveHexString;
	}

	/**
	 * XORs the bytes of the hex string and formats the result as two lowercase hex digits; "0A0B"
	 * gives 0x0A ^ 0x0B = 0x01, which is "01". An empty string fails on toCharArray[0].
	 */
	private String getLRC(String strData){
		String strLRC = null;
		byte[] toCharArray = getByteArray(strData);
        byte lrc = toCharArray[0];
        for (int i = 1; i < toCharArray.length; i++) {
            lrc ^= toCharArray[i];
        }
        
        strLRC = String.format("%02x", (int)(lrc & 0xFF));
		return strLRC;
	}
	
	/**
	 * Unknown rates fall back to 0x05, the 9600 value. The shuttle channel bits are ORed in, so
	 * 9600 with a channel of 0x10 gives 0x15, which is "15".
	 */
	private String getBaudRateHex(String strBaudRate){
		byte command = 0x00;
		String strCommand = null;
		
		if (strBaudRate.compareTo("38400") == 0)         command = 0x07;
		else if (strBaudRate.compareTo("19200") == 0)    command = 0x06;
		else if (strBaudRate.compareTo("9600") == 0)     command = 0x05;
		else if (strBaudRate.compareTo("4800") == 0)     command = 0x04;
		else if (strBaudRate.compareTo("2400") == 0)     command = 0x03;
		else                                             command = 0x05;

		command |= myCfgParams.getShuttleChannel();
				
		strCommand = String.format("%02x", command);
		
		return strCommand;
	}
	
    /**
     * Parses pairs of hex digits into bytes. The array is as long as the string, so only its first
     * half is filled, and the zeros in the rest leave getLRC's XOR unchanged. A non-hex character
     * becomes 0xF, and a trailing odd character is ignored.
     */
    private byte[] getByteArray(String hexString)
    {
        if (hexString == null) throw new IllegalArgumentException("this hexString must not be empty");

        hexString = hexString.toLowerCase();
        byte[] byteArray = new byte[hexString.length()];
        byte dataH, dataL;
        for (int i = 0; i < byteArray.length / 2; i++)
        {
            dataH = (byte)(Character.digit(hexString.charAt(2 * i), 16) & 0xF);
            dataL = (byte)(Character.digit(hexString.charAt(2 * i + 1), 16) & 0xF);
            byteArray[i] = (byte)(((dataH << 4) & 0xF0) | (dataL & 0x0F));
        }
        return byteArray;
    }
}

/*
 * Generates a looping stereo power-up tone through AudioTrack and frames hex command strings that
 * CommandManageXCommHelper sends out. The powerup methods stop any running tone and then start a
 * ThreadToPowerup, which plays until the static flag ThreadStateOfPowerup.bRunning is cleared.
 * cancelPowerup waits on a per-instance lock so that playback is released before it returns. Each
 * command gets a run of "KK" lead-in, the FF00FF00FF00 preamble, the command, usually an XOR check
 * byte, and a "KK" tail. setConfigParams must be called before sending or powering up, because the
 * tone's sample rate and the lead-in length come from myCfgParams.
 */
package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommandManageHelper {

	public CommandManageHelper(Context ctx)
	{
		// The field starts out null for every new instance, so each helper creates its own
		// CommandManageXCommHelper here.
		if (null == _myCmdXCommHelper)
			_myCmdXCommHelper = new CommandManageXCommHelper();
	}

	public void powerupWith2_4KHz()
	{
		// The cancel must run before the flag is set to true; in the other order, cancelPowerup
		// would clear the flag again and the new thread would stop at once.
		cancelPowerup();

		ThreadStateOfPowerup.bRunning = true;
		try {
			Thread myThread = new ThreadToPowerup(PowerupFreq.PowerupWith2_4K);
	        myThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void powerupWith2KHz()
	{
		cancelPowerup();

		ThreadStateOfPowerup.bRunning = true;
		try {
			Thread myThread = new ThreadToPowerup(PowerupFreq.PowerupWith2K);
	        myThread.start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void cancelPowerup()
	{
		try {
			// Clearing the flag ends the playback thread's polling loop. The 300 ms sleep gives
			// that thread time to stop and release its AudioTrack.
			if (ThreadStateOfPowerup.bRunning) {
				ThreadStateOfPowerup.bRunning = false;
				Thread.sleep(300);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// The playback thread holds this lock for its whole run, so taking and releasing it here
		// blocks until that thread has finished and released the track.
		mPlaybackThreadLock.lock();
		mPlaybackThreadLock.unlock();
		System.gc();
		return;
	}

	public void sendCommandByString(String strCmdToSend)
	{
		// Command ID 0x06 is framed with the baud-rate builder, using a fixed 200 lead-in and a
		// 50000 tail. 50000/20 gives 2500 "KK" pairs after the command.
		if(StateMachine.commandID == 0x06)
		{
			int baudrate = myCfgParams.getBaudRate();
			strCmdToSend = packageCommandSetBaudRate(200, strCmdToSend, Integer.toString(baudrate),50000);
		}
		else
			strCmdToSend = packageCommand(myCfgParams.getPowerupLastBeforeCMD(), strCmdToSend, 6000);

		_myCmdXCommHelper.beginSendCommand(strCmdToSend, false);

	}

	public void sendCommandByString(String strCmdToSend,boolean blockformat)
	{
		if(StateMachine.commandID == 0x06)
		{
			int baudrate = myCfgParams.getBaudRate();
			strCmdToSend = packageCommandSetBaudRate(200, strCmdToSend, Integer.toString(baudrate),50000);
		}
		else if(StateMachine.commandID == 0x08 || StateMachine.commandID == 0x09)
		{
			strCmdToSend = packageCommand(myCfgParams.getPowerupLastBeforeCMD(), strCmdToSend, 6000, true);
		}
		else
			strCmdToSend = packageCommand(myCfgParams.getPowerupLastBeforeCMD(), strCmdToSend, 6000);

		_myCmdXCommHelper.beginSendCommand(strCmdToSend, false);
	}

	public void cancelSendCommand()
	{
		_myCmdXCommHelper.stopSendCommand();
	}

	public void setConfigParams(StructConfigParameters strCfgParams)
	{
		myCfgParams = strCfgParams;
		// Config can be set before or after the comm helper exists; the null check avoids passing
		// it on when there is no helper yet.
		if(_myCmdXCommHelper != null) {
			_myCmdXCommHelper.setConfigParams(strCfgParams);
		}
	}
    
    //define the powerup last time
	private final int _nPowerupAfterCMD = 6000;
    private final int iFactor = 20;
    private final String str_preamble = "FF00FF00FF00";
    private class ThreadToPowerup extends Thread
	{
    	/**
    	 * Stereo output at 8 bits means that each two-byte pair in the buffer is one frame, one
    	 * byte per channel.
    	 */
    	private int channel_num = AudioFormat.CHANNEL_OUT_STEREO;
        private int mWaveFreq = 0;


        public ThreadToPowerup(int waveFrq)
        {
           super();
           this.mWaveFreq = waveFrq;
        }

		@Override
		public void run()
		{
			mPlaybackThreadLock.lock();
			try {
			int i = 0, j = 0;

			// At 8-bit PCM, 0x80 is the midpoint. The FF,01 pairs drive the left channel high and
			// the right low, and the 01,FF pairs drive the opposite polarity.
			byte[] buffer_high = new byte[] {(byte)0x80,(byte)0x80};
			byte[] buffer_midhigh = new byte[] {(byte)0xFF,(byte)0X01};

			byte[] buffer_midlow = new byte[] {(byte)0X01,(byte)0XFF};

			int frames = 0;
			byte[] buffer = null;
			int SAMPLE_RATE_IN_HZ = myCfgParams.getFrequenceOutput();
			// A configured 24000 Hz is played at 44100 Hz instead, so the 44100 frame count is the
			// one used.
			if(SAMPLE_RATE_IN_HZ == 24000) SAMPLE_RATE_IN_HZ = 44100;
			frames = getPowerupFrames(SAMPLE_RATE_IN_HZ, this.mWaveFreq);

			// Example: at 44100 Hz with 2.4K, frames is 8, so the buffer is 2*2 + 2*8 + 2*8 = 36
			// bytes. That is 18 frames per cycle, and 44100/18 gives about 2450 Hz. With 2K,
			// frames is 10, which gives 44 bytes, 22 frames and about 2005 Hz.
			buffer = new byte[buffer_high.length * 2 + buffer_midhigh.length * frames + buffer_midlow.length * frames];
			System.arraycopy(buffer_high, 0, buffer, 0, buffer_high.length);

			i = buffer_high.length;
			for(j=0; j<frames; j++)
			{
				System.arraycopy(buffer_midhigh, 0, buffer, i, buffer_midhigh.length);
				i += buffer_midhigh.length;
			}

			System.arraycopy(buffer_high, 0, buffer, i, buffer_high.length);
			i += buffer_high.length;

			for(j=0; j<frames; j++)
			{
				System.arraycopy(buffer_midlow, 0, buffer, i, buffer_midlow.length);
				i += buffer_midlow.length;
			}

			AudioTrack audioTrack = new AudioTrack(
					 AudioManager.STREAM_MUSIC,          // stream type
					 SAMPLE_RATE_IN_HZ,                   // sample rate
					 channel_num,                       // 设置音频声道
					 AudioFormat.ENCODING_PCM_8BIT,       // 设置音频采样精度
					 buffer.length,                         // buffer size
					 AudioTrack.MODE_STATIC);                 // 设置播放方式

			// Loop points are counted in frames, and one frame is two bytes here, so
			// buffer.length/2 loops the whole buffer. A count of -1 repeats it until stop.
			audioTrack.setLoopPoints(0, buffer.length / 2, -1); //loop forever
			audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
			audioTrack.write(buffer, 0, buffer.length);
			audioTrack.play();

			// The thread polls the shared volatile flag every 10 ms. Only cancelPowerup clears it.
			while (ThreadStateOfPowerup.bRunning) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
			audioTrack.stop();
			audioTrack.release();
			} finally {
				mPlaybackThreadLock.unlock();
			}
       }
	}

    /*
     *
     * powerupLastPreCmd   before Cmd
     * strCmd
     * powerupLastFlwCmd      after Cmd
     */
    private String packageCommand(int powerupLastPreCmd, String strCmd, int powerupLastFlwCmd)
	{
		String strBeforeCmd = "";
		String strAfterCmd = "";
		// Each "KK" pair stands for 20 units of the given duration. Example: 200/20 gives 10
		// pairs, which is 20 characters. A lead-in under 20 makes the method return null.
		int LoopOne = powerupLastPreCmd/iFactor;
		if(LoopOne <= 0)
			return null;

		for(int i =0; i < LoopOne; i++)
			strBeforeCmd += "KK";

		LoopOne = powerupLastFlwCmd/iFactor;
		for(int i = 0; i < LoopOne; i++)
			strAfterCmd += "KK";

        // The LRC covers only the command text, not the lead-in, the preamble or the tail.
        String strLRC = getLRC(strCmd);
     
        String  strWaveHexString = strBeforeCmd + "FF00FF00FF00" + strCmd + strLRC +strAfterCmd;
        return strWaveHexString;
	}
    
    private String packageCommand(int powerupLastPreCmd, String strCmd, int powerupLastFlwCmd,boolean blockformat)
	{
		String strBeforeCmd = "";
		String strAfterCmd = "";
		int LoopOne = powerupLastPreCmd/iFactor;
		if(LoopOne <= 0)
			return null;

		for(int i =0; i < LoopOne; i++)
			strBeforeCmd += "KK";

		LoopOne = powerupLastFlwCmd/iFactor;
		for(int i = 0; i < LoopOne; i++)
			strAfterCmd += "KK";
	
        String strLRC = getLRC(strCmd);
     
        String  strWaveHexString = null;
        if(blockformat)
        {
        	 // The block format sends the command without its check byte.
        	 strWaveHexString = strBeforeCmd + "FF00FF00FF00" + strCmd + strAfterCmd;
        }
        else
        {
        	strWaveHexString = strBeforeCmd + "FF00FF00FF00" + strCmd + strLRC +strAfterCmd;
        }
        	
        return strWaveHexString;
	}
    
    
    private String packageCommandSetBaudRate(int powerupLastPreCmd, String strCmd, String strBaudRate, int powerupLastFlwCmd)
	{
		String strBeforeCmd = "";
		String strAfterCmd = "";
		int LoopOne = powerupLastPreCmd/iFactor;
		if(LoopOne <= 0)
			return null;

		for(int i =0; i < LoopOne; i++)
			strBeforeCmd += "KK";

		LoopOne = powerupLastFlwCmd/iFactor;
		for(int i = 0; i < LoopOne; i++)
			strAfterCmd += "KK";

        // The baud code and a trailing "03" are added before the LRC is computed, so the check
        // byte covers both.
        String strCmdTemp = strCmd + getBaudRateHex(strBaudRate) + "03";
        String strLRC = getLRC(strCmdTemp);
        
        String  strWaveHexString = strBeforeCmd + "FF00FF00FF00" + strCmdTemp + strLRC +strAfterCmd;
        return strWaveHexString;
	}
    

    // XOR of all bytes in the hex string, returned as hex text
    private String getLRC(String strData){

		String strLRC = null;
	    byte[] toCharArray = getByteArray(strData);
        // XOR folds each byte into the first one. Example: "0201" gives 0x02^0x01 = 0x03, which is
        // returned as "03". Output is lowercase and always two digits, because of the 0xff mask.
        byte lrc = toCharArray[0];
        for(int i = 1; i < toCharArray.length; i++){
            lrc = (byte) (lrc ^ toCharArray[i]);
        }
        strLRC = String.format("%02x", 0xff & lrc);
		return strLRC;
	}
    
    private String getBaudRateHex(String strBaudRate){
       
        byte baudrateise = 0x00;
        if(strBaudRate.compareTo("38400") == 0){
        	baudrateise = 0x07;
        }
        else if(strBaudRate.compareTo("19200") == 0){
        	baudrateise = 0x06;
        }else if(strBaudRate.compareTo("9600") == 0){
        	baudrateise = 0x05;
        }else if(strBaudRate.compareTo("4800") == 0){
        	baudrateise = 0x04;
        }else if(strBaudRate.compareTo("2400") == 0){
        	baudrateise = 0x03;
        }else {
        	baudrateise = 0x05;
        }
        
        // The rate code is ORed with the configured shuttle channel, so both share one byte. For
        // example, "19200" contributes 0x06 before the OR.
        byte temp = (byte) (baudrateise | myCfgParams.getShuttleChannel());
		return String.format("%02x", temp);
	}

    
    private byte[] getByteArray(String hexString){  
	    byte dataH = 0;  
	    byte dataL = 0;  
	    byte data  = 0;  
      
	    if (hexString == null){  
	        throw new IllegalArgumentException("this hexString must not be empty");  
	    }   
	    hexString = hexString.toLowerCase();  
	    byte[] byteArray = new byte[hexString.length()];  
	    // Each pair of hex characters becomes one byte. With an odd length, the last character is
	    // ignored. A non-hex character makes Character.digit return -1, which the 0xf mask turns
	    // into 0xF.
	    for (int i = 0; i < byteArray.length/2; i++){  
	        dataH = (byte)(Character.digit(hexString.charAt(2 * i), 16) & 0xf);  
	        dataL = (byte) (Character.digit(hexString.charAt(2 * i + 1), 16) & 0xf);  
	          
	        dataH = (byte) ((dataH << 4) & 0xf0);  
	        dataL = (byte) (dataL & 0x0f);  
	        data = (byte) (dataH | dataL);  
	        byteArray[i] = data;  
	    }   
	  
	    return byteArray;  
	}
    
	
	/**
	 * The flag is static, so it is shared by every instance of this class. It is volatile so that
	 * the playback thread sees a clear made on another thread.
	 */
	private static class ThreadStateOfPowerup{
		public static volatile boolean bRunning = false;
	}
	private static class PowerupFreq{
		public static int PowerupWith2_4K = 1;
		public static int PowerupWith2K	= 2;

	}

	private Lock mPlaybackThreadLock = new ReentrantLock();
	private StructConfigParameters myCfgParams = null;
	private CommandManageXCommHelper _myCmdXCommHelper = null;
	
	private int getPowerupFrames(int nFrqIn, int nFrqOut)
	{
		// Nine is the fallback for sample rates not listed and for an unknown frequency code. Each
		// count is the number of frames per half-cycle, and the buffer holds two of them plus two
		// midpoint frames. Example: 48000 Hz with 2K gives 11, a 24-frame cycle, and 48000/24 =
		// 2000 Hz.
		int frames = 9;

		if(nFrqOut == PowerupFreq.PowerupWith2_4K)
		{
			switch(nFrqIn)
			{
			case 48000:
				 frames = 9;
				 break;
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
				frames =4;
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
			default:
				break;
			}
		}
		else if ( nFrqOut == PowerupFreq.PowerupWith2K)
		{
			switch(nFrqIn)
			{
			case 48000:
				 frames = 11;
				 break;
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
				frames =4;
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
			default:
				break;
			}
		}

		return frames;
	}

}

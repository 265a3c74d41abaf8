/*
 * Drives the reader through shared static StateMachine fields. Each operation stops any powerup
 * tone and data retrieval, restarts retrieval and pauses 300 ms. It then either plays a powerup
 * tone or sends a hex command through CommandManageHelper, and may arm a TimerManageAll check.
 * commandID is the busy marker: most senders refuse unless it is 0 and uniMagUnit is at least 2.
 * They set commandID before transmitting because the helper reads it to pick the framing.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;

public class CommandManage {
	/**
	 * Null until setReaderHelper is called. cancelSendCommand, sendCommandByString,
	 * sendCommandSetBaudRate, StartSwipeCard, StopSwipeCard and connectUnimag without a timer all
	 * dereference it, so nearly every send needs it set first.
	 */
	private uniMagReaderHelper mReaderHelper = null;
	
	private CommandManageHelper _myCmdHelper = null;
	private DataRetrieve _myDataRetrieve = null;
	private TimerManageAll _myTimerManage = null;
	private String _strCommandData = null;
	/**
	 * Try count passed to the timer for the baud-rate and health-check checks.
	 */
	private int _mxTryTimes = 2;
	/**
	 * Milliseconds SleepHere waits between restarting data retrieval and starting output.
	 */
	private int _mSleepTimers = 300;
	
	public CommandManage(uniMagReaderMsg _callback, Context ctx){
		if (_myCmdHelper == null)
			_myCmdHelper = new CommandManageHelper(ctx);
		if (_myDataRetrieve == null)
			_myDataRetrieve = new DataRetrieve(ctx);
		if (_myTimerManage == null)
			_myTimerManage = new TimerManageAll(this, _callback);
	}
	
	public void setReaderHelper(uniMagReaderHelper _readerHelper){
		mReaderHelper = _readerHelper;
		_myCmdHelper.setReaderHelper(mReaderHelper);
	}

	/**
	 * Resets the connection state and starts the powerupWith2_4KHz tone. With enableTimer a check
	 * with count 1 is armed; otherwise the reader helper adjusts media volume instead.
	 */
	public void connectUnimag(boolean enableTimer){
		StateMachine.connectedState = false;
		StateMachine.commandRequireType = 5;
		StateMachine.commandRequireType = 1;
		StateMachine.commandID = 1;
		StateMachine.uniMagUnit = 0;
		_myDataRetrieve.cancelRetrieveData();
		_myDataRetrieve.RetrieveData();
		SleepHere();
		_myCmdHelper.powerupWith2_4KHz();
		if (enableTimer == true)
			_myTimerManage.startTimerCheck(1);
		else
			mReaderHelper.toAdjustMediaVolume();
		
	}
	public void setConnected(){
		mReaderHelper.setConnected();
	}
	
	/**
	 * With bKeepTimer true the running timer check stays in place, and only retrieval and the
	 * powerup tone are stopped.
	 */
	public void cancelConnectUnimag(boolean bKeepTimer){
		if (bKeepTimer == false)
			cancelTimer();
		
		_myDataRetrieve.cancelRetrieveData();
		
		SleepHereForAlly();
		_myCmdHelper.cancelPowerup();
	}
	
	/**
	 * Stops retrieval, the tone and any command in flight, then restarts the tone chosen by
	 * uniMagUnit: 1 uses powerupWith2_4KHz, 2 or more uses powerupWith2KHz, and 0 plays nothing.
	 * commandID is cleared so later commands pass checkCommandAvailable.
	 */
	public void continuePowerup(){
		_myDataRetrieve.cancelRetrieveData();
		SleepHereForAlly();
		_myCmdHelper.cancelPowerup();
		_myCmdHelper.cancelSendCommand();
		if (StateMachine.uniMagUnit == 1)
			_myCmdHelper.powerupWith2_4KHz();
		if (StateMachine.uniMagUnit >= 2)
			_myCmdHelper.powerupWith2KHz();
		StateMachine.commandID = 0;
	}
	
	/**
	 * Unlike the other senders, this does not check or clear a pending command. commandID 2 makes
	 * CommandManageHelper append the configured baud-rate byte. With enableTimer, the check is
	 * armed with _mxTryTimes and 10*1000 = 10000.
	 */
	public void sendCommandSetBaudRate(boolean enableTimer){
        mReaderHelper.ShowVerboseLogInto("CommandManager>>>>try connect by command", "sendCommandSetBaudRate");

		_strCommandData = "02534101";
		_myDataRetrieve.RetrieveData();
		SleepHere();
		StateMachine.setBaudRateState = false;
		StateMachine.commandRequireType = 2;
		StateMachine.commandID = 2;
		_myCmdHelper.sendCommandByString(_strCommandData);
		if (enableTimer == true)
			_myTimerManage.startTimerCheck(_mxTryTimes, 10*1000);
	}
	
	public void cancelCommandSetBaudRate(){
		StateMachine.commandID = 0;
		_myCmdHelper.cancelSendCommand();
		_myDataRetrieve.cancelRetrieveData();
	}
	
	/**
	 * Sets commandID to 0, the idle value that checkCommandAvailable and StartSwipeCard test for,
	 * then stops output and retrieval.
	 */
	public void cancelSendCommand(){
        mReaderHelper.ShowVerboseLogInto("CommandManager>>>>cmdUnknown",">>>>>>cancelSendCommand");
		StateMachine.commandID = 0;
		_myCmdHelper.cancelSendCommand();
		_myDataRetrieve.cancelRetrieveData();
	}

	/**
	 * Pattern shared by the command senders. Refuse when busy or on a unit below 2, clear the
	 * previous command, then set commandRequireType and commandID. Finally store the payload in
	 * _strCommandData and transmit through sendCommandByString.
	 */
	public boolean sendCommandTurnOnTDES(boolean enableTimer){
		if (checkCommandAvailable() == false)
			return false;

		cancelSendCommand();
		StateMachine.commandRequireType = 2;
		StateMachine.commandID = 3;
		
		_strCommandData = "02534C013103";
		
		sendCommandByString(enableTimer);
		
		return true;
	}
	public boolean sendCommandTurnOnAES(boolean enableTimer){
		if (checkCommandAvailable() == false)
			return false;

		cancelSendCommand();
		StateMachine.commandRequireType = 2;
		StateMachine.commandID = 4;
		_strCommandData = "02534C013203";
		
		sendCommandByString(enableTimer);
		
		return true;
	}
	public boolean sendCommandGetVersion(boolean enableTimer){
		if (checkCommandAvailable() == false)
			return false;

		cancelSendCommand();
		
		StateMachine.commandRequireType = 3;
		StateMachine.commandID = 6;
		
		_strCommandData = "02522203";
		
		sendCommandByString(enableTimer);
		
		return true;
	}

	public boolean sendCommandGetSetting(boolean enableTimer){
		if (checkCommandAvailable() == false)
			return false;

		cancelSendCommand();
		
		StateMachine.commandRequireType = 3;
		StateMachine.commandID = 7;
		
		_strCommandData = "02521f03";
		
		sendCommandByString(enableTimer);
		
		return true;
	}

	/**
	 * The path depends on uniMagUnit. Units 0 and 1 get a powerup tone with type 5; units 2 and up
	 * get the sendCommandGetVersion payload as type 2. There is no availability check, so this
	 * also runs while another command is pending.
	 */
	public void sendCommandHealthCheck(boolean enableTimer){
		cancelSendCommand();
		_myCmdHelper.cancelPowerup();
		_myDataRetrieve.cancelRetrieveData();
		_myDataRetrieve.RetrieveData();
		SleepHere();
		if (StateMachine.uniMagUnit == 1 || StateMachine.uniMagUnit == 0 ){
			StateMachine.commandRequireType = 5;
			StateMachine.commandID = 10;
			_myCmdHelper.powerupWith2_4KHz();
		}
		if (StateMachine.uniMagUnit >= 2){
			StateMachine.commandRequireType = 2;
			StateMachine.commandID = 10;
			_strCommandData = "02522203";
			sendCommandByString(enableTimer);
		}
		// For units of 2 or more with enableTimer, this is a second timer call after the one
		// inside sendCommandByString.
		if (enableTimer == true)
			_myTimerManage.startTimerCheck(_mxTryTimes);
			
	}
	
	/**
	 * Sends caller-supplied hex without checkCommandAvailable and always arms the timer.
	 * packageCommand adds the padding, preamble and LRC.
	 */
	public void sendCommandWithHexString(String strCommandHexString){
		cancelSendCommand();
		StateMachine.commandRequireType = 2;
		StateMachine.commandID = 11;
		
		_strCommandData = strCommandHexString;
		
		sendCommandByString(true);
	}
	
	public boolean sendCommandSetDefaultAll(){
		if (checkCommandAvailable() == false)
			return false;
		cancelSendCommand();
		StateMachine.commandRequireType = 2;
		StateMachine.commandID = 12;
		_strCommandData = "02531803";
		
		sendCommandByString(true);
		
		return true;
	}
	
	public boolean sendCommandGetSerialNumber(){
		if (checkCommandAvailable() == false)
			return false;
		cancelSendCommand();
		StateMachine.commandRequireType = 3;
		StateMachine.commandID = 13;
		_strCommandData = "02524E03";
		
		sendCommandByString(true);
		
		return true;
	}
	
	public boolean sendCommandGetNextKSN(){
		if (checkCommandAvailable() == false)
			return false;
		cancelSendCommand();
		StateMachine.commandRequireType = 3;
		StateMachine.commandID = 14;
		_strCommandData = "02525103";
		
		sendCommandByString(true);
		
		return true;
	}
	
	public boolean sendCommandDisplayErrorNotification(boolean displayErrorNotification){
		if (checkCommandAvailable() == false)
			return false;
		
		cancelSendCommand();
		StateMachine.commandRequireType = 2;
		
		if (displayErrorNotification) {
			StateMachine.commandID = 15;
			_strCommandData = "025319013403";
		}
		else {
			StateMachine.commandID = 16;
			_strCommandData = "025319013003";
		}
		
		sendCommandByString(true);
		
		return true;
	}
	
	public boolean sendCommandDisplayExpirationDate(boolean displayExpirationDate){
		if (checkCommandAvailable() == false)
			return false;
		
		cancelSendCommand();
		StateMachine.commandRequireType = 2;
		
		if (displayExpirationDate) {
			StateMachine.commandID = 17;
			_strCommandData = "025350013103";
		}
		else {
			StateMachine.commandID = 18;
			_strCommandData = "025350013003";
		}
		
		sendCommandByString(true);
		
		return true;
	}

	public boolean sendCommandForceEncryption(boolean bForceEncryption){
		if (checkCommandAvailable() == false)
			return false;
		
		cancelSendCommand();
		StateMachine.commandRequireType = 2;
		
		if (bForceEncryption) {
			StateMachine.commandID = 19;
			_strCommandData = "025384013303";
		}
		else {
			StateMachine.commandID = 20;
			_strCommandData = "025384013003";
		}
		
		sendCommandByString(true);
		
		return true;
	}
	
	/**
	 * prePAN must be 0 to 6 because Integer.toHexString then yields one digit. For example, 4
	 * gives "025349010" + "4" + "03" = "025349010403".
	 */
	public boolean sendCommandSetPrePAN(int prePAN){
		if (prePAN > 6 || prePAN < 0)
			return false;
		
		if (checkCommandAvailable() == false)
			return false;
		
		cancelSendCommand();
		StateMachine.commandRequireType = 2;
		StateMachine.commandID = 21;
		_strCommandData = "025349010"+Integer.toHexString(prePAN)+"03";
			
		sendCommandByString(true);
		
		return true;
	}

	/**
	 * Shared transmit step: stop the tone, restart retrieval, wait 300 ms, then frame and play
	 * _strCommandData. Callers must set commandID and _strCommandData first. With enableTimer, a
	 * check of (1, 6000) is armed.
	 */
	public void sendCommandByString(boolean enableTimer){
		_myCmdHelper.cancelPowerup();
		_myDataRetrieve.cancelRetrieveData();
        mReaderHelper.ShowVerboseLogInto("CommandManager>>>>RetrieveData",">>>>>sendCommandByString ");
		_myDataRetrieve.RetrieveData();
		SleepHere();
		_myCmdHelper.sendCommandByString(_strCommandData);
		if (enableTimer == true)
			_myTimerManage.startTimerCheck(1, 6000);
		
	}
	
	/**
	 * Starts only when no command is pending. nTimeOut is in seconds and multiplied by 1000, so 20
	 * becomes 20000. The timer is always armed, and no tone or command is played.
	 */
	public boolean StartSwipeCard(int nTimeOut){
		if (StateMachine.commandID != 0)
			return false;
		
		_myDataRetrieve.cancelRetrieveData();
		StateMachine.commandRequireType = 4;
		StateMachine.commandID = 8;
        mReaderHelper.ShowVerboseLogInto("CommandManager>>>>RetrieveData",">>>>>StartSwipeCard:");
		_myDataRetrieve.RetrieveData();
		_myTimerManage.startTimerCheck(1, nTimeOut*1000);
		return true;
	}
	
	/**
	 * Resets type and ID to 0 so commands can be sent again, then stops the timer.
	 */
	public void StopSwipeCard(){		
		_myDataRetrieve.cancelRetrieveData();
		StateMachine.commandRequireType = 0;
        mReaderHelper.ShowVerboseLogInto("CommandManager>>>>cmdUnknown",">>>>StopSwipeCard");
		StateMachine.commandID = 0;
		_myTimerManage.stopTimer();
	}
	
	/**
	 * CommandManageHelper needs these parameters before any send or powerup, since it reads the
	 * baud rate, powerup length and output frequency from them.
	 */
	public void setConfigParams(StructConfigParameters strCfgParams){
		if (_myCmdHelper != null)
			_myCmdHelper.setConfigParams(strCfgParams);
		if (_myDataRetrieve != null)
			_myDataRetrieve.setConfigParams(strCfgParams);
	}
	
	public void setWaveParser(wavParser _wp){
		if (_myDataRetrieve != null)
			_myDataRetrieve.setWaveParser(_wp);
	}
	
	public void cancelTimer(){
		_myTimerManage.stopTimer();
	}

	private boolean checkCommandAvailable(){
		if (StateMachine.commandID != 0 || StateMachine.uniMagUnit < 2)
			return false;
		else
			return true;
	}
	
	/**
	 * An interrupt during the pause is printed and swallowed, so the caller continues without the
	 * full 300 ms.
	 */
	private void SleepHere(){
		try {
			Thread.sleep(_mSleepTimers);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
		
	private void SleepHereForAlly(){
	}
}

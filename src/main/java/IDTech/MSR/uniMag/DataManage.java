/*
 * Interprets a reply from the reader according to the command recorded in StateMachine and
 * advances that shared state. ProcessCommandResult switches on StateMachine.commandID. Reset and
 * poll replies decide whether the reader counts as connected and which unit type it is, command
 * replies go to the callback with a message number, and card data is split into a flag byte and
 * payload. Each branch that acts on a reply first validates it with checkForamt. That check is
 * chosen by StateMachine.commandRequireType and can itself reset commandID and commandRequireType.
 */
package IDTech.MSR.uniMag;

public class DataManage
{
    /**
     * Both fields are still null when the body runs, so the arguments are always stored.
     */
    public DataManage(uniMagReaderHelper _uniMagReaderHelper, uniMagReaderMsg _callback)
    {
        if (mReaderHelper == null)
            mReaderHelper = _uniMagReaderHelper;

        if(mCallback == null)
            mCallback = _callback;
    }

    /// <summary>
    /// Processing commands return result
    /// </summary>
    /// <param name="cmdData">the command return result</param>
    public void ProcessCommandResult(byte[] cmdData)
    {
    	final int cmdUnknown = 0;
    	final int cmdReset = 1;
    	final int cmdPollerFunc = 2;
        
    	final int cmdEnableTrackOne = 3;
    	final int cmdEnableTrackTwo = 4;
    	final int cmdEnableTrackAll = 6;
    	final int cmdDisableTrackOne = 7;
    	final int cmdCardData = 8;
    	final int cmdQueryRealDeviceDeviceToPlayMode = 16;
    	final int cmdQueryStandandDeviceToResponseMode = 17;
    	final int cmdSetSignalLevelHT = 20;
    	final int cmdSetSignalLevelLT = 21;

        mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:",
                		"******* ID=" + StateMachine.commandID);
        mReaderHelper.WriteLogIntoFile("DadaManage>>>>ProcessCommandResult:ID="+StateMachine.commandID+",data=" + Common.getHexStringFromBytes(cmdData));

        // Message number passed to the callback for command replies; stays 0 for any ID not mapped
        // below.
        int nCurrentMsgCommandID = 0;        
        String strPowerup = "";
        byte channleVal;
        
        switch (StateMachine.commandID)
        {
            case cmdUnknown:
                break;

            case cmdReset:
                mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:", 
                		Common.getHexStringFromBytes(cmdData));
                
                // A reset reply is acted on only while disconnected. When the required type is the
                // reset type, a passing checkForamt has already set commandID to 0 and
                // commandRequireType to 6.
                if (StateMachine.connectedState == false)
                {
                    mReaderHelper.ShowVerboseLogInto("DadaManage>>>>to checkForamt:","****?***");
                    if (checkForamt(cmdData))
                    {
                        mReaderHelper.ShowVerboseLogInto("DadaManage>>>>checkForamt:","****okay***");
                        
        				// The reply is read as text in the platform default charset. indexOf(..) >
        				// 0 needs the marker after the first character, so a reply starting with
        				// "100" fails this test even though the reset-return format check accepts
        				// it.
        				strPowerup = new String(cmdData);

                        if (strPowerup.indexOf("100") > 0)
                        {
                            // Connect sequence: sets connectedState, clears commandID,
                            // commandRequireType and isTriedSetBaudRate, then tells the helper.
                            StateMachine.uniMagUnit = 1;

                            StateMachine.connectedState = true;
                            StateMachine.commandID = cmdUnknown;
                            StateMachine.commandRequireType = 0;
                            StateMachine.isTriedSetBaudRate = false;
                            mReaderHelper.setConnected();

                            mReaderHelper.ShowVerboseLogInto("DadaManage>>>>setConnected:","****okay***");

                            break;
                        }
                        
                        // Replies starting with "IDT" or holding "SPP" after index 0 are unit 4
                        // when "MSR3" appears after index 0, and unit 2 otherwise.
                        if (strPowerup.startsWith("IDT") || strPowerup.indexOf("SPP") > 0)
                        {
                            if (strPowerup.indexOf("MSR3") > 0)
                            {
                                StateMachine.uniMagUnit = 4;
                            }
                            else
                            {                           
                                StateMachine.uniMagUnit = 2;
                            }
                        
                            if (StateMachine.uniMagUnit == 4)
                            {
                                // reader on a different channel: set the baud rate first
                                channleVal = getChannelVal(cmdData);
                                // When bits 3..5 of the reply's second-to-last byte differ from
                                // the helper's shuttle channel, a set-baud-rate command is sent
                                // and the reader stays disconnected.
                                if (channleVal != mReaderHelper.getShuttleChannel())
                                {
                                    mReaderHelper.sendCommandSetBaudRate();
                                    break;
                                }
                                StateMachine.connectedState = true;
                                StateMachine.commandID = cmdUnknown;
                                StateMachine.commandRequireType = 0;
                                StateMachine.isTriedSetBaudRate = false;
                                mReaderHelper.setConnected();
                            }
                            else
                            {                             
                                StateMachine.connectedState = true;
                                StateMachine.commandID = cmdUnknown;
                                StateMachine.commandRequireType = 0;
                                StateMachine.isTriedSetBaudRate = false;
                                mReaderHelper.setConnected();
                            }
                            break;
                        }
                        
                        // The reply passed the format check but held none of the markers, so the
                        // state is left unchanged.
                        mReaderHelper.ShowVerboseLogInto("DadaManage>>>>Connected :","****failed***");
                    }
                    else
                    {
                        mReaderHelper.ShowVerboseLogInto("DadaManage>>>>checkForamt:","****failed***");
                    }
                }

                break;

            case cmdPollerFunc:
                // A poll reply is used only while disconnected and only when its first byte is ACK
                // (0x06); a NAK (0x15) may pass the format check but is ignored here.
                if (StateMachine.connectedState == false &&
                        checkForamt(cmdData))
                {
                    if (0x06 == cmdData[0]) //ACK byte                    	
                    {
                        // With unit 0 the ACK sets setBaudRateState, cancels the pending baud-rate
                        // command and starts a new connect attempt instead of connecting directly.
                        if (StateMachine.uniMagUnit == 0)
                        {
                            StateMachine.commandRequireType = 0;
                            StateMachine.setBaudRateState = true;
                            StateMachine.uniMagUnit = 0;
                            
                            mReaderHelper.cancelCommandSetBaudRate();
                            mReaderHelper.toConnect();
                        }
                        else
                        {
                            StateMachine.connectedState = true;
                            StateMachine.commandID = cmdUnknown;
                            StateMachine.commandRequireType = 0;
                            StateMachine.isTriedSetBaudRate = false;
                            mReaderHelper.setConnected();
                        }
                    }
                }

                break;

            // Command replies map commandID to the callback's message number: 3→1, 4→2, 6→3, 7→4,
            // 12→6, 13→7, 14→8, 15→9, 16→10, 17→11, 18→12, 19→13, 20→14, 21→15. IDs such as 5 or
            // 9..11 reach no case and are ignored.
            case cmdEnableTrackOne:
            case cmdEnableTrackTwo:
            case cmdEnableTrackAll:
            case cmdDisableTrackOne:              	
            case 12:
            case 13:
            case 14:
            case 15:
            case cmdQueryRealDeviceDeviceToPlayMode:
            case cmdQueryStandandDeviceToResponseMode:
            case 18:
            case 19:
            case cmdSetSignalLevelHT:
            case cmdSetSignalLevelLT:
            {
            		if(cmdEnableTrackOne == StateMachine.commandID)
            			nCurrentMsgCommandID = 1;            		 

            		if(cmdEnableTrackTwo == StateMachine.commandID)
            			nCurrentMsgCommandID = 2;            		
            		
            		if(cmdEnableTrackAll == StateMachine.commandID)
            			nCurrentMsgCommandID = 3;
            		
            		if(cmdDisableTrackOne == StateMachine.commandID)
            			nCurrentMsgCommandID = 4;         
            		
            		if(13 == StateMachine.commandID)
            			nCurrentMsgCommandID = 7;

            		if(14 == StateMachine.commandID)
            			nCurrentMsgCommandID = 8;

            		if(15 == StateMachine.commandID)
            			nCurrentMsgCommandID = 9;

            		if(cmdQueryRealDeviceDeviceToPlayMode == StateMachine.commandID)
            			nCurrentMsgCommandID = 10;      

            		if(cmdQueryStandandDeviceToResponseMode == StateMachine.commandID)
            			nCurrentMsgCommandID = 11;      

            		if(18 == StateMachine.commandID)
            			nCurrentMsgCommandID = 12;

            		if(19 == StateMachine.commandID)
            			nCurrentMsgCommandID = 13;

            		if(cmdSetSignalLevelHT == StateMachine.commandID)
            			nCurrentMsgCommandID = 14;  
            		
            		if(cmdSetSignalLevelLT == StateMachine.commandID)
            			nCurrentMsgCommandID = 15;            		
            		
            		if(12 == StateMachine.commandID)
            			nCurrentMsgCommandID = 6;
            		
                    // Only a connected reader with a well-formed reply completes the command;
                    // otherwise commandID is kept, so a later reply can still complete it.
                    if (StateMachine.connectedState == true && checkForamt(cmdData))
                    {
                        mCallback.onReceiveMsgCommandResult(nCurrentMsgCommandID, cmdData);
                        mReaderHelper.ShowVerboseLogInto("DadaManage>>>>",">>>>>> ReceiveCommandReturn");
                        mReaderHelper.ReceiveCommandReturn();

                        mReaderHelper.ShowVerboseLogInto("DadaManage>>>>cmdUnknown",">>>>>> data received");

                        // Command state is reset only after the callback and the helper
                        // notification have run.
                        StateMachine.commandID = cmdUnknown;
                        StateMachine.commandRequireType = 0;
                    }
            }
                break;

            case cmdCardData:
                // Splits the reply into a leading flag byte and the rest as payload. When the
                // card-data check is the one applied, the reply has at least two bytes, so the
                // payload is never empty.
                if (StateMachine.connectedState == true && checkForamt(cmdData))
                {
                    byte flag = cmdData[0];
                    byte[] cardData = new byte[cmdData.length - 1];
                    System.arraycopy(cmdData, 1, cardData, 0, cardData.length);

                    {
                        // The helper is told of the good swipe before the callback gets the data.
                        mReaderHelper.setSwiptedOkCard();
                        mCallback.onReceiveMsgCardData(flag, cardData);                        
                    }
                }

                break;
        } 
    }                        

	/**
	 * Returns bits 3..5 of the second-to-last byte, unshifted: 0x2D gives 0x28. Needs at least two
	 * bytes.
	 */
	private byte getChannelVal(byte[] cmdData) 
	{
		byte channelB = 0;
		
        channelB = (byte) (cmdData[cmdData.length - 2]&(byte)0x38);
        
        return channelB;
	}

	/**
	 * Validates a reply against the answer kind in StateMachine.commandRequireType; any value
	 * outside 1..6, such as the 0 set after connecting, returns false.
	 */
	private boolean checkForamt(byte[] cmdData) 
    {
    	final int cmdReqType_Reset= 1;
    	final int cmdReqType_StateFlag = 2;
    	final int cmdReqType_CMD = 3;
    	final int cmdReqType_CardData = 4;
    	final int cmdReqType_ResetReturn = 5;
    	final int cmdReqType_Unkown = 6;
    	
        boolean checkReturnFormat = false;

        mReaderHelper.ShowVerboseLogInto("DadaManage>>>>>>>>checkForamt",
                ":commandRequireType=" + StateMachine.commandRequireType);
        switch (StateMachine.commandRequireType)
        {
            // Reset: at least two bytes, ending in carriage return 0x0D. On success it also sets
            // commandID to 0 and commandRequireType to 6, so later checks return false until the
            // type is set again.
            case cmdReqType_Reset:
                if (cmdData.length >= 2 &&
                        cmdData[cmdData.length - 1] == 0x0d)
                {                
                	checkReturnFormat = true;
                    StateMachine.commandID = 0;//cmdUnknown;
                    StateMachine.commandRequireType = cmdReqType_Unkown;
                    
                    checkReturnFormat = true;
                }
                break;
            // ACK 0x06 or NAK 0x15 as first byte both count as well-formed.
            case cmdReqType_StateFlag:
                if (0x06==cmdData[0] || 0x15==cmdData[0])
                {
                    checkReturnFormat = true;
                }
                break;
            case cmdReqType_CMD:
                if (0x06==cmdData[0] || 0x15==cmdData[0])
                {
                    checkReturnFormat = true;
                }

                break;
            case cmdReqType_CardData:
            {

                // Card data needs a flag byte and at least one payload byte.
                if (cmdData.length < 2)
                {
                    return false;
                }

                byte flag = cmdData[0];                
                
                byte[] cardData = new byte[cmdData.length - 1];
                System.arraycopy(cmdData, 1, cardData, 0, cardData.length);

                String _r = "";
                
                _r = Common.getHexStringFromBytes(cardData);                        

                String str2="";

                str2 = new String(cardData);
                
                // When the payload text has "TSPPMSR" at index 0 to 2 or starts with "IDT", it
                // must be at least 15 characters long.
                int id = str2.indexOf("TSPPMSR");

                if((id>=0 && id<=2) || str2.startsWith("IDT"))
                {
                	if(str2.length()<15)
                		return false;
                }                	
                
                // Flag bit 0x04 picks the framing test. When clear, the payload's hex text must
                // end in "0d"; when set, it must start with "02" and end with "03". Example: flag
                // 0x05 has the bit set and gets the start/end test; flag 0x03 does not.
                if ((flag & 0x04) == 0)
                {
                    if (_r.endsWith("0d"))
                    {
                        checkReturnFormat = true;
                    }
                    else
                    {
                        checkReturnFormat = false;
                    }
                }
                else
                {
                    if (_r.startsWith("02"))
                    {
                        if (_r.endsWith("03"))
                        {
                            checkReturnFormat = true;
                        }
                        else
                        {                    	
                            mReaderHelper.ShowVerboseLogInto("**Card Data**", "***Not end with 03***");
                            checkReturnFormat = false;
                        }
                    }
                    else
                    {
                        checkReturnFormat = false;
                    }
                }
            }
                break;
            // Reset return: at least two characters and "100" anywhere, "IDT" at the start or
            // "SPP" anywhere; unlike ProcessCommandResult, a match at index 0 counts.
            case cmdReqType_ResetReturn:
                
                String strPowerup = new String(cmdData);

                if (strPowerup.length() >= 2 && (
                		strPowerup.contains("100") || 
                		strPowerup.startsWith("IDT") || 
                		strPowerup.contains("SPP")))
                {
                    checkReturnFormat = true;
                }
                break;
            // Unknown type: clears commandID and reports the reply as not well-formed.
            case cmdReqType_Unkown:

                StateMachine.commandID = 0;//cmdUnknown;
                break;
        } 

        return checkReturnFormat;
    }    

    /**
     * Used for logging, connection steps and command notifications; stored once by the
     * constructor.
     */
    private uniMagReaderHelper mReaderHelper = null;
    /**
     * Receives command results and card data.
     */
    private uniMagReaderMsg mCallback = null; 
}

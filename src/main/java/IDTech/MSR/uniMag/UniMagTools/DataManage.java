/*
 * Acts on each reply from the reader according to the command last sent, held in the shared
 * StateMachine.commandID, and drives the next step through the helper: the version request,
 * challenge handling, and the block-by-block firmware download with its start and end commands. A
 * first byte of 6 is an ACK and 21 a NAK; outcomes reach the app as numeric codes through the
 * callback.
 */
package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.uniMag.Common;

public class DataManage {
	private uniMagSDKToolsHelper mReaderHelper = null;
	private uniMagReaderToolsMsg mCallback = null;
	
	public DataManage(uniMagSDKToolsHelper _uniMagReaderHelper, uniMagReaderToolsMsg _callback){
		if(mReaderHelper == null)
			mReaderHelper = _uniMagReaderHelper;
		if(mCallback == null)
			mCallback = _callback;
	}
	/**
	 * Logs the reply, then dispatches on commandID. cmdData needs at least one byte, and two after
	 * an ACK to commands 0x07, 0x08 and 0x0A, or indexing throws; only 0x09 checks the length.
	 */
	public void ProcessCommandResult(byte[] cmdData){
		mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:ID=" +StateMachine.commandID
				, "*** Ret = " + Common.getHexStringFromBytes(cmdData));
		mReaderHelper.WriteLogIntoFile("TOOL_CommandID=" + StateMachine.commandID + 
				",Result=" + Common.getHexStringFromBytes(cmdData));
		// 6 = ACK, 21 = NAK
		switch (StateMachine.commandID) {
		case 0x06:	
			// Either reply ends this step: the state moves to command 5 and the version request is
			// sent.
			if(6==cmdData[0] || 21==cmdData[0]){
				StateMachine.commandID 				= 5;
				StateMachine.commandRequireType 		= 0;
				StateMachine.setBaudRateState			= true;
				mReaderHelper.sendCommandGetVersoin();
			} 
			break;
		case 0x07:
			if(6==cmdData[0]){
				if(0x02==cmdData[1]){
					mReaderHelper.sendCommandGetChallenge();
				}
				if(0x56==cmdData[1]){//Waiting for challenge data
					mReaderHelper.ReceiveCommandReturn();
					mReaderHelper.setChallengeResult(205);
					mCallback.onReceiveMsgChallengeResult(205, cmdData);
				} 
			}
			break;
		case 0x08: //unimag II download BIN
			if(6 == cmdData[0]){
				// The reader echoes the block number; on a mismatch nothing further is sent. After
				// the last block, progress 90 is reported and the end command is sent.
				if(cmdData[1]==mReaderHelper.getCurrentBlockNum()){
					mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:", "******* download BLK #"+cmdData[1]+" Okay!");
					if(!mReaderHelper.isFinishedBlockDownload()){
						mReaderHelper.sendCommandDownloadNextBINBlock(cmdData[1]+1);
					}
					else{
						mCallback.onReceiveMsgUpdateFirmwareProgress(90);
						mReaderHelper.sendCommandEndDownloadBINBlock();
					}// check all Blocks download finished then send end download bin cmd, or send block download cmd
				}
			}
			else if(21 ==cmdData[0]){
				mReaderHelper.setCommandFailedResult(8, 303);
				mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:", "******* download Failed!");
			}
			break;
		case 0x09: //unimag II end download BIN blocks
			mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:", "end download:" +cmdData[0] + "," + (cmdData.length > 1 ? String.valueOf(cmdData[1]) : "") );
				// Only a two-byte reply ending in 0xEE is final: an ACK reports 100 and 301, a NAK
				// records 304, stops everything and reports 304.
				if(cmdData.length==2){
					if(6==cmdData[0] && (byte)0xEE==cmdData[1]){
						mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:", "******* download Okay!");
						mReaderHelper.ReceiveCommandReturn();
						mCallback.onReceiveMsgUpdateFirmwareProgress(100);
						mCallback.onReceiveMsgUpdateFirmwareResult(301);
						mReaderHelper.setChallengeResult(0);
					}
					else if(21==cmdData[0] && (byte)0xEE==cmdData[1]){
						mReaderHelper.setCommandFailedResult(9, 304);
						mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:", "******* download Failed!");
						mReaderHelper.stopEverything();
						mCallback.onReceiveMsgUpdateFirmwareResult(304);
					}
				}
			break;
		case 0x0A:
			if(6==cmdData[0]){
				if(0x02==cmdData[1]){
					mReaderHelper.setChallengeResult(201);
					mReaderHelper.ReceiveCommandReturn();
					mCallback.onReceiveMsgChallengeResult(201, cmdData);
				}
			}
			else if(21 == cmdData[0]){ 
				mReaderHelper.ReceiveCommandReturn();
				mCallback.onReceiveMsgChallengeResult(202, null);
			}
			break;
		case 0x0B:
			if(6==cmdData[0]){
				// On an ACK the current activity is stopped and, after a 1.5 s pause, the blocks
				// are sent.
				mReaderHelper.stopEverything();
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mReaderHelper.sendBlocks();
			}
			else if(21 == cmdData[0]){
				mReaderHelper.ReceiveCommandReturn();
				mCallback.onReceiveMsgUpdateFirmwareResult(302);
			}
			break;
		default:
			break;
		}
	}
}

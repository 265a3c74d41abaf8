/*
 * Holds the state of one smartcard reader session and carries it across an Android Parcel, where
 * CREATOR builds an empty session and fills it through readFromParcel. A Parcel keeps no field
 * names, so readFromParcel must read values in exactly the order writeToParcel writes them: ATR,
 * four firmware values, protocol, iccNS, ifdNS, IFSC, IFSD, then the CRC flag.
 */
package com.pritanex;

import android.os.Parcel;
import android.os.Parcelable;

public final class PritanexSmartcardSession {

	static final Parcelable.Creator<PritanexSmartcardSession> CREATOR = new Parcelable.Creator<PritanexSmartcardSession>() {

		@Override
		public PritanexSmartcardSession[] newArray(int size) {
			return new PritanexSmartcardSession[size];
		}

		@Override
		public PritanexSmartcardSession createFromParcel(Parcel source) {
			
			PritanexSmartcardSession ret = new PritanexSmartcardSession();
			ret.readFromParcel(source);
			
			return ret;
		}
	};
	
	/**
	 * Starts empty until readFromParcel replaces it.
	 */
	byte[] ATR = new byte[0];
	int firmwareBitDelay = 605;
	int firmwareExtraGuardTime = 0;
	int firmwareWaitingTime = 91;
	int firmwareSelectedCard = 0;
	int protocol = 0;
	int IFSC = 32;
	int IFSD = 32;
	int ifdNS = 0; //Host sequence number
	int iccNS = 0; //Card sequence number
	
	boolean useCRC;
	
	PritanexSmartcardSession(){}
	
	void readFromParcel(Parcel source){
		ATR = source.createByteArray();
		firmwareBitDelay = source.readInt();
		firmwareExtraGuardTime = source.readInt();
		firmwareWaitingTime = source.readInt();
		firmwareSelectedCard = source.readInt();
		protocol = source.readInt();
		iccNS = source.readInt();
		ifdNS = source.readInt();
		IFSC = source.readInt();
		IFSD = source.readInt();
		// The flag travels as an int; only 1 reads back as true.
		useCRC = (source.readInt() == 1);
	}
	
	void writeToParcel(Parcel dest, int flags){
		dest.writeByteArray(ATR);
		dest.writeInt(firmwareBitDelay);
		dest.writeInt(firmwareExtraGuardTime);
		dest.writeInt(firmwareWaitingTime);
		dest.writeInt(firmwareSelectedCard);
		dest.writeInt(protocol);
		dest.writeInt(iccNS);
		dest.writeInt(ifdNS);
		dest.writeInt(IFSC);
		dest.writeInt(IFSD);
		dest.writeInt(useCRC ? 1 : 0);
	}
	
	/**
	 * The ATR of the card present in the reader when this session was started
	 * @return byte array containing the ATR (Answer To Reset) of the card present when starting this session
	 */
	public byte[] getATR(){
		
		// Hands out a copy, so callers cannot change the session's stored ATR.
		return ATR.clone();
		
	}
	
	void incrementIccSequenceNumber(){
		
		// Toggles between 0 and 1 rather than counting: 0 becomes 1, and 1 or any other value
		// becomes 0.
		if(iccNS == 0){
			
			iccNS = 1;
			
		}else{
			
			iccNS = 0;
			
		}
		
	}
	
	void incrementIfdSequenceNumber(){
		
		// Same toggle as the card sequence number.
		if(ifdNS == 0){
			
			ifdNS = 1;
			
		}else{
			
			ifdNS = 0;
			
		}
		
	}
	
}

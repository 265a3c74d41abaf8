package com.pritanex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model a fingerprint user record to be added to the fingerprint database.
 */
public class PritanexFingerprintUserRecord
{
	//
	// parcel creator
	//
	static Parcelable.Creator<PritanexFingerprintUserRecord> CREATOR = new Parcelable.Creator<PritanexFingerprintUserRecord>() {

		@Override
		public PritanexFingerprintUserRecord[] newArray(int size) {
			return new PritanexFingerprintUserRecord[size];
		}

		@Override
		public PritanexFingerprintUserRecord createFromParcel(Parcel source) {
			// The Parcel constructor reads userID and then userData, the order writeToParcel
			// writes them, so both must change together.
			return new PritanexFingerprintUserRecord(source);
		}
	};
	
	//
	// private data
	//
	private String userID;
	private byte[] userData;
	
	//
	// parcelable implementation, package protected
	//
	void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(userID);
		dest.writeByteArray(userData);
	}
		
	/**
	 * Constructs a {@link PritanexFingerprintUserRecord} object in which the record components can be set.
	 * @param userID a string that uniquely identifies the user.
	 * @param userData application specific data.
	 */
	public PritanexFingerprintUserRecord(String userID, byte[] userData)
	{
		this.userID = userID;
		// The array is kept by reference, and getUserData returns that same reference, so later
		// changes by the caller show through.
		this.userData = userData;
	}
	
	public PritanexFingerprintUserRecord(Parcel source)
	{
		userID = source.readString();
		userData = source.createByteArray();
	}

	/*
	* Returns the user id.
	*/
	public String getDatabaseUserID() {
		return userID;
	}

	/*
	* Returns the user data.
	*/
	public byte[] getUserData() {
		return userData;
	}
}

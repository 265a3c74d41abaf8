/*
 * Sends a Throwable across a Parcel as class names plus a message. setThrowable records the name
 * and message, and writeToParcel writes the checked and runtime names and the message.
 * createFromParcel calls readFromParcel, which rethrows a recorded runtime exception while the
 * parcel is being read. The caller then invokes the throws methods for the checked types it
 * declares, and each one throws only when the recorded name matches exactly.
 */
package com.pritanex;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

class RemotePritanexException implements Parcelable {

	/**
	 * "no exception" marks an empty slot, so an instance with nothing recorded makes every throws
	 * method return normally.
	 */
	private String checkedExceptionClassName = "no exception";
	private String runtimeExceptionClassName = "no exception";
	private String errorClassName = "no exception";
	private String message = "";

	public static final Parcelable.Creator<RemotePritanexException> CREATOR = new Parcelable.Creator<RemotePritanexException>() {
		public RemotePritanexException[] newArray(int size) {
			return new RemotePritanexException[size];
		}

		public RemotePritanexException createFromParcel(Parcel source) {
			RemotePritanexException ret = new RemotePritanexException();
			ret.readFromParcel(source);
			return ret;
		}
	};

	void throwsPritanexException()
	throws PritanexException
	{
		// The match is on the exact name, so a recorded subclass does not match here.
		if (checkedExceptionClassName.equals(PritanexException.class.getName()))
			throw new PritanexException(message);
	}

	void throwsPritanexIOException()
	throws PritanexIOException
	{
		if (checkedExceptionClassName.equals(PritanexIOException.class.getName()))
			throw new PritanexIOException(message);
	}

	void throwsPritanexNotConnectedException()
	throws PritanexNotConnectedException
	{
		if (checkedExceptionClassName.equals(PritanexNotConnectedException.class.getName()))
			throw new PritanexNotConnectedException();
	}

	void throwsPritanexFunctionNotSupportedException()
	throws PritanexFunctionNotSupportedException
	{
		if (checkedExceptionClassName.equals(PritanexFunctionNotSupportedException.class.getName()))
			throw new PritanexFunctionNotSupportedException();
	}

	void throwsPritanexSmartcardException()
	throws PritanexSmartcardException
	{
		// This method maps two names, so a recorded waiting-time-exceeded exception surfaces here,
		// rebuilt without the message.
		if (checkedExceptionClassName.equals(PritanexSmartcardException.class.getName()))
			throw new PritanexSmartcardException(message);
		else if (checkedExceptionClassName.equals(PritanexSmartcardWaitingTimeExceededException.class.getName()))
			throw new PritanexSmartcardWaitingTimeExceededException();
	}

	void throwsPritanexSmartcardNoCardPresentException()
	throws PritanexSmartcardNoCardPresentException
	{
		if (checkedExceptionClassName.equals(PritanexSmartcardNoCardPresentException.class.getName()))
			throw new PritanexSmartcardNoCardPresentException();
	}

	void throwsPritanexBusyException()
	throws PritanexBusyException
	{
		if (checkedExceptionClassName.equals(PritanexBusyException.class.getName()))
			throw new PritanexBusyException();
	}

	void throwsPritanexProxcardNoCardInFieldException()
	throws PritanexProxcardNoCardInFieldException
	{
		if (checkedExceptionClassName.equals(PritanexProxcardNoCardInFieldException.class.getName()))
			throw new PritanexProxcardNoCardInFieldException();
	}

	/**
	 * Rebuilds the Error through its no-argument constructor. If loading, construction or the cast
	 * fails, the failure is swallowed and a plain Error naming the class is thrown instead.
	 */
	void throwsErrors()
	{
		if (errorClassName.equals("no exception"))
			return;

		Log.e("Pritanex Driver", "preparing to throw error: " + errorClassName);

		Error errorToThrow = null;
		Class errorClass;
		try {
			errorClass = Class.forName(errorClassName);
			errorToThrow = (Error)errorClass.newInstance();
		}
		catch (Throwable t) {}

		if (errorToThrow != null)
		{
			Log.e("Pritanex Driver", "throwing error: " + errorClassName);
			throw errorToThrow;
		}
		else
			throw new Error("Unable to reproduce error: " + errorClassName);
	}

	/**
	 * Follows the same reflective rebuild and fallback as throwsErrors, and the message is not
	 * passed on.
	 */
	void throwsRuntimeExceptions()
	{
		if (runtimeExceptionClassName.equals("no exception"))
			return;

		Log.e("Pritanex Driver", "preparing to throw runtime exception: " + runtimeExceptionClassName);

		RuntimeException runtimeExceptionToThrow = null;
		Class runtimeExceptionClass;
		try {
			runtimeExceptionClass = Class.forName(runtimeExceptionClassName);
			runtimeExceptionToThrow = (RuntimeException)runtimeExceptionClass.newInstance();
		}
		catch (Throwable t) {}

		if (runtimeExceptionToThrow != null)
		{
			Log.e("Pritanex Driver", "Throwing runtime exception: " + runtimeExceptionClassName);
			throw runtimeExceptionToThrow;
		}
		else
			throw new RuntimeException("Unable to reproduce runtime exception: " + runtimeExceptionClassName);
	}

	public void setThrowable(Throwable t)
	throws RemoteException
	{
		// A RemoteException is rethrown at once and never recorded.
		if (t instanceof RemoteException)
			throw (RemoteException)t;
		else if (t instanceof RuntimeException)
		{
			runtimeExceptionClassName = t.getClass().getName();
			message = t.getMessage();
		} else if (t instanceof Error) {
			errorClassName = t.getClass().getName();
			message = t.getMessage();
		}
		else
		{
			// Anything that is neither a RuntimeException nor an Error, such as a checked
			// Exception, goes in this slot.
			checkedExceptionClassName = t.getClass().getName();
			message = t.getMessage();
		}
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The read order must match writeToParcel. Because this method throws, createFromParcel
	 * returns no instance when a runtime exception was recorded.
	 */
	public void readFromParcel(Parcel source) {
		checkedExceptionClassName = source.readString();
		runtimeExceptionClassName = source.readString();
		message = source.readString();

		throwsRuntimeExceptions();
		throwsErrors();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(checkedExceptionClassName);
		dest.writeString(runtimeExceptionClassName);
		dest.writeString(message);
	}
}

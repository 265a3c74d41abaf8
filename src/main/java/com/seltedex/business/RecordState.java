package com.seltedex.business;

/*
 * Record state is a light weight class that handles maintaining the state of a record for subsequent saving actions.
 * 
 * Assumes that all records are new unless having been loaded from a cursor
 */
public class RecordState {

	//constants
	private static final int UNKNOWN = 0; //undefined state
	/**
	 * Values are bit flags. A new record that is edited holds 1|4 = 5, and a loaded record that is
	 * edited holds 2|4 = 6. setUpdated and setDeleted add a flag, while setExists and setNew
	 * replace the whole value and clear the others.
	 */
	private static final int NEW = 1; //when a record is new
	private static final int EXISTS = 2; //when a record exists is in the database 
	private static final int UPDATED = 4;//has been updated
	private static final int DELETED = 8;//the record has been deleted (so delete on next save)
	private int _recordState;
	
	//debugging
	private static final String DEBUG_TAG = "com.seltedex.business.RecordState";

	private RecordState(int newRecordState)
	{
		// Accepts only a single flag, so combined values such as 5 become UNKNOWN.
		if (newRecordState != UNKNOWN && newRecordState != NEW && newRecordState != EXISTS && newRecordState != UPDATED && newRecordState != DELETED)
		{
			_recordState = UNKNOWN;
		}
		else
		{
			_recordState = newRecordState;
		}
	}
	
	public RecordState()
	{
		_recordState =  NEW;
	}

	public void setUpdated()
	{
		_recordState |= UPDATED;
	}
	
	public void setDeleted()
	{
		_recordState |= DELETED;
	}

	public void setExists()
	{
		_recordState = EXISTS;	
	}
	
	public void setNew()
	{
		_recordState = NEW;	
	}
	
	public boolean recordExists()
	{
		return (_recordState & EXISTS) == EXISTS;
	}

	
	public boolean recordDelete()
	{
		return ((_recordState & EXISTS) == EXISTS) && ((_recordState & DELETED) == DELETED);
	}

	
	public boolean recordUpdated()
	{
		return ((_recordState & EXISTS) == EXISTS) && ((_recordState & UPDATED) == UPDATED);
	}

	public boolean recordNewUpdated ()
	{
		return ((_recordState & NEW) == NEW) && ((_recordState & UPDATED) == UPDATED);
	}

	public boolean recordIsNew()
	{
		return (_recordState & NEW) == NEW;
	}

	
}

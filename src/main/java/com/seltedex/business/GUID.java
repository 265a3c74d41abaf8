package com.seltedex.business;

import java.util.UUID;

/**
 * Wraps a UUID. The all-zero value means "no id" and is stored as an empty string.
 */
public class GUID
{
	private final static String EMPTY = "00000000-0000-0000-0000-000000000000";
	private final static UUID EMPTY_UUID = UUID.fromString(EMPTY);
	private UUID _guid;
	
	
	//Constructors
	/**
	 * Simple constructor, sets GUID to EMPTY GUID
	 */
	public GUID()
	{
		_guid = UUID.fromString(EMPTY);
	}
	
	/**
	 * Takes an int to define the GUID (1234 == 00000000-0000-0000-0000-000000001234)
	 * @param oldId
	 */
	public GUID(int oldId)
	{
		AsInteger(oldId);
	}
	
	private GUID(UUID guid)
	{
		_guid = guid;
	}
	
	/**
	 * The boolean only selects this overload; its value is ignored.
	 */
	private GUID(boolean randomGUID)
	{
		_guid = UUID.randomUUID(); 
	}	
    
    
    //Static functions
    public static GUID getRandomGUID() {
        return new GUID(true);
    }
    
    
    //Equals operations 
    public boolean equals(GUID checkGUID)
    {
    	// This overloads rather than overrides Object.equals, so collections and hash maps still
    	// compare by identity. A null argument throws NullPointerException.
    	return _guid.equals(checkGUID._guid);
    } 
    

    /**
     * True when the value is the empty GUID 00000000-0000-0000-0000-000000000000
     * @return boolean
     */
    public boolean isEmpty()
    {
    	return _guid.equals(EMPTY_UUID);
    }

    /**
     * returns EMPTY string if isEmpty == true
     * @return the GUID string, or an empty string
     */
	public String getDBValue() 
	{
		String value = "";
		if ( ! isEmpty())
			value = _guid.toString();
		
		return value;
	}
	/**
	 * allows for empty GUID to be saved to the DB; be wise if you use this
	 * @return the GUID string, also for the empty GUID
	 */
	public String getDBValueEmptyGUIDOK() 
	{
		return _guid.toString();
	}
	
    /**
     * A null value, an empty string or any length other than 36 gives the empty GUID. A
     * 36-character string that is malformed makes UUID.fromString throw IllegalArgumentException.
     */
    public void setValueFromDB(String value) {
        if (value != null
                && value.length() == GUID.EMPTY.length())
            _guid = UUID.fromString(value);
        else
            _guid = UUID.fromString(EMPTY);
    }
    
    public String toString() {
        return getDBValue();
    }
    
    public int AsInteger()
    {
    	// Takes the last 12 characters and parses them as decimal, e.g. "000000001234" gives 1234.
    	String last12 = _guid.toString().substring(_guid.toString().length() - 12,_guid.toString().length());
    	
    	return Integer.parseInt(last12);
    }
    
    private void AsInteger(int oldschoolId)
    {
    	// Keeps the first 24 characters "00000000-0000-0000-0000-" and appends the id zero-padded
    	// to 12 digits, e.g. 42 gives "...-000000000042".
    	String length = GUID.EMPTY.toString().substring(0,GUID.EMPTY.toString().length() - 12);
    	length = length + String.format("%012d", oldschoolId);

    	_guid = UUID.fromString(length);

    }
    
    public String AsIntegerString()
    {
    	return String.valueOf(AsInteger());
    }
    
    public GUID clone()
    {
    	// Shares the UUID, which is immutable.
    	return new GUID(_guid);
    }

}

/*
 * Plain mutable record of eleven String fields, each with a getter and setter that read or
 * overwrite it directly. No field is set at construction, so every getter returns null until its
 * setter runs. No setter trims, validates or rejects null, empty or repeated values.
 */
package com.seltedex.business;

/**
 * The company profile the back-office server sends on connect, and the account paid-outs post to.
 */
public class Company
{
	private String _name;
	private String _phoneNumber;
	private String _address;
	private String _city;
	private String _state;
	private String _country;
	private String _postalCode;
	private String _faxNumber;
	private String _taxArea;
	private String _email;
	/**
	 * Kept as text, so any leading zeros or letters in the account identifier survive unchanged.
	 */
	private String _paidOutAccount;

	/**
	 * Returns the stored reference as is, including null.
	 */
	public String getName()
	{
		return _name;
	} //getName

	public void setName(String name)
	{
		this._name = name;
	} //setName

	public String getPhoneNumber()
	{
		return _phoneNumber;
	} //getPhoneNumber

	public void setPhoneNumber(String phoneNumber)
	{
		this._phoneNumber = phoneNumber;
	} //setPhoneNumber

	public String getAddress()
	{
		return _address;
	} //getAddress

	public void setAddress(String address)
	{
		this._address = address;
	} //setAddress

	public String getCity()
	{
		return _city;
	} //getCity

	public void setCity(String city)
	{
		this._city = city;
	} //setCity

	public String getState()
	{
		return _state;
	} //getState

	/**
	 * Only stores the given String and triggers nothing else.
	 */
	public void setState(String state)
	{
		this._state = state;
	} //setState

	public String getCountry()
	{
		return _country;
	} //getCountry

	public void setCountry(String country)
	{
		this._country = country;
	} //setCountry

	public String getPostalCode()
	{
		return _postalCode;
	} //getPostalCode

	public void setPostalCode(String postalCode)
	{
		this._postalCode = postalCode;
	} //setPostalCode

	public String getFaxNumber()
	{
		return _faxNumber;
	} //getFaxNumber

	public void setFaxNumber(String faxNumber)
	{
		this._faxNumber = faxNumber;
	} //setFaxNumber

	public String getTaxArea()
	{
		return _taxArea;
	} //getTaxArea

	public void setTaxArea(String taxArea)
	{
		this._taxArea = taxArea;
	} //setTaxArea

	public String getEmail()
	{
		return _email;
	} //getEmail

	public void setEmail(String email)
	{
		this._email = email;
	} //setEmail

	public String getPaidOutAccount()
	{
		return _paidOutAccount;
	} //getPaidOutAccount

	/**
	 * Replaces the account outright; this class keeps no record of the previous value.
	 */
	public void setPaidOutAccount(String paidOutAccount)
	{
		this._paidOutAccount = paidOutAccount;
	} //setPaidOutAccount

} //Company

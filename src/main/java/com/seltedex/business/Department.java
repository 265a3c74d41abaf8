package com.seltedex.business;

/**
 * The profile of the tablet's department as the back-office server sends it; without one it copies the company's.
 */
public class Department
{
	private int _departmentId;
	private String _invoiceName;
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

	public void setDeparmentId(int departmentId)
	{
		this._departmentId = departmentId;
	} //setDeparmentId

	public void setInvoiceName(String invoiceName)
	{
		this._invoiceName = invoiceName;
	} //setInvoiceName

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

	public void setState(String state)
	{
		this._state = state;
	} //setState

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

} //Department

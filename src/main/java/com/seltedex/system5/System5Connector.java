/*
 * Wraps a remote application server reached through a REST proxy. connect logs in with the stored
 * credentials and keeps the returned token; the other calls pass that token, and often the
 * department, to server methods and return the JSON or string result. connect has to run before
 * the other calls, because it creates _server and sets _system5Token, which they all use. On a
 * Response other than Success, most calls mark the connector disconnected, store the Reason, clear
 * the token and throw, and their catch blocks log, close the session and rethrow. The class also
 * holds session data for callers, such as waiver file names, a three-slot JSON array and an
 * inventory item.
 */
package com.seltedex.system5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.DSRESTConnection;
import com.lanronia.javaandroid.TJSONObject;
import com.seltedex.business.Company;
import com.seltedex.business.Department;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.Invoice;
import com.seltedex.business.Log;
import com.seltedex.enums.CommissionType;

import java.util.UUID;

public class System5Connector {
	
	private static final String DEBUG_TAG = "com.seltedex.system5.System5Connector";
	
	// Pre-defined array lengths
	private static final int JSONOBJECT_ARRAY_LENGTH = 3;
	
	// Credentials for accessing the remote common data set and databases
	private String _friendlyName;
	/**
	 * Left empty by a caller so that connect fills it from the device through
	 * getUniqueTabletIdentifier; once filled, later connects reuse the same value.
	 */
	private String _uniqueId;
	private String _hostIPAddress;
	private int _portNumber;
	private String _system5Login;
	private String _system5Password;
	/**
	 * Sent with the department-scoped calls: connect, uploadCheckInOuts, getPartsList and the
	 * inventory lookups.
	 */
	private int _system5Department;
	private int _system5TerminalId;
	private String _system5LicenseNumber;
	private String _system5DSN;

	// Connector object
	private DSRESTConnection _connection = null;
	/**
	 * Proxy built on _connection by connect and by checkConnection; it stays null until one of
	 * them runs.
	 */
	private DSProxy.TServerMethodsWeb _server = null;
	/**
	 * Set true only by a successful connect or checkConnection, and set false by connect's failure
	 * path and whenever a server reports a non-success Response.
	 */
	private boolean _connected;
	/**
	 * Stored wrapped in single quotes, as connect builds it, and cleared to empty when a call
	 * fails, so later calls send an empty token until connect runs again.
	 */
	private String _system5Token;
	
	// Employee and default user information
	private int _userId;
	private int _defaultUserId;

	// Company and Department profiles and settings
	private Department _department;
	/**
	 * Both profiles are created empty in the constructor, and this class never replaces them, so
	 * callers fill and read the same instances.
	 */
	private Company _company;
	
	// Hold result information from server call
	private String _errorReason;
	/**
	 * Only setErroredOut and clearErroredOut change this flag; no server call in this class sets
	 * it.
	 */
	private boolean _erroredOut;
	
	// JSON object array to hold multiple JSON objects
	private TJSONObject[] _jsonObjects;
	
	private String _androidLink;

	private String _workstepId;
	
	// Completed waiver file name returned upon call to GenerateSigCaptureWaiver:
	private String _completedWaiverFileName;
	
	// Store the waiver template file name to pass to GenerateSigCaptureWaiver:
	private String _waiverTemplateFileName;
	
	// Store the commission type for user 
	private String _commissionSetting;
	
	// Store an InventoryItem to do processing on:
	private InventoryItem _inventoryItem;
	
	/**
	 * Only stores the arguments and resets state; no network work happens until connect. The JSON
	 * array starts with three empty slots, and the waiver template name starts as an empty string.
	 */
	public System5Connector(String friendlyName, String uniqueId, String hostIPAddress, int portNumber,
			String system5Login, String system5Password,
			int system5TerminalId, int system5Department, String system5LicenseNum, String system5DSN,
			int userId) {
		_friendlyName = friendlyName;
		_uniqueId = uniqueId;
		_hostIPAddress = hostIPAddress;
		_portNumber = portNumber;
		_system5Login = system5Login;
		_system5Password = system5Password;
		_system5TerminalId = system5TerminalId;
		_system5Department = system5Department;
		_system5LicenseNumber = system5LicenseNum;
		_system5DSN = system5DSN;
		_userId = userId;
		_errorReason = "";
		_erroredOut = false;
		_server = null;
		_connection = null;
		_connected = false;
		_department = new Department();
		_company = new Company();
		_jsonObjects = new TJSONObject[JSONOBJECT_ARRAY_LENGTH];
		_waiverTemplateFileName = "";
	}
	public void connect(Context context) throws Exception {
		
		// A blank id is replaced with one read from the device, and it stays in _uniqueId so the
		// same id is sent on later connects.
		if (_uniqueId.length() == 0)
			_uniqueId = getUniqueTabletIdentifier(context);
		// Closes any session still open on an earlier connection before a new one is built.
		disconnect();
		_connection = getConnection();
		
		try {
			_server = new DSProxy.TServerMethodsWeb(_connection);
			// The license number and login are sent wrapped in single quotes, while the password,
			// friendly name and unique id are sent as given.
			TJSONObject result = _server.Connect(_system5DSN, "'" + _system5LicenseNumber + "'", 
					_system5TerminalId,
					_system5Department, "'" + _system5Login + "'", 
					_system5Password, _friendlyName, _uniqueId);
			Log.d(DEBUG_TAG + ".connect","Connection to System5 result: " + result.getString("Response"));

			// If returned ok, the authorization token is in the "GUID" field
			if (result.getString("Response").equalsIgnoreCase("Success")) {
				_connected = true;
				_system5Token = result.getString("GUID");
				_system5Token = "'" + _system5Token + "'";
				_errorReason = "";
			} else {
				_connected = false;
				_errorReason = result.getString("Reason");
				_system5Token = "";
				
				// This throw is caught just below, so the failure path also logs, closes the
				// session and then reaches the caller.
				throw new Exception("Unable to connect to System5 app server: " + _errorReason);
			}
		} catch (Exception e) {
			_connected = false;
			Log.w(DEBUG_TAG + ".connect","Error in connecting with app server: " + e.getMessage(), e);
			disconnect();
			throw e;
		}
    }

	/**
	 * Closes the session on the current connection but keeps the _connection and _server
	 * references and leaves _connected as it was; it does nothing before any connection exists.
	 */
	public void disconnect() {
		if (_connection != null)
			_connection.CloseSession();
	}
	
	public void uploadInvoice(TJSONObject invoiceJSON, Invoice invoice) throws Exception { 
		
    	try {
			TJSONObject result = _server.ImportInvoiceJSON(_system5Token, invoiceJSON);

			// A result without a Response field is treated as success and the method goes on to
			// read the invoice data.
			if (result.has("Response"))
			{
				if (!(result.getString("Response").equalsIgnoreCase("Success"))) {
					_connected = false;
					_errorReason = result.getString("Reason");
					_system5Token = "";
					
					throw new Exception("Unable to upload Invoices: " + _errorReason);
				}
			}
			// set invoice information if response is not failure
			if (result.has("Invoice"))
			{		
				invoice.setS5InvoiceId(result.getJSONObject("Invoice").getString("Unique"));
				invoice.setS5InvoiceNumber(result.getJSONObject("Invoice").getString("NVNo"));
			}
			
		} catch (Exception e) {
			// Any failure, including the non-success exception thrown above, closes the session
			// before it is rethrown.
			Log.w(DEBUG_TAG + ".uploadInvoice","Error in connecting with app server: " + e.getMessage(), e);
			disconnect();
			throw e;
		}
	}

	/**
	 * Uses the same success check as uploadInvoice; the department is sent with the batch, and
	 * nothing is read back from the result.
	 */
	public void uploadCheckInOuts(TJSONObject checkInOuts) throws Exception { 
		
    	try {
			TJSONObject result = _server.ImportCheckInOuts(_system5Token, checkInOuts, _system5Department);

			if (result.has("Response"))
			{
				if (!(result.getString("Response").equalsIgnoreCase("Success"))) {
					_connected = false;
					_errorReason = result.getString("Reason");
					_system5Token = "";
					
					throw new Exception("Unable to upload CheckInOuts: " + _errorReason);
				}
			}
		} catch (Exception e) {
			Log.w(DEBUG_TAG + ".uploadCheckInOuts","Error in connecting with app server: " + e.getMessage(), e);
			disconnect();
			throw e;
		}
	}
	
	/**
	 * Follows the same pattern without a department argument; the result is checked and then
	 * discarded.
	 */
	public void uploadCheckList(TJSONObject checkList) throws Exception {
		
		try {
			TJSONObject result = _server.ImportCheckList(_system5Token, checkList);

			if (result.has("Response"))
			{
				if (!(result.getString("Response").equalsIgnoreCase("Success"))) {
					_connected = false;
					_errorReason = result.getString("Reason");
					_system5Token = "";
					
					throw new Exception("Unable to upload CheckList: " + _errorReason);
				}
			}

		} catch (Exception e) {
			Log.w(DEBUG_TAG + ".uploadCheckList","Error in connecting with app server: " + e.getMessage(), e);
			disconnect();
			throw e;
		}
	}
	
	/**
	 * Returns the raw result for the caller to parse, and only when Response is absent or Success.
	 */
	public TJSONObject getSettings() throws Exception {
		TJSONObject result = null;
		
    	try {
			result = _server.Settings(_system5Token);
			
			if (result.has("Response"))
			{
				if (!result.getString("Response").equalsIgnoreCase("Success")) {
					_connected = false;
					_errorReason = result.getString("Reason");
					_system5Token = "";
					
					throw new Exception("Unable to download Settings: " + _errorReason);
				}
			}

		} catch (Exception e) {
			Log.w(DEBUG_TAG + ".getSettings","Error in connecting with app server: " + e.getMessage(), e);
			disconnect();
			throw e;
		}
		
		return result;
	}
	
	/**
	 * first and limit are passed to the server unchanged; this method does no paging of its own.
	 */
	public TJSONObject getAccounts(int first, int limit) throws Exception {
		TJSONObject result = null;
		
    	try {
			result = _server.GetAccountsJSON(_system5Token, first, limit);

			if (result.has("Response"))
			{
				if (!result.getString("Response").equalsIgnoreCase("Success")) {
					_connected = false;
					_errorReason = result.getString("Reason");
					_system5Token = "";
					
					throw new Exception("Unable to download Settings: " + _errorReason);
				}
			}
		} catch (Exception e) {
			Log.w(DEBUG_TAG + ".getSettings","Error in connecting with app server: " + e.getMessage(), e);
			disconnect();
			throw e;
		}
		
		return result;
	}

	public TJSONObject getTaxes(String taxArea) throws Exception {
		
		TJSONObject result = null;
		
    	try {
			// Sends a fixed 0 with the given tax area.
			result = _server.GetTaxTable(_system5Token, 0, taxArea);
			if (result.has("Response"))
			{
				if (!(result.getString("Response").equalsIgnoreCase("Success"))) {
					_connected = false;
					_errorReason = result.getString("Reason");
					_system5Token = "";
					
					throw new Exception("Unable to download Taxes: " + _errorReason);
				}
			}
		} catch (Exception e) {
			Log.w(DEBUG_TAG + ".getTaxes","Error in connecting with app server: " + e.getMessage(), e);
			disconnect();
			throw e;
		}
		
		return result;
	}
	
	public TJSONObject getPartsList() throws Exception {

		TJSONObject result = null;
		
    	try {
			// The parts list is requested for the connector's department only.
			result = _server.GetPartsList(_system5Token, _system5Department);
			if (result.has("Response"))
			{
				if (!result.getString("Response").equalsIgnoreCase("Success")) {
					_connected = false;
					_errorReason = result.getString("Reason");
					_system5Token = "";
					
					throw new Exception("Unable to download Inventory: " + _errorReason);
				}
			}
		} catch (Exception e) {
			Log.w(DEBUG_TAG + ".getPartsList","Error in connecting with app server: " + e.getMessage(), e);
			disconnect();
			throw e;
		}
		
		return result;
	}
	
	public TJSONObject getUsers() throws Exception {

		TJSONObject result = null;
		
    	try {
			result = _server.Users(_system5Token);
			if (result.has("Response"))
			{
				if (!result.getString("Response").equalsIgnoreCase("Success")) {
					_connected = false;
					_errorReason = result.getString("Reason");
					_system5Token = "";
					
					throw new Exception("Unable to download Users: " + _errorReason);
				}
			}
		} catch (Exception e) {
			Log.w(DEBUG_TAG + ".getUsers","Error in connecting with app server: " + e.getMessage(), e);
			disconnect();
			throw e;
		}
		
		return result;
	}
	
	/**
	 * Reads one setup value keyed by COMMISSION and COMM TYPE. Unlike the JSON calls, only a null
	 * string counts as failure, so an empty string is returned as is; passed to
	 * setCommissingSetting, it becomes the NoCommission value.
	 */
	public String getCommissionSettings() throws Exception 
	{
		String result = null;
		
    	try 
    	{
			result = _server.SetupValue(_system5Token, "COMMISSION", "COMM TYPE", 0);
			if (result == null)
			{
					_connected = false;
					_errorReason = "String is null";
					_system5Token = "";
					
					throw new Exception("Unable to download Commission Settings: " + _errorReason);
			}
		} catch (Exception e) {
			Log.w(DEBUG_TAG + ".getUsers","Error in connecting with app server: " + e.getMessage(), e);
			disconnect();
			throw e;
		}
		
		return result;
	}
	
	public TJSONObject closePOSTransactionFile(TJSONObject closePOSTransaction) throws Exception {
		
		TJSONObject result = null;
    	try {
			// Sends the given object to ExecuteScript and returns the server's result once the
			// Response check passes.
			result = _server.ExecuteScript(_system5Token, closePOSTransaction);
			
			if (result.has("Response")) {
				if (!result.getString("Response").equalsIgnoreCase("Success")) {
					_connected = false;
					_errorReason = result.getString("Reason");
					_system5Token = "";
					
					throw new Exception("Unable to close POS Transaction file: " + _errorReason);
				}
			}

		} catch (Exception e) {
			Log.w(DEBUG_TAG + ".closePOSTransactionFile","Error in connecting with app server: " + e.getMessage(), e);
			disconnect();
			throw e;
		}
		
		return result;
	}

	public TJSONObject getInventoryCategoriesJSON() throws Exception
	{
		TJSONObject result = null;
    	try {
			result = _server.GetInventoryCategoriesJSON(_system5Token);
			
			if (result.has("Response"))
			{
				if (!result.getString("Response").equalsIgnoreCase("Success")) {
					_connected = false;
					_errorReason = result.getString("Reason");
					_system5Token = "";
					throw new Exception("Unable to download Categories Information: " + _errorReason);
				}
			}
		} catch (Exception e) {
			Log.w(DEBUG_TAG + ".getInventoryCategoriesJSON","Error in connecting with app server: " + e.getMessage(), e);
			disconnect();
			throw e;
		}
		
		return result;
	}
	
	public TJSONObject getSimpleInventoryJSONByCategory(String categoryName, int first, int limit) throws Exception
	{
		TJSONObject result = null;
    	try {
			// The category name is wrapped in single quotes before sending; first and limit pass
			// through unchanged, as in getAccounts.
			result = _server.GetSimpleInventoryJSONByCategory(_system5Token, "'" + categoryName + "'", first, limit, _system5Department);
			if (result.has("Response"))
			{
				if (!result.getString("Response").equalsIgnoreCase("Success")) {
					_connected = false;
					_errorReason = result.getString("Reason");
					_system5Token = "";
					
					throw new Exception("Unable to download inventory for category " + categoryName + ": " + _errorReason);
				}
			}
			
		} catch (Exception e) {
			Log.w(DEBUG_TAG + ".getSimpleInventoryJSONByCategory","Error in connecting with app server: " + e.getMessage(), e);
			disconnect();
			throw e;
		}
		
		return result;
	}
	
	public TJSONObject getSingleInventoryItem(String category, String partNumber) throws Exception
	{
		TJSONObject result = null;
    	try {
			// Both the category and the part number are wrapped in single quotes, and the lookup
			// is limited to the connector's department.
			result = _server.GetInventory(_system5Token, "'" + category + "'", "'" + partNumber + "'", _system5Department);
			if (result.has("Response"))
			{
				if (!result.getString("Response").equalsIgnoreCase("Success")) {
					_connected = false;
					_errorReason = result.getString("Reason");
					_system5Token = "";
					
					throw new Exception("Unable to download Single Inventory Item " + category + ": " + _errorReason);
				}
			}
			
		} catch (Exception e) {
			Log.w(DEBUG_TAG + ".getSingleInventoryItem","Error in connecting with app server: " + e.getMessage(), e);
			disconnect();
			throw e;
		}
		
		return result;
	}
	
	/**
	 * Sends the invoice, the receipt and the stored template file name, so call
	 * setWaiverTemplateFileName first, since the name starts empty. A top-level Response of Failed
	 * throws without clearing the token or changing _connected; any other Response leads to
	 * Info.Result, where anything but Success clears the token and throws.
	 */
	@SuppressLint("DefaultLocale")
	public TJSONObject generateSigCaptureWaiver(TJSONObject invoiceJSON, TJSONObject receiptJSON) throws Exception {
		TJSONObject result = null;
    	try {
    		
			result = _server.GenerateSigCaptureWaiver(_system5Token, invoiceJSON, receiptJSON, _waiverTemplateFileName);
			// When Response is absent, the result is returned without reading Info, and the
			// completed waiver file name keeps its previous value.
			if (result.has("Response"))  // server returned a response status
			{
				if (result.getString("Response").equalsIgnoreCase("Failed"))  // badness
				{
					throw new Exception("Unable to generate the signature capture waiver: " + result.getString("Reason"));
				}
				else 
				{
					// test to see if result was success
					TJSONObject infoJSON = result.getJSONObject("Info");
					
					// On success, the server's Filename is stored so getCompletedWaiverFileName
					// can return it.
					if (!infoJSON.getString("Result").equalsIgnoreCase("Success"))
					{
						_connected = false;
						// A reason that contains both does not exist and template, in any letter
						// case, is replaced with a message naming the configured template file.
						_errorReason = infoJSON.getString("Result");
						
						// check to see if this was caused by server not being able to find template
						// clean-up the error string if it's about not finding the template
						if (_errorReason.toLowerCase().contains("does not exist") && 
							_errorReason.toLowerCase().contains("template"))
							_errorReason = "Check your Company Settings, the waiver template with the file name "
									+ _waiverTemplateFileName + ", does not exist on the server.";
						
						_system5Token = "";
						
						throw new Exception("Unable to generate the signature capture waiver: " + _errorReason);
					}
					else
						setCompletedWaiverFileName(infoJSON.getString("Filename"));
				}
			}
			
		} catch (Exception e) {
			Log.w(DEBUG_TAG + ".generateSigCaptureWaiver","Error in connecting with app server: " + e.getMessage(), e);
			disconnect();
			throw e;
		}
		return result;		
	}
	
	/**
	 * Rebuilds the connection and proxy on every call, then asks WhoAmI about the current token.
	 * connect is not run again, so the stored token is reused as is, including an empty one left
	 * by an earlier failure.
	 */
	public boolean checkConnection() throws Exception {

    	try {
    	    disconnect();
    	    _connection = getConnection();
			_server = new DSProxy.TServerMethodsWeb(_connection);
			
			String whoAmIResult = _server.WhoAmI(_system5Token);
			_connected = false;
			// Connected only for a non-empty reply other than Not Connected in any letter case; a
			// null reply, an empty reply or not connected all leave it false.
			if (whoAmIResult != null && whoAmIResult.length() > 0) {
				if (whoAmIResult.compareToIgnoreCase("Not Connected") != 0) {
					_connected = true;
				}
			}
		} catch (Exception e) {
			Log.w(DEBUG_TAG + ".checkConnection","Error in connecting with app server: " + e.getMessage(), e);
			disconnect();
			throw e;
		}
		
		return _connected;
	}

	/**
	 * Reports the last known state without contacting the server.
	 */
	public boolean returnConnectedStatus() {
		return _connected;
	}
	
	/**
	 * Builds a new connection from the stored host and port, using fixed REST credentials that are
	 * separate from the login sent in connect.
	 */
	private DSRESTConnection getConnection() {
		DSRESTConnection connection = new DSRESTConnection();

		connection.setHost(_hostIPAddress);
		connection.setPort(_portNumber);
		connection.setUserName("YOUR_DS_USERNAME");
		connection.setPassword("YOUR_DS_PASSWORD");
		
		return connection;
	}
	
	/**
	 * Tries the hardware serial first, then the telephony device id, then a random UUID; the UUID
	 * is different on every call, which is why connect keeps the result in _uniqueId.
	 */
	private String getUniqueTabletIdentifier(Context context) {
		String uniqueId = Build.SERIAL;
		if (uniqueId.length() == 0 || uniqueId.equalsIgnoreCase("unknown")) {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			uniqueId = tm.getDeviceId();
	
			// An empty device id, or one equal to either of these two fixed strings, falls through
			// to a random UUID.
			if (uniqueId.length() == 0 || uniqueId.equals("000000000000000") || uniqueId.equals("***************")) {
				uniqueId = UUID.randomUUID().toString();	
			}
		}

		return uniqueId;
	}
	
	public int getDepartment() {
		return _system5Department;
	}

	// Get the terminal ID for the connection
	public int getTerminalId() {
		return _system5TerminalId;
	}
	
	// Get the login name for the connection
	public String getLogin() {
		return _system5Login;
	}
	
	// Get the department profile for the connected tablet and department
	public Department getDepartmentInfo() {
		return _department;
	}

	// Get the Company profile for the connected tablet and department
	public Company getCompanyInfo() {
		return _company;
	}
	
	// Get the unique identifier for hardware
	public String getUniqueMachineId() {
		return _uniqueId;
	}

	// Get the friendly name for the device / tablet
	public String getFriendlyName()
	{
		return _friendlyName;
	}
	
	// Get the System 5 Serial Number
	public String getS5SerialNumber()
	{
		return _system5LicenseNumber;
	}
	
	public String getPassword()
	{
		return _system5Password;
	}
	
	public String getServerAddress()
	{
		return _hostIPAddress;
	}
	
	public int getPortNumber()
	{
		return _portNumber;
	}
	
	public String getS5DSN()
	{
		return _system5DSN;
	}
	
	// Error message returned from a server call
	public String getErrorReason() {
		return _errorReason;
	}

	// Clear the error message
	public void clearErrorReason() {
		_errorReason = "";
	}

	// Flag if an error occurred during processing
	public boolean getErroredOut() {
		return _erroredOut;
	}

	// Clear the error errored out flag
	public void clearErroredOut() {
		_erroredOut = false;
	}

	// Set the error errored out flag
	public void setErroredOut() {
		_erroredOut = true;
	}

	// Get / set the System5 application authorization token
	public String getSystem5Token() {
		return _system5Token;
	}
	/**
	 * Stored exactly as given, without the single quotes that connect adds.
	 */
	public void setSystem5Token(String system5Token) {
		_system5Token = system5Token;
	}
	
	// Get the assigned user and default user ids
	public int getUserId() {
		return _userId;
	}
	public int getDefaultUserId() {
		return _defaultUserId;
	}
	public void setDefaultUserId(int userId) {
		_defaultUserId = userId;
	}
	// Fixed-size array of JSON objects
	public void setJSONObject(TJSONObject jsonObject, int position) {
		// position must be 0, 1 or 2, matching the length of the array built in the constructor;
		// any other value throws ArrayIndexOutOfBoundsException.
		_jsonObjects[position] = jsonObject;
	}

	public TJSONObject getJSONObject(int position) {
		// Returns null for a slot that has never been set.
		return _jsonObjects[position];
	}
	
	// Setter/getter for androidlink
	public void setAndroidLink(String androidLink) {
		_androidLink = androidLink;
	}
	
	public String getAndroidLink() {
		return _androidLink;
	}
	
	// Setter/getter for workstepId
	public void setWorkstepId(String workstepId) {
		_workstepId = workstepId;
	}
	
	public String getWorkstepId() {
		return _workstepId;
	}
	
	// Setter/getter for waiver template file name
	public void setWaiverTemplateFileName(String waiverTemplateFileName) {
		_waiverTemplateFileName = waiverTemplateFileName;
	}
	
	public String getWaiverTemplateFileName() {
		return _waiverTemplateFileName;
	}
	
	// Setter/getter for completed waiver file name
	public void setCompletedWaiverFileName(String completedWaiverFileName) {
		_completedWaiverFileName = completedWaiverFileName;
	}
	
	public String getCompletedWaiverFileName() {
		return _completedWaiverFileName;
	}
	
	// Setter/getter for Commission type
	public void setCommissingSetting(String commissionSetting)
	{
		// A non-empty value is kept, and an empty one becomes NoCommission converted through
		// CommissionType.toInteger; the argument must not be null, since length() is called on it.
		if (commissionSetting.length() >= 1)
			_commissionSetting = commissionSetting;
		else
			_commissionSetting = CommissionType.toInteger(CommissionType.NoCommission);
	}
	
	public String getCommissingType()
	{
		return _commissionSetting;
	}

	// Setter/getter for InventoryItem object
	public void setInventoryItem(InventoryItem inventoryItem) {
		_inventoryItem = inventoryItem;
	}
	
	public InventoryItem getInventoryItem() {
		return _inventoryItem;
	}
}

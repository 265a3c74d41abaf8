/*
 * Typed access to the app's default SharedPreferences for point-of-sale settings. Each setting has
 * a key constant, a getter that supplies a default when the key is absent, and a saver that writes
 * through one shared editor and commits at once. Several getters convert stored text, turning
 * empty strings into zero or a fallback, and the friendly-name getters map a stored value to its
 * display label through paired string-array resources. The invoice, waiver and Z-tape counters are
 * the one stateful path: a padded getter computes the padding from the location and device
 * prefixes and records it in a static field, and the matching save method uses that field as its
 * wrap-around limit.
 */
package com.seltedex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.seltedex.business.GUID;
import com.seltedex.business.WMoney;
import com.seltedex.enums.BarCodeScanners;
import com.seltedex.enums.CommissionType;
import com.seltedex.enums.PaymentProcessors;
import com.seltedex.loader.SynchOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Instances share no state apart from the static padding length. Each instance holds its own
 * handle on the same default preference file, so a value written through one instance is read by
 * another.
 */
public class AppPreferences {

	/**
	 * Backing store read by every getter; it is obtained once in the constructor.
	 */
	private SharedPreferences appSharedPrefs;
	/**
	 * Single editor reused by every saver. Each saver puts one value and calls commit(), which
	 * writes synchronously before returning, so a getter called right after a saver sees the new
	 * value.
	 */
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Key strings are the names under which values are stored. Renaming one leaves any value
	 * already saved under the old name unread, and the getter then falls back to its default.
	 */
	public final static String KEY_APP_VERSION = "app_version";
	public final static String KEY_DATASTORE_VERSION = "datastore_version";
	public final static String KEY_DEVICE_SERIAL = "dev_serial";
	public final static String KEY_FRIENDLY_NAME = "friendly_name";
	public final static String KEY_S5_DSN = "s5_dsn";
	public final static String KEY_LICENSE_KEY = "license_key";
	public final static String KEY_SYNC_REQ = "dev_sync_required";
	public final static String KEY_ERROR_LOG = "error_log";

	public final static String KEY_CASH_DROP = "cash_drop";
	public final static String KEY_ENABLE_CASH_DROP = "enable_cash_drop";
	public final static String KEY_DEFAULT_COUNTRY = "default_country";
	public final static String KEY_DATE_FORMAT = "date_display";
	public final static String KEY_NAME_FORMAT = "cust_display";
	public final static String KEY_POS_LAYOUT = "pos_display";
	public final static String KEY_OPENING_TIME = "opening_time";
	public final static String KEY_CLOSING_TIME = "closing_time";
	public final static String KEY_TIME_FORMAT = "time_display";
	public final static String KEY_LOGIN_ENABLE = "login_enable";
	public final static String KEY_ENABLE_ALARMS = "alarms_enabled";
	public final static String KEY_NEED_CHECKLIST_ALARM = "checklist_alarm";
	public final static String KEY_NEED_INVENTORYCOUNT_ALARM = "inventorycount_alarm";

	public final static String KEY_PRICE_LEVEL = "default_price_level";
	public final static String KEY_SIMPLE_INV_SEARCH = "simpleinventory_search";
	public final static String KEY_SIMPLE_CUS_SEARCH = "simplecustomer_search";

	public final static String KEY_OVERSELL_WARNING = "enable_oversell_warning";
	public final static String KEY_INVOICE_ENABLE_COMMISSION = "enable_commission";
	public final static String KEY_INVOICE_COMMISSION = "commission_options";
	public final static String KEY_INVOICE_FREEFORM_SURVEY = "enable_freeform_survey";
	public final static String KEY_INVOICE_LIVE_QUANTITY = "enable_live_quantity";

	public final static String KEY_DEVICE_TERMINAL = "device_terminal";
	public final static String KEY_LOCATION_TAXAREA = "location_taxarea";
	public final static String KEY_COMPANY_NAME = "company_name";
	public final static String KEY_COMPANY_ADDR = "company_addr";
	public final static String KEY_COMPANY_CITY = "company_city";
	public final static String KEY_COMPANY_ZIP = "company_zip";
	public final static String KEY_COMPANY_STATE = "company_state";
	public final static String KEY_COMPANY_PHONE = "company_phone";
	public final static String KEY_COMPANY_FAX = "company_fax";
	public final static String KEY_COMPANY_EMAIL = "company_email";
	public final static String KEY_COMPANY_DEPT = "location_dept";
	public final static String KEY_LOCATION_CLERKID = "location_clerk";
	public final static String KEY_SERVER_PRICE_LEVEL = "server_price_level";
	
	public final static String KEY_USE_LIABILITY_WAIVERS = "use_liability_waivers";
	public final static String KEY_WAIVER_NUM = "waiver_number";
	public final static String KEY_ZTAPE_NUM = "ztape_number";
	public final static String KEY_LAST_ZREPORT = "zreport_time";
	public final static String KEY_DEFAULT_WAIVER_FORM = "default_waiver_name";
	public final static String KEY_LOC_PREFIX = "location_prefix";
	public final static String KEY_DEV_PREFIX = "device_prefix";
	public final static String KEY_RECEIPT_DESC = "print_invoice_desc";
	public final static String KEY_RECEIPT_DESC_WRAP = "print_invoice_desc_wrap";
	public final static String KEY_RECEIPT_LINE_COMMENT = "print_line_comment";
	public final static String KEY_RECEIPT_COMMENT = "print_invoice_comment";
	public final static String KEY_RECEIPT_LONG = "print_long_invoice";
	public final static String KEY_RECEIPT_FOOTER_1 = "receipt_footer_1";
	public final static String KEY_RECEIPT_FOOTER_2 = "receipt_footer_2";
	public final static String KEY_RECEIPT_FOOTER_3 = "receipt_footer_3";
	public final static String KEY_RECEIPT_FOOTER_4 = "receipt_footer_4";
	public final static String KEY_ADMIN_EMAIL = "admin_email";
	public final static String KEY_INV_NUM = "invoice_number";
	public final static String KEY_TRAN_NUM_PAD = "transaction_number_padding";
	public final static String KEY_RECEIPT_COPIES = "receipt_copies";
	public final static String KEY_DEFAULT_PRINTER = "default_printer";
	public final static String KEY_BARCODE_SCANNER = "barcode_scanners";
	public final static String KEY_BARCODE_ENABLE = "barcodescanner_enable";
	public final static String KEY_PRINTING_TRANS_REPRINT = "printing_transaction_reprint";
	public final static String KEY_RECEIPT_OPTIONS = "receipt_option_dialog";
	public final static String KEY_STORED_LOGO = "print_stored_logo";

	public final static String KEY_SERVER_IP = "server_ip_address";
	public final static String KEY_SERVER_PORT = "server_port_num";
	public final static String KEY_SERVER_IP_2 = "server_ip_address_2";
	public final static String KEY_SERVER_PORT_2 = "server_port_num_2";
	public final static String KEY_SERVER_USER = "server_username";
	public final static String KEY_SERVER_PSWD = "server_password";
	public final static String KEY_BLUETOOTH_IDSCANNER_NAME = "idscanner_name";
	public final static String KEY_SERVER_UPLOAD_HELD = "server_upload_held";
	public final static String KEY_SERVER_SYNC_PERTRANSACTION = "server_sync_per_transaction";

	public final static String KEY_BLUETOOTH_PRINTER_NAME = "printer_name";

	
	public final static String KEY_PAYMENTPROCESSING_ENABLED = "paymentprocessing_enabled";
	public final static String KEY_PAYMENTPROCESSING_PROCESSOR = "paymentprocessing_processor";
	public final static String KEY_PAYMENTPROCESSING_MERCHANTID = "paymentprocessing_merchant";
	public final static String KEY_PAYMENTPROCESSING_DEVICENAME = "paymentprocessing_devicename";
	public final static String KEY_PAYMENTPROCESSING_COMPORT = "paymentprocessing_comport";
	public final static String KEY_PAYMENTPROCESSING_IPADDRESS = "paymentprocessing_ipaddress";
	public final static String KEY_PAYMENTPROCESSING_IPADDRESS2 = "paymentprocessing_ipaddress2";
	public final static String KEY_PAYMENTPROCESSING_PASSWORD = "paymentprocessing_password";
	public final static String KEY_PAYMENTPROCESSING_TIMEOUT = "paymentprocessing_timeout";

	public final static String KEY_SYNCH_INVENTORY_TYPE = "synch_inventory_type" ;
	public final static String KEY_SYNCH_ACCOUNT_TYPE = "synch_accounts_type" ;
	public final static String KEY_SYNCH_ACCOUNTS = "synch_accounts";
	public final static String KEY_SYNCH_CHUNKLIMIT = "synch_chunk_limit";
	public final static String KEY_SYNCH_CLOSEBATCH = "synch_close_batch";
	
	/**
	 * Twenty zeros. The padded number getters take its first N characters as leading zeros, where
	 * N is the padding returned by getTransactionNumberPadding.
	 */
	public final static String MAX_TRANSACTION_NUM_MASK = "00000000000000000000";
	/**
	 * Static, so every instance and all three counters share it. Only the padded getters set it
	 * and only the save-next methods read it; before any padded getter runs in the process it
	 * holds 0.
	 */
	private static int PAD_TRANSACTION_NUM_LENGTH;

	public AppPreferences(Context context)
	{
		// This is the file that PreferenceManager.setDefaultValues fills in SetPrefDefaults, so
		// the XML defaults and the values written here share one key space.
		appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = appSharedPrefs.edit();
	}

	public void SetPrefDefaults(Context Context)
	{
		// With readAgain true, each XML resource is parsed on every call. setDefaultValues writes
		// only keys that have no stored value, so settings the user has already saved are kept. If
		// two resources declare the same key, the default written first stays.
		PreferenceManager.setDefaultValues(Context, R.xml.general_preferences, true); 
		PreferenceManager.setDefaultValues(Context, R.xml.company_preferences, true); 
		PreferenceManager.setDefaultValues(Context, R.xml.numbering_preferences, true); 
		PreferenceManager.setDefaultValues(Context, R.xml.printing_preferences, true); 
		PreferenceManager.setDefaultValues(Context, R.xml.server_preferences, true); 
		PreferenceManager.setDefaultValues(Context, R.xml.bluetooth_preferences, true); 
		PreferenceManager.setDefaultValues(Context, R.xml.paymentprocessing_preferences, true); 
		PreferenceManager.setDefaultValues(Context, R.xml.about_preferences, true);  
	}
	
	public void RegisterListener(SharedPreferences.OnSharedPreferenceChangeListener prefListener)
	{
		// SharedPreferences holds listeners by weak reference, so the caller must keep its own
		// reference or callbacks can stop after garbage collection. The same object must later be
		// passed to UnRegisterListener.
		appSharedPrefs.registerOnSharedPreferenceChangeListener(prefListener);
	}

	public void UnRegisterListener(SharedPreferences.OnSharedPreferenceChangeListener prefListener)
	{
		appSharedPrefs.unregisterOnSharedPreferenceChangeListener(prefListener);
	}

	public boolean getCashDropEnabled() {
		return appSharedPrefs.getBoolean(KEY_ENABLE_CASH_DROP, false);
	}
	
	public void saveCashDropEnabled(boolean cashDrop) {
		prefsEditor.putBoolean(KEY_ENABLE_CASH_DROP, cashDrop);
		prefsEditor.commit();
	}
	
	/**
	 * The limit is stored as text. If nothing is saved, the "300.00" default gives WMoney 300.0; a
	 * saved empty string gives 0.0. Any other non-numeric text makes Double.valueOf throw
	 * NumberFormatException.
	 */
	public WMoney getCashDropLimit() {
		String cashDropLimit = appSharedPrefs.getString(KEY_CASH_DROP, "300.00");
		if(cashDropLimit.equals(""))
			cashDropLimit = "0.00";
		return new WMoney(Double.valueOf(cashDropLimit).doubleValue());		
	}
	
	public void saveCashDropLimit(String cashDropLimit) {
		// Empty input is stored as "0.00", so this path never hands getCashDropLimit an empty
		// string. Null input throws on length().
		if(cashDropLimit.length() == 0)
		{
			cashDropLimit = "0.00";
		}
		prefsEditor.putString(KEY_CASH_DROP, cashDropLimit);
		prefsEditor.commit();
	}
	
	public String getDefaultCountry() {
		return appSharedPrefs.getString(KEY_DEFAULT_COUNTRY, "US");
	}
	
	public void saveDefaultCountry(String defaultCountry) {
		prefsEditor.putString(KEY_DEFAULT_COUNTRY, defaultCountry);
		prefsEditor.commit();
	}
	
	public String getDateFormat() {
		// getLastZReportDateAsString passes this pattern to SimpleDateFormat, so a saved value
		// must be a valid pattern or that constructor throws IllegalArgumentException.
		return appSharedPrefs.getString(KEY_DATE_FORMAT, "MM/dd/yyyy");
	}
	
	public void saveDateFormat(String dateFormat) {
		prefsEditor.putString(KEY_DATE_FORMAT, dateFormat);
		prefsEditor.commit();
	}
	
	public String getTimeFormat() {
		return appSharedPrefs.getString(KEY_TIME_FORMAT, "hh:mm aa");
	}
	
	public void saveTimeFormat(String timeFormat) {
		prefsEditor.putString(KEY_TIME_FORMAT, timeFormat);
		prefsEditor.commit();
	}
	
	public String getCustNameFormat() {
		return appSharedPrefs.getString(KEY_NAME_FORMAT, "FullName");
	}
	
	public void saveCustNameFormat(String nameFormat) {
		prefsEditor.putString(KEY_NAME_FORMAT, nameFormat);
		prefsEditor.commit();
	}	
	
	public String getPOSLayout() {
		return appSharedPrefs.getString(KEY_POS_LAYOUT, "Right");
	}
	
	public void savePOSLayout(String layoutFormat) {
		prefsEditor.putString(KEY_POS_LAYOUT, layoutFormat);
		prefsEditor.commit();		
	}

	
	public long getOpeningTime() {
		// Time of day in milliseconds from midnight: the default is 9*60*60*1000 = 32,400,000.
		return appSharedPrefs.getLong(KEY_OPENING_TIME, 9*60*60*1000);	// Default to 9am
	}
	
	public void saveOpeningTime(long timeOpen) {
		prefsEditor.putLong(KEY_OPENING_TIME, timeOpen);
		prefsEditor.commit();
	}

	public boolean getAlarmEnabledPref() {
		return appSharedPrefs.getBoolean(KEY_ENABLE_ALARMS, false);
	}
	
	public void saveAlarmEnabledPref(boolean choice) {
		prefsEditor.putBoolean(KEY_ENABLE_ALARMS, choice);
		prefsEditor.commit();
	}
	
	public boolean getNeedCheckListAlarmPref() {
		return appSharedPrefs.getBoolean(KEY_NEED_CHECKLIST_ALARM, false);
	}
	
	public void saveNeedCheckListAlarmPref(boolean choice) {
		prefsEditor.putBoolean(KEY_NEED_CHECKLIST_ALARM, choice);
		prefsEditor.commit();
	}
	
	public boolean getNeedInventoryCountAlarmPref() {
		return appSharedPrefs.getBoolean(KEY_NEED_INVENTORYCOUNT_ALARM, false);
	}
	
	public void saveNeedNeedInventoryCountAlarmPref(boolean choice) {
		prefsEditor.putBoolean(KEY_NEED_INVENTORYCOUNT_ALARM, choice);
		prefsEditor.commit();
	}
	
	public long getClosingTime() {
		// The default is 17*60*60*1000 = 61,200,000 ms after midnight, in the same unit as the
		// opening time.
		return appSharedPrefs.getLong(KEY_CLOSING_TIME, 17*60*60*1000); // Default to 5pm
	}
	
	public void saveClosingTime(long timeClose) {
		prefsEditor.putLong(KEY_CLOSING_TIME, timeClose);
		prefsEditor.commit();
	}

	public boolean getSimpleInventorySearchEnabled() {		
		return appSharedPrefs.getBoolean(KEY_SIMPLE_INV_SEARCH, false);
	}
	
	public void saveSimpleInventorySearchEnabled(boolean isEnabled) {
		prefsEditor.putBoolean(KEY_SIMPLE_INV_SEARCH, isEnabled);
		prefsEditor.commit();
	}		
	
	public boolean getSimpleCustomerSearchEnabled() {		
		return appSharedPrefs.getBoolean(KEY_SIMPLE_CUS_SEARCH, false);
	}
	
	public void saveSimpleCustomerSearchEnabled(boolean isEnabled) {
		prefsEditor.putBoolean(KEY_SIMPLE_CUS_SEARCH, isEnabled);
		prefsEditor.commit();
	}	
	
	public boolean getLoginScreenEnabled() {
		return appSharedPrefs.getBoolean(KEY_LOGIN_ENABLE, false);
	}
	
	public void setLoginScreenEnabled(boolean isEnabled) {
		prefsEditor.putBoolean(KEY_LOGIN_ENABLE, isEnabled);
		prefsEditor.commit();
	}	

	public String getDefaultPriceLevel() {
		// The level is stored as text; the integer form below parses the same key.
		return appSharedPrefs.getString(KEY_PRICE_LEVEL, "0");
	}

	public int getDefaultPriceLevelAsInteger() {
		// A saved empty or non-numeric level makes parseInt throw NumberFormatException.
		return Integer.parseInt(appSharedPrefs.getString(KEY_PRICE_LEVEL, "0"));
	}
	
	public void saveDefaultPriceLevel(String priceLevel) {
		prefsEditor.putString(KEY_PRICE_LEVEL, priceLevel);
		prefsEditor.commit();
	}
	
	public boolean getOverSellWarningEnabled() {
		return appSharedPrefs.getBoolean(KEY_OVERSELL_WARNING, false);
	}
	
	public void saveOverSellWarningEnabled(boolean enabled) {
		prefsEditor.putBoolean(KEY_OVERSELL_WARNING, enabled);
		prefsEditor.commit();
	}	
	
	public boolean getCommissionEnabledPref() {
		return appSharedPrefs.getBoolean(KEY_INVOICE_ENABLE_COMMISSION, false);
	}
	
	public void setCommissionEnabledPref(boolean enabledCommission) {
		prefsEditor.putBoolean(KEY_INVOICE_ENABLE_COMMISSION, enabledCommission);
		prefsEditor.commit();
	}
	
	public String getCommissionOption() {
		// Returns the string form of a CommissionType; when nothing is saved it returns the string
		// form of NoCommission.
		return appSharedPrefs.getString(KEY_INVOICE_COMMISSION, CommissionType.toString(CommissionType.NoCommission));
	}	
	
	public void saveCommissionOption(int commissionOption) {
		// The integer code is converted through CommissionType.fromInteger and stored as that
		// type's string form, so getCommissionOption and the friendly-name lookup compare against
		// the same text.
		CommissionType commissionType = CommissionType.fromInteger(commissionOption);
		prefsEditor.putString(KEY_INVOICE_COMMISSION, CommissionType.toString(commissionType));
		prefsEditor.commit();
	}	
	
	/**
	 * Builds a map from each entry value to the display label at the same index, then looks up the
	 * stored option. The two arrays must line up by index, and the value array must be at least as
	 * long as the label array. A stored value that is not among the entry values yields null, and
	 * the map is rebuilt on every call.
	 */
	public String getCommissionOptionFriendlyName(Context context) {
		Map<String, String> keyMap = new HashMap<String,String>();
		String[] keyNames = context.getResources().getStringArray(
				R.array.entryvalues_commission);
		String[] friendlyNames = context.getResources().getStringArray(R.array.entries_commission);
        for (int i = 0; i < friendlyNames.length; i++) {
            keyMap.put(keyNames[i], friendlyNames[i]);
        }
		return keyMap.get(appSharedPrefs.getString(KEY_INVOICE_COMMISSION, CommissionType.toString(CommissionType.NoCommission)));
	}		
	
	public void saveCommissionOptionFriendlyName(String commissionOption) {		
		// Stores the string as given, with no conversion, under the key saveCommissionOption uses.
		// It must already be one of the entry values for the friendly-name lookup to find it.
		prefsEditor.putString(KEY_INVOICE_COMMISSION, commissionOption);
		prefsEditor.commit();
	}
	
	public boolean getFreeFormSurveyEnabledPref() {
		return appSharedPrefs.getBoolean(KEY_INVOICE_FREEFORM_SURVEY, false);
	}
	
	public void setFreeFormSurveyEnabledPref(boolean enabledFreeFormSurvey) {
		prefsEditor.putBoolean(KEY_INVOICE_FREEFORM_SURVEY, enabledFreeFormSurvey);
		prefsEditor.commit();
	}	
	
	public boolean getEnabledLiveQuantity() {
		return appSharedPrefs.getBoolean(KEY_INVOICE_LIVE_QUANTITY, false);
	}
	
	public void setEnabledLiveQuantity(boolean enabledLiveQuantity) {
		prefsEditor.putBoolean(KEY_INVOICE_LIVE_QUANTITY, enabledLiveQuantity);
		prefsEditor.commit();
	}	
	
	public String getCompanyName() {
		return appSharedPrefs.getString(KEY_COMPANY_NAME, "");
	}
	
	public void saveCompanyName(String companyName) {
		prefsEditor.putString(KEY_COMPANY_NAME, companyName);
		prefsEditor.commit();
	}	
	
	public String getCompanyAddr() {
		return appSharedPrefs.getString(KEY_COMPANY_ADDR, "");
	}
	
	public void saveCompanyAddr(String companyAddr) {
		prefsEditor.putString(KEY_COMPANY_ADDR, companyAddr);
		prefsEditor.commit();
	}	
	
	public String getCompanyCity() {
		return appSharedPrefs.getString(KEY_COMPANY_CITY, "");
	}
	
	public void saveCompanyCity(String companyCity) {
		prefsEditor.putString(KEY_COMPANY_CITY, companyCity);
		prefsEditor.commit();
	}	
	
	public String getCompanyZip() {
		return appSharedPrefs.getString(KEY_COMPANY_ZIP, "");
	}
	
	public void saveCompanyZip(String companyZip) {
		prefsEditor.putString(KEY_COMPANY_ZIP, companyZip);
		prefsEditor.commit();
	}	
	
	public String getCompanyState() {
		return appSharedPrefs.getString(KEY_COMPANY_STATE, "");
	}
	
	public void saveCompanyState(String companyState) {
		prefsEditor.putString(KEY_COMPANY_STATE, companyState);
		prefsEditor.commit();
	}	
	
	public String getCompanyPhone() {
		return appSharedPrefs.getString(KEY_COMPANY_PHONE, "");
	}
	
	public void saveCompanyPhone(String companyPhone) {
		prefsEditor.putString(KEY_COMPANY_PHONE, companyPhone);
		prefsEditor.commit();
	}	
	
	public String getCompanyFax() {
		return appSharedPrefs.getString(KEY_COMPANY_FAX, "");
	}
	
	public void saveCompanyFax(String companyFax) {
		prefsEditor.putString(KEY_COMPANY_FAX, companyFax);
		prefsEditor.commit();
	}	
	
	public String getCompanyEmail() {
		return appSharedPrefs.getString(KEY_COMPANY_EMAIL, "");
	}
	
	public void saveCompanyEmail(String companyEmail) {
		prefsEditor.putString(KEY_COMPANY_EMAIL, companyEmail);
		prefsEditor.commit();
	}		
	
	public String getCompanyDept() {
		return appSharedPrefs.getString(KEY_COMPANY_DEPT, "");
	}
	
	public void saveCompanyDept(String companyDept) {
		prefsEditor.putString(KEY_COMPANY_DEPT, companyDept);
		prefsEditor.commit();
	}		
	
	public String getDeviceTerminal() {
		return appSharedPrefs.getString(KEY_DEVICE_TERMINAL, "");
	}
	
	public void saveDeviceTerminal(String deviceTerminal) {
		prefsEditor.putString(KEY_DEVICE_TERMINAL, deviceTerminal);
		prefsEditor.commit();
	}	
	
	public String getDefaultClerkIdAsString() {
		// An absent key reads as "0", and a saved empty string is also turned into "0", so the
		// integer and GUID forms below never parse empty text. Other non-numeric text still
		// reaches parseInt and throws.
		String selectedClerk = "0";
		selectedClerk = appSharedPrefs.getString(KEY_LOCATION_CLERKID, "0");
		if (appSharedPrefs.getString(KEY_LOCATION_CLERKID, "0").length() == 0)
			selectedClerk = "0";
		return selectedClerk;
	}

	public int getDefaultClerkIdAsInteger() {
		return Integer.parseInt(getDefaultClerkIdAsString());
	}
	
	public GUID getDefaultClerkIdAsGUID() {
		// With no clerk saved, this is new GUID(0).
		return new GUID(getDefaultClerkIdAsInteger());
	}	
	
	public void saveDefaultClerkId(String defaultClerkId) {
		prefsEditor.putString(KEY_LOCATION_CLERKID, defaultClerkId);
		prefsEditor.commit();		
	}

	public boolean getUseLiabilityWaiverPref() {
		return appSharedPrefs.getBoolean(KEY_USE_LIABILITY_WAIVERS, false);
	}
	
	public void saveUseLiabilityWaiverPref(boolean use) {
		prefsEditor.putBoolean(KEY_USE_LIABILITY_WAIVERS, use);
		prefsEditor.commit();
	}	
	
	public String getDefaultWaiverFormName() {
		return appSharedPrefs.getString(KEY_DEFAULT_WAIVER_FORM, "");
	}
	
	public void saveDefaultWaiverFormName(String waiverName) {
		prefsEditor.putString(KEY_DEFAULT_WAIVER_FORM, waiverName);
		prefsEditor.commit();
	}	

	public String getTaxArea() {
		return appSharedPrefs.getString(KEY_LOCATION_TAXAREA, "");
	}
	
	public void saveTaxArea(String taxArea) {
		prefsEditor.putString(KEY_LOCATION_TAXAREA, taxArea);
		prefsEditor.commit();
	}	
	
	public String getLocationPrefix() {
		return appSharedPrefs.getString(KEY_LOC_PREFIX, "");
	}
	
	public void saveLocationPrefix(String locationPrefix) {
		prefsEditor.putString(KEY_LOC_PREFIX, locationPrefix);
		prefsEditor.commit();
	}

	public String getDevicePrefix() {
		return appSharedPrefs.getString(KEY_DEV_PREFIX, "");
	}
	
	public void saveDevicePrefix(String devPrefix) {
		prefsEditor.putString(KEY_DEV_PREFIX, devPrefix);
		prefsEditor.commit();
	}
	
	public int getTransactionNumberPadding() {
		// The location and device prefixes come before the padded number, so their combined length
		// counts against the 20-character total.
		String transactionPrefix = getLocationPrefix()+getDevicePrefix();
		String transactionNumberPadding = appSharedPrefs.getString(KEY_TRAN_NUM_PAD, "6");
		// Padding below 6 falls back to 6; larger padding is capped so prefixes plus number fit in 20 digits
		if(transactionNumberPadding.length() != 0 && Integer.valueOf(transactionNumberPadding) >= 6)
		{
			// Worked example: a location prefix "01" and device prefix "A" give a prefix length of
			// 3. A stored "18" passes the 6 check, and 18 + 3 = 21 > 20, so the padding becomes 20
			// − 3 = 17. A prefix longer than 20 gives 0. Non-numeric stored text makes
			// Integer.valueOf throw NumberFormatException.
			if(Integer.valueOf(transactionNumberPadding) + transactionPrefix.length() > 20)
			{
				if(20 - transactionPrefix.length() < 0)
					transactionNumberPadding = "0";
				else
					transactionNumberPadding = String.valueOf(20 - transactionPrefix.length());
			}
		}
		else
			transactionNumberPadding = "6";
		return Integer.valueOf(transactionNumberPadding);
	}

	public void saveInvoiceNumberPadding(String invoiceNumPad) {
		// Despite the name, this padding applies to all three counters, because each padded getter
		// reads it through getTransactionNumberPadding.
		prefsEditor.putString(KEY_TRAN_NUM_PAD, invoiceNumPad);
		prefsEditor.commit();
	}
	
	/**
	 * Puts N zeros in front and keeps the last N characters. With N = 6 and a stored "42",
	 * "000000" + "42" = "00000042", whose last 6 characters are "000042". A stored number longer
	 * than N loses its leading digits, so "1234567" gives "234567". With nothing stored the result
	 * is N zeros.
	 */
	public String getNextInvoiceNumberPadded() {
		// Must run before saveNextInvoiceNumber in the same process, because that method reads
		// this value as its wrap limit.
		PAD_TRANSACTION_NUM_LENGTH = getTransactionNumberPadding();
		// N is at most 20, the mask length, so this substring stays in range.
		StringBuilder nextInvNum = new StringBuilder(AppPreferences.MAX_TRANSACTION_NUM_MASK.substring(0,PAD_TRANSACTION_NUM_LENGTH));
        nextInvNum.append(appSharedPrefs.getString(KEY_INV_NUM, ""));
        // The builder holds N zeros plus the stored digits, so its length is at least N and the
        // start index is never negative.
        return nextInvNum.substring(nextInvNum.length()-PAD_TRANSACTION_NUM_LENGTH,nextInvNum.length());
	}	
	
	public String getNextInvoiceNumber() {
        return appSharedPrefs.getString(KEY_INV_NUM, "");
	}

	/**
	 * Increments the stored counter and wraps at 10^N − 1, where N is the padding last cached by a
	 * padded getter. With N = 6 the limit is 999,999: a stored 999998 becomes 999999, meets the
	 * limit and is stored as 1. If N is still 0, the limit is 0 and every call stores 1. An empty
	 * or non-numeric stored value makes parseInt throw.
	 */
	public void saveNextInvoiceNumber(){
        int nextNum =  (Integer.parseInt(getNextInvoiceNumber()) +1);        
        // Math.pow returns a double, so nextNum is widened to double for this comparison.
        if(nextNum >= Math.pow(10,PAD_TRANSACTION_NUM_LENGTH)-1)
        	nextNum = 1;
        prefsEditor.putString(KEY_INV_NUM, String.valueOf(nextNum));
        prefsEditor.commit();
	}	
	
	/**
	 * Applies the same zero padding as the invoice getter to the waiver counter. It overwrites the
	 * same static N, so a later save of any counter uses the padding from whichever padded getter
	 * ran last.
	 */
	public String getNextWaiverNumberPadded() {
		PAD_TRANSACTION_NUM_LENGTH = getTransactionNumberPadding();
		StringBuilder nextWaiverNum = new StringBuilder(AppPreferences.MAX_TRANSACTION_NUM_MASK.substring(0,PAD_TRANSACTION_NUM_LENGTH));
        nextWaiverNum.append(appSharedPrefs.getString(KEY_WAIVER_NUM, ""));
        return nextWaiverNum.substring(nextWaiverNum.length()-PAD_TRANSACTION_NUM_LENGTH,nextWaiverNum.length());
	}	
	
	public String getNextWaiverNumber() {
        return appSharedPrefs.getString(KEY_WAIVER_NUM, "");
	}

	/**
	 * Increments and wraps the waiver counter in the same way as saveNextInvoiceNumber, using the
	 * shared cached N.
	 */
	public void saveNextWaiverNumber(){
        int nextNum =  (Integer.parseInt(getNextWaiverNumber()) + 1);        
        if(nextNum >= Math.pow(10,PAD_TRANSACTION_NUM_LENGTH)-1)
        	nextNum = 1;        
        prefsEditor.putString(KEY_WAIVER_NUM, String.valueOf(nextNum));
        prefsEditor.commit();
	}		
	
	/**
	 * Applies the same zero padding to the Z-tape counter and refreshes the shared cached N.
	 */
	public String getNextZTapeNumberPadded() {
		PAD_TRANSACTION_NUM_LENGTH = getTransactionNumberPadding();
		StringBuilder nextZTapeNum = new StringBuilder(AppPreferences.MAX_TRANSACTION_NUM_MASK.substring(0,PAD_TRANSACTION_NUM_LENGTH));
        nextZTapeNum.append(appSharedPrefs.getString(KEY_ZTAPE_NUM, ""));
        return nextZTapeNum.substring(nextZTapeNum.length()-PAD_TRANSACTION_NUM_LENGTH,nextZTapeNum.length());
	}	
	
	public String getNextZTapeNumber() {
        return appSharedPrefs.getString(KEY_ZTAPE_NUM, "");
	}

	/**
	 * Increments and wraps the Z-tape counter in the same way as the other two counters.
	 */
	public void saveNextZTapeNumber(){
        int nextNum =  (Integer.parseInt(getNextZTapeNumber()) + 1);        
        if(nextNum >= Math.pow(10,PAD_TRANSACTION_NUM_LENGTH)-1)
        	nextNum = 1;        
        prefsEditor.putString(KEY_ZTAPE_NUM, String.valueOf(nextNum));
        prefsEditor.commit();
	}
	
	public void saveReceiptCopies(String receiptCopies) {
		prefsEditor.putString(KEY_RECEIPT_COPIES, receiptCopies);
		prefsEditor.commit();
	}	

	/**
	 * An absent key reads as "1". A saved empty string means 0 copies, and any other text is
	 * parsed, so non-numeric text throws NumberFormatException.
	 */
	public int getReceiptCopies() {
		int numCopies = 1;
		String selectedCopies = appSharedPrefs.getString(KEY_RECEIPT_COPIES, "1");
		if(selectedCopies.length() == 0)
			numCopies = 0;
		else
		{
			selectedCopies = appSharedPrefs.getString(KEY_RECEIPT_COPIES, "1");
			numCopies = Integer.valueOf(selectedCopies);
		}
		return numCopies;
	}	
	
	public String getAdminEmail() {
      return appSharedPrefs.getString(KEY_ADMIN_EMAIL, "");
	}
	
	public void saveAdminEmail(String adminEmail) {
		prefsEditor.putString(KEY_ADMIN_EMAIL, adminEmail);
		prefsEditor.commit();
	}	
	
	public String getDefaultPrinter() {
      return appSharedPrefs.getString(KEY_DEFAULT_PRINTER, "PRINTER_PREVIEW");
	}
	
	/**
	 * Uses the same index-paired lookup as the commission friendly name, over the default-printer
	 * arrays; it returns null when the stored printer is not among the entry values.
	 */
	public String getDefaultPrinterFriendlyName(Context context) {
		Map<String, String> keyMap = new HashMap<String,String>();
		String[] keyNames = context.getResources().getStringArray(
				R.array.entryvalues_default_printer);
		String[] friendlyNames = context.getResources().getStringArray(R.array.entries_default_printer);
        for (int i = 0; i < friendlyNames.length; i++) {
            keyMap.put(keyNames[i], friendlyNames[i]);
        }
		return keyMap.get(appSharedPrefs.getString(KEY_DEFAULT_PRINTER, "PRINTER_PREVIEW"));
	}	
	
	public void saveDefaultPrinter(String defaultPrinter) {
		prefsEditor.putString(KEY_DEFAULT_PRINTER, defaultPrinter);
		prefsEditor.commit();
	}		
	
	public long getLastZReportDate() {
		// Milliseconds since the epoch; 0 when no Z report has been saved.
		return appSharedPrefs.getLong(KEY_LAST_ZREPORT, 0);
	}

	/**
	 * Formats with the user's date pattern, in the default locale and time zone. With nothing
	 * saved it formats the epoch instant itself.
	 */
	public String getLastZReportDateAsString() {
		Date rawDate = new Date(appSharedPrefs.getLong(KEY_LAST_ZREPORT, 0));
		SimpleDateFormat sdfLastZReportDate = new SimpleDateFormat(getDateFormat(), Locale.getDefault());
		return sdfLastZReportDate.format(rawDate);
	}
		
	public void saveLastZReportDate(long lastZReportDate) {
		prefsEditor.putLong(KEY_LAST_ZREPORT, lastZReportDate);
		prefsEditor.commit();
	}

	public boolean getInvoiceLineCommentPref() {
		return appSharedPrefs.getBoolean(KEY_RECEIPT_LINE_COMMENT, false);
	}
	
	public void saveInvoiceLineCommentPref(boolean choice) {
		prefsEditor.putBoolean(KEY_RECEIPT_LINE_COMMENT, choice);
		prefsEditor.commit();
	}

	public boolean getLongInvoiceFormPref() {
		// Defaults to true when unset, as do the description and description-wrap settings below.
		return appSharedPrefs.getBoolean(KEY_RECEIPT_LONG, true);
	}
	
	public void saveLongInvoiceFormPref(boolean choice) {
		prefsEditor.putBoolean(KEY_RECEIPT_LONG, choice);
		prefsEditor.commit();
	}

	public boolean getInvoiceCommentPref() {
		return appSharedPrefs.getBoolean(KEY_RECEIPT_COMMENT, false);
	}
	
	public void saveInvoiceCommentPref(boolean choice) {
		prefsEditor.putBoolean(KEY_RECEIPT_COMMENT, choice);
		prefsEditor.commit();
	}	
	
	public boolean getInvoiceDescPref() {
		return appSharedPrefs.getBoolean(KEY_RECEIPT_DESC, true);
	}
	
	public void saveInvoiceDescPref(boolean choice) {
		prefsEditor.putBoolean(KEY_RECEIPT_DESC, choice);
		prefsEditor.commit();
	}	
	
	public boolean getInvoiceDescWrapPref() {
		return appSharedPrefs.getBoolean(KEY_RECEIPT_DESC_WRAP, true);
	}
	
	public void saveInvoiceDescWrapPref(boolean choice) {
		prefsEditor.putBoolean(KEY_RECEIPT_DESC_WRAP, choice);
		prefsEditor.commit();
	}	
	
	public boolean getPrinterStoredLogo() {
		return appSharedPrefs.getBoolean(KEY_STORED_LOGO, false);
	}
	
	public void savePrinterStoredLogo(boolean choice) {
		prefsEditor.putBoolean(KEY_STORED_LOGO, choice);
		prefsEditor.commit();
	}			
	
	public String getReceiptFooterLine1() {
		return appSharedPrefs.getString(KEY_RECEIPT_FOOTER_1, "").replaceAll("\\n", " ").trim(); //Change returns in preference to spaces and trim
	}
	
	public void saveReceiptFooterLine1(String printLine) {
		prefsEditor.putString(KEY_RECEIPT_FOOTER_1, printLine);
		prefsEditor.commit();		
	}

	public String getReceiptFooterLine2() {
		return appSharedPrefs.getString(KEY_RECEIPT_FOOTER_2, "").replaceAll("\\n", " ").trim();
	}

	public void saveReceiptFooterLine2(String printLine) {
		prefsEditor.putString(KEY_RECEIPT_FOOTER_2, printLine);
		prefsEditor.commit();		
	}

	public String getReceiptFooterLine3() {
		return appSharedPrefs.getString(KEY_RECEIPT_FOOTER_3, "").replaceAll("\\n", " ").trim();
	}

	public void saveReceiptFooterLine3(String printLine) {
		prefsEditor.putString(KEY_RECEIPT_FOOTER_3, printLine);
		prefsEditor.commit();		
	}
	
	public String getReceiptFooterLine4() {
		return appSharedPrefs.getString(KEY_RECEIPT_FOOTER_4, "").replaceAll("\\n", " ").trim();
	}

	public void saveReceiptFooterLine4(String printLine) {
		prefsEditor.putString(KEY_RECEIPT_FOOTER_4, printLine);
		prefsEditor.commit();		
	}
	
	public boolean getPrintFromTransactions() {
		return appSharedPrefs.getBoolean(KEY_PRINTING_TRANS_REPRINT, false);
	}
	
	public void savePrintFromTransactions(boolean choice) {
		prefsEditor.putBoolean(KEY_PRINTING_TRANS_REPRINT, choice);
		prefsEditor.commit();		
	}
	
	public boolean getNeedReceiptOptionDialog() {
		return appSharedPrefs.getBoolean(KEY_RECEIPT_OPTIONS, false);
	}
	
	public void saveNeedReceiptOptionDialog(boolean choice) {
		prefsEditor.putBoolean(KEY_RECEIPT_OPTIONS, choice);
		prefsEditor.commit();		
	}
	
	public String getServerIP() {
		// Addresses and ports are stored as separate strings with empty defaults; nothing here
		// parses or checks them.
		return appSharedPrefs.getString(KEY_SERVER_IP, "");
	}
	
	public void saveServerIP(String serverIP) {
		prefsEditor.putString(KEY_SERVER_IP, serverIP);
		prefsEditor.commit();		
	}
	
	public String getServerIP_2() {
		return appSharedPrefs.getString(KEY_SERVER_IP_2, "");
	}
	
	public void saveServerIP_2(String serverIP_2) {
		prefsEditor.putString(KEY_SERVER_IP_2, serverIP_2);
		prefsEditor.commit();		
	}	
	
	public String getServerPort() {
		return appSharedPrefs.getString(KEY_SERVER_PORT, "");
	}
	
	public void saveServerPort(String serverPort) {
		prefsEditor.putString(KEY_SERVER_PORT, serverPort);
		prefsEditor.commit();		
	}	
	
	public String getServerPort_2() {
		return appSharedPrefs.getString(KEY_SERVER_PORT_2, "");
	}
	
	public void saveServerPort_2(String serverPort_2) {
		prefsEditor.putString(KEY_SERVER_PORT_2, serverPort_2);
		prefsEditor.commit();		
	}
	
	public String getServerUsername() {
		return appSharedPrefs.getString(KEY_SERVER_USER, "");
	}
	
	public void saveServerUsername(String serverUser) {
		prefsEditor.putString(KEY_SERVER_USER, serverUser);
		prefsEditor.commit();		
	}
	
	public String getServerPassword() {
		return appSharedPrefs.getString(KEY_SERVER_PSWD, "");
	}
	
	public void saveServerPassword(String serverPassword) {
		prefsEditor.putString(KEY_SERVER_PSWD, serverPassword);
		prefsEditor.commit();		
	}

	public boolean getServerSyncPerTransAction() {
		return appSharedPrefs.getBoolean(KEY_SERVER_SYNC_PERTRANSACTION, false);
	}
	
	public void saveServerSyncPerTransAction(boolean syncPerTransAction) {
		prefsEditor.putBoolean(KEY_SERVER_SYNC_PERTRANSACTION, syncPerTransAction);
		prefsEditor.commit();		
	}	
	
	public boolean getUsePriceLevel() {
		return appSharedPrefs.getBoolean(KEY_SERVER_PRICE_LEVEL, false);
	}
	
	public void saveUsePriceLevel(boolean priceLevel) {
		prefsEditor.putBoolean(KEY_SERVER_PRICE_LEVEL, priceLevel);
		prefsEditor.commit();		
	}	
	
	public boolean getUploadHeldInvoices() {
		return appSharedPrefs.getBoolean(KEY_SERVER_UPLOAD_HELD, false);
	}
	
	public void saveUploadHeldInvoices(boolean uploadHeld) {
		prefsEditor.putBoolean(KEY_SERVER_UPLOAD_HELD, uploadHeld);
		prefsEditor.commit();		
	}	

	public String getBluetoothIDScannerName() {
		return appSharedPrefs.getString(KEY_BLUETOOTH_IDSCANNER_NAME, "");
	}
	
	public void saveBluetoothIDScannerName(String scannerName) {
		prefsEditor.putString(KEY_BLUETOOTH_IDSCANNER_NAME, scannerName);
		prefsEditor.commit();		
	}	
	
	public String getBluetoothPrinterName() {
		return appSharedPrefs.getString(KEY_BLUETOOTH_PRINTER_NAME, "");
	}
	
	public void saveBluetoothPrinterName(String printerName) {
		prefsEditor.putString(KEY_BLUETOOTH_PRINTER_NAME, printerName);
		prefsEditor.commit();		
	}	
	
	public boolean getPaymentProcessingEnabledPref() {
		return appSharedPrefs.getBoolean(KEY_PAYMENTPROCESSING_ENABLED, false);
	}
	
	public void setPaymentProcessingEnabledPref(boolean isPaymentProcessingEnabled) {
		prefsEditor.putBoolean(KEY_PAYMENTPROCESSING_ENABLED, isPaymentProcessingEnabled);
		prefsEditor.commit();
	}
	
	public String getPaymentProcessingProcessor() {
		// Returns the stored processor code; when nothing is saved it returns the string form of
		// PaymentProcessors.NotEnabled.
		return appSharedPrefs.getString(KEY_PAYMENTPROCESSING_PROCESSOR, PaymentProcessors.toString(PaymentProcessors.NotEnabled));
	}	
	
	/**
	 * Uses the same index-paired lookup over the payment-processor arrays; it returns null for a
	 * code that is not in the entry values.
	 */
	public String getPaymentProcessingProcessorFriendlyName(Context context) {
		Map<String, String> keyMap = new HashMap<String,String>();
		String[] keyNames = context.getResources().getStringArray(
				R.array.entryvalues_paymentprocessor);
		String[] friendlyNames = context.getResources().getStringArray(R.array.entries_paymentprocessor);
        for (int i = 0; i < friendlyNames.length; i++) {
            keyMap.put(keyNames[i], friendlyNames[i]);
        }
		return keyMap.get(appSharedPrefs.getString(KEY_PAYMENTPROCESSING_PROCESSOR, PaymentProcessors.toString(PaymentProcessors.NotEnabled)));
	}		
	
	public void savePaymentProcessingProcessorFriendlyName(String processor) {		
		// Stores the processor code as given, under the key the two getters above read.
		prefsEditor.putString(KEY_PAYMENTPROCESSING_PROCESSOR, processor);
		prefsEditor.commit();
	}	
	
	public String getPaymentProcessingMerchantId() {
		return appSharedPrefs.getString(KEY_PAYMENTPROCESSING_MERCHANTID, "");
	}
	
	public void savePaymentProcessingMerchantId(String merchantId) {
		prefsEditor.putString(KEY_PAYMENTPROCESSING_MERCHANTID, merchantId);
		prefsEditor.commit();		
	}	
	
	public String getPaymentProcessingDeviceName() {
		return appSharedPrefs.getString(KEY_PAYMENTPROCESSING_DEVICENAME, "UniMagIIDsi");
	}
	
	public void savePaymentProcessingDeviceName(String deviceName) {
		prefsEditor.putString(KEY_PAYMENTPROCESSING_DEVICENAME, deviceName);
		prefsEditor.commit();		
	}	
		
	public String getPaymentProcessingComPort() {
		return appSharedPrefs.getString(KEY_PAYMENTPROCESSING_COMPORT, "1");
	}
	
	public void savePaymentProcessingComPort(String comPort) {
		prefsEditor.putString(KEY_PAYMENTPROCESSING_COMPORT, comPort);
		prefsEditor.commit();		
	}	
	
	public String getPaymentProcessingIPAddress() {
		return appSharedPrefs.getString(KEY_PAYMENTPROCESSING_IPADDRESS, "");
	}
	
	public void savePaymentProcessingIPAddress(String ipAddress) {
		prefsEditor.putString(KEY_PAYMENTPROCESSING_IPADDRESS, ipAddress);
		prefsEditor.commit();		
	}	
	
	public String getPaymentProcessingIPAddress2() {
		return appSharedPrefs.getString(KEY_PAYMENTPROCESSING_IPADDRESS2, "");
	}
	
	public void savePaymentProcessingIPAddress2(String ipAddress2) {
		prefsEditor.putString(KEY_PAYMENTPROCESSING_IPADDRESS2, ipAddress2);
		prefsEditor.commit();		
	}

	public String getPaymentProcessingPassword() {
		return appSharedPrefs.getString(KEY_PAYMENTPROCESSING_PASSWORD, "");
	}
	
	public void savePaymentProcessingPassword(String password) {
		prefsEditor.putString(KEY_PAYMENTPROCESSING_PASSWORD, password);
		prefsEditor.commit();		
	}	

	public int getPaymentProcessingTimeoutAsInteger() {
		// The default is 10. A saved empty or non-numeric value makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(appSharedPrefs.getString(KEY_PAYMENTPROCESSING_TIMEOUT, "10"));
	}
	
	public String getPaymentProcessingTimeout() {
		return appSharedPrefs.getString(KEY_PAYMENTPROCESSING_TIMEOUT, "10");
	}
	
	public void savePaymentProcessingTimeout(String timeout) {
		prefsEditor.putString(KEY_PAYMENTPROCESSING_TIMEOUT, timeout);
		prefsEditor.commit();		
	}	
	
    public String getVersion(Context context) {
        // If no version has been saved, the app_version string resource is returned.
        return appSharedPrefs.getString(KEY_APP_VERSION, context.getString(R.string.app_version));
    }	
	
	/**
	 * The version is stored as text even though it is saved from an int; an empty value reads as
	 * 0, like an absent one.
	 */
	public int getDatabaseVersion(){
    	String result = appSharedPrefs.getString(KEY_DATASTORE_VERSION, "0");

    	if (appSharedPrefs.getString(KEY_DATASTORE_VERSION, "0").length() == 0)
    		result = "0";

    	return Integer.parseInt(result);
    }
	
	public void saveDatabaseVersion (int databaseVersion)
	{
		// Written as a decimal string so that getDatabaseVersion can read it back with getString.
		prefsEditor.putString(KEY_DATASTORE_VERSION, String.valueOf(databaseVersion));
		prefsEditor.commit();
	}
	
	public String getDeviceSerial(){
        return appSharedPrefs.getString(KEY_DEVICE_SERIAL, "");
    }

	public void saveDeviceSerial (String deviceSerial)
	{
		prefsEditor.putString(KEY_DEVICE_SERIAL, deviceSerial);
		prefsEditor.commit();
	}
	
	public String getLicenseKey(){
        return appSharedPrefs.getString(KEY_LICENSE_KEY, "");
    }

	public void saveLicenseKey (String licenseKey)
	{
		prefsEditor.putString(KEY_LICENSE_KEY, licenseKey);
		prefsEditor.commit();
	}
	
	public String getFriendlyName(){
        return appSharedPrefs.getString(KEY_FRIENDLY_NAME, "");
    }

	public void saveFriendlyName (String friendlyName)
	{
		prefsEditor.putString(KEY_FRIENDLY_NAME, friendlyName);
		prefsEditor.commit();
	}
	
	public String getS5DSN(){
        return appSharedPrefs.getString(KEY_S5_DSN, "");
    }

	public void saveS5DSN (String s5Dsn)
	{
		prefsEditor.putString(KEY_S5_DSN, s5Dsn);
		prefsEditor.commit();
	}
	
	public boolean isLicensed()
	{
		// Checks only that some non-empty key text is stored; the key's content is not examined
		// here.
		return (appSharedPrefs.getString(KEY_LICENSE_KEY, "").length() != 0);
	}

	public boolean isSyncRequired()
	{
		return appSharedPrefs.getBoolean(KEY_SYNC_REQ, false);
	}

	public void saveSyncRequired(boolean choice) {
		prefsEditor.putBoolean(KEY_SYNC_REQ, choice);
		prefsEditor.commit();
	}
	public boolean getErrorLogSetting()
	{
		return appSharedPrefs.getBoolean(KEY_ERROR_LOG, false);

	}
	public void saveErrorLogSetting(boolean choice) {
		prefsEditor.putBoolean(KEY_ERROR_LOG, choice);
		prefsEditor.commit();
	}

	public boolean getBarCodeScanningEnabledPref() {
		return appSharedPrefs.getBoolean(KEY_BARCODE_ENABLE, false);
	}
	
	public void setBarCodeScanningEnabledPref(boolean isBarCodeScanningEnabled) {
		prefsEditor.putBoolean(KEY_BARCODE_ENABLE, isBarCodeScanningEnabled);
		prefsEditor.commit();
	}
	
	public String getBarCodeScanner() {
		// Returns the string form of BarCodeScanners.NotStarted when nothing is saved.
		return appSharedPrefs.getString(KEY_BARCODE_SCANNER, BarCodeScanners.toString(BarCodeScanners.NotStarted));
	}	
	
	/**
	 * Uses the same index-paired lookup over the barcode-scanner arrays; it returns null when the
	 * stored value has no label.
	 */
	public String getBarCodeScannerFriendlyName(Context context) {
		Map<String, String> keyMap = new HashMap<String,String>();
		String[] keyNames = context.getResources().getStringArray(
				R.array.entryvalues_barcodescanners);
		String[] friendlyNames = context.getResources().getStringArray(R.array.entries_barcodescanners);
        for (int i = 0; i < friendlyNames.length; i++) {
            keyMap.put(keyNames[i], friendlyNames[i]);
        }
		return keyMap.get(appSharedPrefs.getString(KEY_BARCODE_SCANNER, BarCodeScanners.toString(BarCodeScanners.NotStarted)));
	}		
	
	public void saveBarCodeScannerFriendlyName(String scanner) {		
		prefsEditor.putString(KEY_BARCODE_SCANNER, scanner);
		prefsEditor.commit();
	}	
	
	public boolean getSynchFullInventoryBoolean() {
		// The check ignores case, so "F" or "f" reads as full and any other code reads as not
		// full. The default is full.
		return (appSharedPrefs.getString(KEY_SYNCH_INVENTORY_TYPE, "F").equalsIgnoreCase("F") ? true : false);
	}
	
	public String getSynchFullInventoryString() {
		return appSharedPrefs.getString(KEY_SYNCH_INVENTORY_TYPE, "F");
	}

	public String getSynchFullInventoryFriendlyString() {
		// Passes the raw stored code to SynchOptions.getSynchType to get its display form.
		return SynchOptions.getSynchType(appSharedPrefs.getString(KEY_SYNCH_INVENTORY_TYPE, "F"));
	}
	
	public void setSynchFullInventory(String synchType) {
		// Input is normalised to exactly "F" or "C": "f" is stored as "F", and any other text,
		// such as "x" or "", is stored as "C".
		if (synchType.equalsIgnoreCase("F"))
		{
			prefsEditor.putString(KEY_SYNCH_INVENTORY_TYPE, "F");
		}
		else
		{
			prefsEditor.putString(KEY_SYNCH_INVENTORY_TYPE, "C");
		}
		
		prefsEditor.commit();
	}
	
	public boolean getSynchFullAccountsBoolean() {
		return (appSharedPrefs.getString(KEY_SYNCH_ACCOUNT_TYPE, "F").equalsIgnoreCase("F") ? true : false);
	}

	public String getSynchFullAccountsString() {
		return appSharedPrefs.getString(KEY_SYNCH_ACCOUNT_TYPE, "F");
	}

	public String getSynchFullAccountsFriendlyString() {
		return SynchOptions.getSynchType(appSharedPrefs.getString(KEY_SYNCH_ACCOUNT_TYPE, "F"));
	}

	public void setSynchFullAccounts(String synchType) {
		// Normalises account sync input in the same way: "F" in either case is stored as "F", and
		// anything else is stored as "C".
		if (synchType.equalsIgnoreCase("F"))
		{
			prefsEditor.putString(KEY_SYNCH_ACCOUNT_TYPE, "F");
		}
		else
		{
			prefsEditor.putString(KEY_SYNCH_ACCOUNT_TYPE, "C");
		}

		prefsEditor.commit();
	}
	
	public boolean getSynchAccounts() {
		// Defaults to true, unlike most boolean settings here, which default to false.
		return appSharedPrefs.getBoolean(KEY_SYNCH_ACCOUNTS, true);
	}

	public void setSynchAccounts(boolean synchAccounts) {
		prefsEditor.putBoolean(KEY_SYNCH_ACCOUNTS, synchAccounts);
		prefsEditor.commit();
	}

	public int getSynchChunkLimitInteger() {

		// The fallback is 25 whenever the stored text cannot be used.
		int returnInt = 25;
		String chunk = appSharedPrefs.getString(KEY_SYNCH_CHUNKLIMIT, String.valueOf(25));
		
		try {
			if (chunk != null)
			{
				// "\\d*" also matches the empty string, whose parseInt throws and is caught;
				// overflow from a digit string past Integer.MAX_VALUE is caught the same way. So
				// "40" gives 40, while "4a" and "" both give 25.
				if (chunk.matches("\\d*"))
					returnInt = Integer.parseInt(chunk);
			}
		}
		catch (Exception ex) {}

		return returnInt;
		
	}
	
	public String getSynchChunkLimitString() {
		String chunk = appSharedPrefs.getString(KEY_SYNCH_CHUNKLIMIT, String.valueOf(25));
		
		try {
		// Keeps any all-digit stored text, including an empty string and digit strings too long
		// for an int. The two forms can therefore differ: "" is returned here as "", while the
		// integer form gives 25.
		if (chunk == null || !chunk.matches("\\d*"))
			chunk = String.valueOf(25);
		}
		catch (Exception ex) {chunk = String.valueOf(25);}

		return chunk;
	}

	public void setSynchChunkLimit(String synchChunk) {
		// Stored without any check; both chunk getters validate the text when they read it.
		prefsEditor.putString(KEY_SYNCH_CHUNKLIMIT, synchChunk);
		prefsEditor.commit();
	}
	
	public boolean getSynchCloseBatchEnabled(){
		return appSharedPrefs.getBoolean(KEY_SYNCH_CLOSEBATCH, false);
	}
	
	public void setSynchCloseBatchEnabled(boolean synchCloseBatch) {
		prefsEditor.putBoolean(KEY_SYNCH_CLOSEBATCH, synchCloseBatch);
		prefsEditor.commit();
	}

}

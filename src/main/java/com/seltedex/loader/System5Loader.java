/*
 * Runs one synchronization pass between the device's content-provider store and the server reached
 * through System5Connector, on the background thread of an AsyncTaskLoader. loadInBackground first
 * reuses or renews the session token kept on the application object. It then either uploads one
 * invoice or runs a fixed sequence of steps chosen by SynchOptions: settings, invoice upload, end
 * of day, full inventory, customers, users, a single-item quantity check, taxes and the waiver
 * process. Progress and errors reach the UI as Handler messages through sendListViewMessage. Each
 * step logs a failure and rethrows it, supplying a readable message when the exception has none.
 * The one catch in loadInBackground turns any failure into an Error message and the connector's
 * errored-out flag, and the connector is returned as the loader result either way.
 */
package com.seltedex.loader;

import android.annotation.SuppressLint;
import android.content.AsyncTaskLoader;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.lanronia.javaandroid.JSONValueType;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.lanronia.javaandroid.TJSONPair;
import com.seltedex.AppPreferences;
import com.seltedex.WindwardApplication;
import com.seltedex.business.Account;
import com.seltedex.business.Accounts;
import com.seltedex.business.BarCode;
import com.seltedex.business.CheckInOutList;
import com.seltedex.business.ChecklistDate;
import com.seltedex.business.ChecklistDates;
import com.seltedex.business.ChecklistItem;
import com.seltedex.business.Company;
import com.seltedex.business.Department;
import com.seltedex.business.Employee;
import com.seltedex.business.Employees;
import com.seltedex.business.FreeForm;
import com.seltedex.business.FreeFormDataEntries;
import com.seltedex.business.FreeFormDataEntry;
import com.seltedex.business.FreeFormHeader;
import com.seltedex.business.FreeFormHeaders;
import com.seltedex.business.GUID;
import com.seltedex.business.Inventory;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.InventoryPrice;
import com.seltedex.business.Invoice;
import com.seltedex.business.InvoiceItem;
import com.seltedex.business.Invoices;
import com.seltedex.business.LayoutItem;
import com.seltedex.business.Log;
import com.seltedex.business.MainCategories;
import com.seltedex.business.MainCategory;
import com.seltedex.business.Payment;
import com.seltedex.business.SubCategories;
import com.seltedex.business.SubCategory;
import com.seltedex.business.Tax;
import com.seltedex.business.TaxFlags;
import com.seltedex.business.Taxes;
import com.seltedex.business.WDecimal;
import com.seltedex.business.WMoney;
import com.seltedex.data.AccountProvider;
import com.seltedex.data.CheckInOutProvider;
import com.seltedex.data.ChecklistProvider;
import com.seltedex.data.EmployeeProvider;
import com.seltedex.data.FreeFormProvider;
import com.seltedex.data.InventoryProvider;
import com.seltedex.data.InvoiceProvider;
import com.seltedex.data.LayoutProvider;
import com.seltedex.data.PaymentProvider;
import com.seltedex.data.TaxProvider;
import com.seltedex.enums.InvoiceStatus;
import com.seltedex.enums.InvoiceTransmissionStatus;
import com.seltedex.enums.LayoutItemStatus;
import com.seltedex.enums.System5LoaderMessages;
import com.seltedex.system5.JSONFunc;
import com.seltedex.system5.System5Connector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The loader result is the same System5Connector it was given. After a run it holds the session
 * token, company and department info, commission setting, an optional single inventory item and an
 * errored-out flag for the caller to read.
 */
public class System5Loader extends AsyncTaskLoader<System5Connector> {
	/**
	 * Prefix for log tags; each method appends its own ".methodName" so that warnings can be
	 * traced to the step that failed.
	 */
	private static final String DEBUG_TAG = "com.seltedex.loader.System5Loader";
	private Context _context;
    private System5Connector _connector;
    /**
     * Passed into each Invoices collection built while loading invoices. Only the first
     * constructor sets it.
     */
    private Taxes _taxes;
    /**
     * The invoice handled when getUploadSingleInvoice() is true; only the second constructor sets
     * it.
     */
    private Invoice _individualInvoice; 
    /**
     * Receives every progress and error message. The message's what field is the ordinal of a
     * System5LoaderMessages constant.
     */
    private Handler _handler;
    private SynchOptions _synchOptions;
    /**
     * Holds the session token between loader runs, so a later run can skip a full connect while
     * the token still checks out.
     */
    private WindwardApplication _app;
    /**
     * The item whose stock is refreshed when getInventoryQuantityCheck() is true; only the second
     * constructor sets it.
     */
    private InventoryItem _inventoryItem;
    /**
     * Set with defaults by the first constructor and rebuilt in runEndOfDay. It supplies the
     * held-invoice switch, chunk size, company department and default price level.
     * uploadIndividualInvoice reads its own AppPreferences instead.
     */
    private AppPreferences _appPrefs;

    /**
     * Constructor for a general sync run. A null SynchOptions is replaced by a default instance,
     * so the flag getters in loadInBackground can be called without null checks.
     */
    public System5Loader(Context context, Handler handler, System5Connector connector, SynchOptions synchOptions, Taxes taxes) {
        super(context);
        _context = context;
        _connector = connector;
        _taxes = taxes;
        _handler = handler;
        _appPrefs = new AppPreferences(_context);
        // Writes preference defaults before any step reads chunk limits or the held-invoice
        // switch.
        _appPrefs.SetPrefDefaults(_context);

        if (synchOptions == null)
        	_synchOptions = new SynchOptions();
        else
        	_synchOptions = synchOptions;
        
        // The application context must be a WindwardApplication; any other application class makes
        // this cast throw ClassCastException at construction.
        _app = (WindwardApplication) getContext().getApplicationContext();
    }

    /**
     * Constructor for the single-invoice upload and the inventory quantity check. Unlike the first
     * constructor, it stores synchOptions as given with no null replacement, and it leaves _taxes
     * and _appPrefs unset.
     */
    public System5Loader(Context context, Handler handler, System5Connector connector, SynchOptions synchOptions, Invoice invoice,  InventoryItem inventoryItem) {
        super(context);
        _context = context;
        _connector = connector;
        _individualInvoice = invoice;
        _handler = handler;
        _synchOptions = synchOptions; 
        _app = (WindwardApplication) getContext().getApplicationContext();
        _inventoryItem = inventoryItem;
    }


    /**
     * This is where the bulk of our work is done.  This function is
     * called in a background thread and should generate a new set of
     * data to be published by the loader.
     */
    @Override public System5Connector loadInBackground() {
		// Every step below runs inside this one try, so the first exception skips all remaining
		// steps, including disconnect, and goes to the catch at the end.
		try {
			

			// A non-empty stored token is handed to the connector and checked first. A new connect
			// happens only when checkConnection() returns false, and the renewed token is written
			// back to the application.
			if (_app.getSystem5Token().length() > 0) {
				_connector.setSystem5Token(_app.getSystem5Token());
				if (_connector.checkConnection() == false) {
					_connector.connect(getContext());
					_app.setSystem5TToken(_connector.getSystem5Token());
				}
			} else {
			
				// With no stored token there is nothing to check, so the connector always opens a
				// new session and its token is saved for later runs.
				_connector.connect(getContext());
				_app.setSystem5TToken(_connector.getSystem5Token());
			} 
			
			// The single-invoice path runs nothing else: no settings, taxes or downloads. The
			// connector's company and department info is therefore whatever it held before this
			// run.
			if (_synchOptions.getUploadSingleInvoice() == true) {
				uploadIndividualInvoice(_individualInvoice);
			} else {
				if (_synchOptions.getRunWaiverProcess() == true) {
					sendListViewMessage(System5LoaderMessages.Update,	"Begin Signature Capture Start process.");
				} else {
					sendListViewMessage(System5LoaderMessages.Update,	"Connected to System Five, Login: " + _connector.getLogin() + ", Department: " + _connector.getDepartment());
				}
	
				// The settings download is skipped in the waiver process. Otherwise it runs before
				// uploads and taxes because those read the department info and tax area it fills.
				if (_synchOptions.getRunWaiverProcess() == false) {
					//update various company related settings.
					downloadSettings();
					sendListViewMessage(System5LoaderMessages.Update,	"Downloaded Company Settings from System Five.");
				}
	
				// Uploading must come before runEndOfDay, which deletes every local invoice.
				// Running end of day first would remove invoices that were never sent.
				if (_synchOptions.getUploadAllInvoices() == true || _synchOptions.getDoEndOfDay() == true)
					uploadToSystem5();
	
					
				// perform end of day procedures if activated by user.
				if (_synchOptions.getDoEndOfDay() == true)
					runEndOfDay();
	
				// A full inventory download clears and rebuilds every inventory table. When it is
				// not requested, only the delta flag is read here and no inventory call is made.
				if (_synchOptions.getDoFullInventoryDownload() == true) {
					downloadInventoryItems();
				} else {
					_synchOptions.getDoDeltaInventoryDownload();
				}
	
				//perform these downloads only if the feature is activated by user.
				if (_synchOptions.getDownloadAccounts() == true) {
					if (_synchOptions.getDoFullAccountsDownload() == true) {
						downloadCustomers();
					} else {
						_synchOptions.getDoDeltaAccountsDownload();
					}
				}
	
				if (_synchOptions.getDownloadUsers() == true)
					downloadUsers();
	
				// Requires _inventoryItem to be non-null; only its part number is sent. The
				// refreshed copy is stored on the connector through setInventoryItem, not written
				// to the local store.
				if (_synchOptions.getInventoryQuantityCheck() == true ){
					downloadSingleInventoryItemFromSystem5(_inventoryItem);
					sendListViewMessage(System5LoaderMessages.Update,	"Downloaded: Downloaded InventoryItem " + _inventoryItem.getPartNumber() + " information from System Five.");
				}
					
				// Taxes are reloaded when any of these four flags is set. The request uses the
				// department tax area, so it depends on downloadSettings having run earlier in the
				// same pass.
				if (_synchOptions.getDoFullInventoryDownload() == true || _synchOptions.getDoDeltaInventoryDownload() == true
						 || _synchOptions.getUploadAllInvoices() == true || _synchOptions.getDoEndOfDay()== true	)
				downloadTaxes();
	
				// The waiver step runs last. It sends JSON objects that the caller must already
				// have placed on the connector.
				if (_synchOptions.getRunWaiverProcess() == true) 
					generateSigCaptureWaiver();
	
			}//end else
			
			// Reached only when every enabled step succeeded. A failed run ends in the catch
			// block, which sets the errored flag that clearErroredOut resets here.
			_connector.disconnect();

			_connector.clearErroredOut();

			if (_synchOptions.getRunWaiverProcess() == true)
				sendListViewMessage(System5LoaderMessages.Update,	"Signature Capture Start process complete.");
			else
				sendListViewMessage(System5LoaderMessages.Update,	"Upload/Download process complete.");

		} catch (Exception e) {
			// The UI always gets some text: an exception with a null message is reported with a
			// fixed fallback sentence.
			String errorMessage = null;
			if (e.getMessage() == null)
				errorMessage = "Problem encountered while synchronizing data with System Five.";
			else
				errorMessage = e.getMessage();
			Log.w(DEBUG_TAG + ".loadInBackground", "Error in running the upload/download process: " + errorMessage, e);
			sendListViewMessage(System5LoaderMessages.Error, "Error: " + errorMessage);
			// The errored flag is the only failure signal the caller receives, because the
			// connector is still returned below as a normal result.
			_connector.setErroredOut();
		}

		return _connector;
    }

    /**
     * End-of-day order is fixed: delete local invoices, push checklists, push check-in/out
     * records, prune old checklist dates, and close the batch last if enabled. A failure at any
     * stage stops the later ones.
     */
    private void runEndOfDay() throws Exception {
	    	try { 
	    		sendListViewMessage(System5LoaderMessages.Update,	"End of Day Process starting.");
	    		deleteInvoices();
	    		uploadChecklists();
	    		uploadCheckInOut();
	    		deleteOldCheckListDates();
	    		// Preferences are reloaded here so that the close-batch switch reflects its
	    		// current stored value rather than the value read when the loader was built.
	    		_appPrefs = new AppPreferences(_context);
	            _appPrefs.SetPrefDefaults(_context);
	    		if (_appPrefs.getSynchCloseBatchEnabled())
	    			closePOSTransactionFile();
	    		sendListViewMessage(System5LoaderMessages.Update,	"End of Day Process completed.");
	    	} catch (Exception e) {
	    		// This catch shape repeats in every step. An exception with no message is logged
	    		// and wrapped in a new Exception carrying a step-specific text, keeping the
	    		// original as its cause. An exception that already has a message is logged and
	    		// rethrown unchanged, so the outermost message reaching the UI is the first
	    		// non-null one.
	    		String errorMessage = null;
	    		if (e.getMessage() == null) {
		    		errorMessage = "Problem encountered while synchronizing End of Day data with System Five.";
					Log.w(DEBUG_TAG + ".runEndOfDay", "Error in running end of day procedure: " + errorMessage, e);
			    	throw new Exception(errorMessage, e);
	    		} else {
	    			Log.w(DEBUG_TAG + ".runEndOfDay", "Error in running end of day procedure: " + e.getMessage(), e);
	    			throw e;
	    		}
	    	}
    }
    
    /**
     * Covers every account that has invoices, plus invoices with no account. Each group is handled
     * by deleteInvoicesByAccount, and the first failure stops the rest.
     */
    private void deleteInvoices() throws Exception {
    	try {
    		// The cursor is closed as soon as the Accounts list is filled, so the later
    		// per-account queries do not keep it open.
    		Cursor c =  getContext().getContentResolver().query(AccountProvider.CONTENT_BY_ACCOUNTS_WITH_ANY_INVOICES, AccountProvider.ALL_FIELDS, null, null, null);
    		Accounts accounts = new Accounts();
    		accounts.loadFromCursor(c);
    		c.close();
    		for (Account account : accounts) 
    			deleteInvoicesByAccount(account);
    		
    		//do the 'no account' invoices also.
    		Account noAccount = new Account();
    		deleteInvoicesByAccount(noAccount);
    	} catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered while deleting invoices/accounts from local data store.";
				Log.w(DEBUG_TAG + ".deleteInvoices","Error in Delete Invoices: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".deleteInvoices","Error in Delete Invoices: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }
    
    /**
     * Loads the account's invoices ordered by InvoiceDate and attaches each one's items, payments
     * and free forms in a first pass. A second pass marks and saves payments and free forms as
     * deleted, then calls setDeleteAll and saves each invoice. The whole invoice graph is in
     * memory before any delete is saved.
     */
    private void deleteInvoicesByAccount(Account account) throws Exception {
    	try {
    		Cursor InvoicesCursor = null;
    		// An empty account id selects the null-account query; otherwise the id's database
    		// value is appended as the last path segment of the by-account URI.
    		if (account.getAccountId().isEmpty()) 
    			InvoicesCursor = getContext().getContentResolver().query(InvoiceProvider.CONTENT_BY_ACCOUNTIDISNULL, InvoiceProvider.ALL_FIELDS, null, null, "InvoiceDate");
    		else 
    			InvoicesCursor = getContext().getContentResolver().query(Uri.parse(InvoiceProvider.CONTENT_BY_ACCOUNTID + "/" + account.getAccountId().getDBValue()), InvoiceProvider.ALL_FIELDS, null, null, "InvoiceDate");

    		Invoices invoices = new Invoices(_taxes);
    		invoices.loadFromCursor(InvoicesCursor);
    		InvoicesCursor.close();
    		
	    	//attach all records
	    	for (Invoice invoice : invoices.getInvoices()) {
	    		// Items come from a per-invoice URI. The same local cursor variable is reused for
	    		// items, payments and free forms, each closed before the next query.
	    		InvoicesCursor = getContext().getContentResolver().query(Uri.parse(InvoiceProvider.ITEM_CONTENT_BY_INVOICEID + "/" +  invoice.getInvoiceId().getDBValue()), 
	    				InvoiceProvider.ITEM_ALL_FIELDS, null, null, null);
	
	    		if (InvoicesCursor != null) {
	    			// moveToFirst() returns false for an empty result, so an invoice with no items
	    			// skips the loop and keeps an empty item list.
	    			boolean invoiceItemsToPick = InvoicesCursor.moveToFirst();
					while (invoiceItemsToPick) {
						InvoiceItem ii = new InvoiceItem();
						ii.loadFromCursor(InvoicesCursor);
						invoice.addItem(ii);
						invoiceItemsToPick = InvoicesCursor.moveToNext();
					}
	    		}
	    		InvoicesCursor.close();
	    		// The account is attached so that the invoice's later save has its account
	    		// available.
	    		invoice.setAccount(account);
	
	    		InvoicesCursor = getContext().getContentResolver().query(Uri.parse(PaymentProvider.CONTENT_BY_INVOICEID + "/" + invoice.getInvoiceId().getDBValue()), 
						PaymentProvider.ALL_FIELDS, null, null, null);
	    		invoice.getPayments().loadFromCursor(InvoicesCursor);
	    		InvoicesCursor.close();
	    		
	    		InvoicesCursor = getContext().getContentResolver().query(Uri.parse(FreeFormProvider.CONTENT_BY_FREEFORM_RECORD_NO + "/" + invoice.getInvoiceId().getDBValue()),
	    				FreeFormProvider.ALL_FREEFORM_FIELDS, null, null, null);
	    		if (InvoicesCursor != null) {
	    			invoice.getFreeForms().loadFromCursor(InvoicesCursor);
	    			InvoicesCursor.close();
	    		}
	    	}
	    	// Deletion starts only after every invoice has been fully loaded. A load failure
	    	// therefore throws before any record of this account is deleted.
	    	for (Invoice invoice: invoices.getInvoices()) {
	    		for (Payment payment: invoice.getPayments()) {
        			payment.getRecordState().setDeleted();
	    			payment.save(getContext());
	    		}
	    		for (FreeForm freeform: invoice.getFreeForms()) {
        			freeform.getRecordState().setDeleted();
        			freeform.save(getContext());
	    		}
	    		// Payments and free forms were saved as deleted one by one above. Everything else
	    		// is removed through setDeleteAll and this save.
	    		invoice.setDeleteAll();
	    		invoice.save(getContext());
	    	}
			
	    	

    	} catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
    			errorMessage = "Problem encountered while deleting invoices by account from local data store.";
    			Log.w(DEBUG_TAG + ".deleteInvoicesByAccount","Error in Delete Invoices by Account: " + errorMessage, e);
    			throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".deleteInvoicesByAccount","Error in Delete Invoices by Account: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }
    
    
    /**
     * Wrapper that adds the upload-level fallback message around uploadInvoices.
     */
    private void uploadToSystem5() throws Exception {
    	try {
    		
    		uploadInvoices();

    	} catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered while synchronizing upload data to System Five.";
				Log.w(DEBUG_TAG + ".uploadToSystem5","Error in Upload: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".uploadToSystem5","Error in Upload: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }

    
    private void uploadInvoices() throws Exception {
    	try {
    		// The "Y"/"N" flag becomes the last path segment of the accounts query, so the
    		// provider includes accounts whose only uploadable invoices are held only when held
    		// uploads are enabled.
    		String includeHelds = "N";
    		if (_appPrefs.getUploadHeldInvoices() == true)
    			includeHelds = "Y";
    		
	    	
    		//attach all records
    		Cursor AccountsCursor = getContext().getContentResolver().query(Uri.parse(AccountProvider.CONTENT_BY_ACCOUNTS_WITH_UPLOADABLE_INVOICES + "/" + includeHelds), 
    		        AccountProvider.ALL_FIELDS, null, null, null);
    		Accounts accounts = new Accounts();
    		accounts.loadFromCursor(AccountsCursor);
    		AccountsCursor.close();
    		// Accounts are processed one at a time. An exception from one account stops the run,
    		// and later accounts, including the no-account group, are not uploaded.
    		for (Account account : accounts) 
    			uploadInvoicesByAccount(account);
    		
    		//do the 'no account' invoices also.
    		Account noAccount = new Account();
    		uploadInvoicesByAccount(noAccount);
    		
    	} catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered while synchronizing invoices to System Five.";
				Log.w(DEBUG_TAG + ".uploadInvoices","Error in Upload: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".uploadInvoices","Error in Upload: " + e.getMessage(), e);
    			throw e;
    		}
    	}    	
    }
    
    /**
     * Only invoices whose transmission status is NonUploaded get their items, payments and free
     * forms loaded, and only those are considered for upload in the second loop.
     */
    private void uploadInvoicesByAccount(Account account) throws Exception {
    	try {
    		Cursor InvoicesCursor = null;
    		if (account.getAccountId().isEmpty()) 
    			InvoicesCursor = getContext().getContentResolver().query(InvoiceProvider.CONTENT_BY_ACCOUNTIDISNULL, InvoiceProvider.ALL_FIELDS, null, null, "InvoiceDate");
    		else 
    			InvoicesCursor = getContext().getContentResolver().query(Uri.parse(InvoiceProvider.CONTENT_BY_ACCOUNTID +"/" + account.getAccountId().getDBValue()), InvoiceProvider.ALL_FIELDS, null, null, "InvoiceDate");

    		Invoices invoices = new Invoices(_taxes);
    		invoices.loadFromCursor(InvoicesCursor);
    		InvoicesCursor.close();
    		
	    	//attach all records
	    	for (Invoice invoice : invoices.getInvoices()) {
	    		// Invoices already Pending or Uploaded are left untouched, so a rerun does not
	    		// send them again.
	    		if (invoice.getTransmissionStatus() == InvoiceTransmissionStatus.NonUploaded) {
	    		
		    		InvoicesCursor = getContext().getContentResolver().query(Uri.parse(InvoiceProvider.ITEM_CONTENT_BY_INVOICEID + "/" +  invoice.getInvoiceId().getDBValue()), 
		    		        InvoiceProvider.ITEM_ALL_FIELDS, null, null, null);
		
		    		if (InvoicesCursor != null) {
		    			boolean invoiceItemsToPick = InvoicesCursor.moveToFirst();
						while (invoiceItemsToPick) {
							InvoiceItem ii = new InvoiceItem();
							ii.loadFromCursor(InvoicesCursor);
							invoice.addItem(ii);
							invoiceItemsToPick = InvoicesCursor.moveToNext();
						}
		    		}
		    		InvoicesCursor.close();
		    		invoice.setAccount(account);

	    			
		    		InvoicesCursor = getContext().getContentResolver().query(Uri.parse(PaymentProvider.CONTENT_BY_INVOICEID + "/" + invoice.getInvoiceId().getDBValue()), 
							PaymentProvider.ALL_FIELDS, null, null, null);
		    		invoice.getPayments().loadFromCursor(InvoicesCursor);
		    		InvoicesCursor.close();
		    		
		    		InvoicesCursor = getContext().getContentResolver().query(Uri.parse(FreeFormProvider.CONTENT_BY_FREEFORM_RECORD_NO + "/" + invoice.getInvoiceId().getDBValue()),
		    				FreeFormProvider.ALL_FREEFORM_FIELDS, null, null, null);
		    		if (InvoicesCursor != null) {
		    			invoice.getFreeForms().loadFromCursor(InvoicesCursor);
		    		}
		    		InvoicesCursor.close();
	    		}
	    	}
	    	// Status flow for each NonUploaded invoice: set to Pending and saved, uploaded, then
	    	// set to Uploaded and saved. If uploadInvoice throws, the invoice stays Pending and
	    	// the exception ends this account's loop.
	    	for (Invoice invoice: invoices.getInvoices()) {
        		if (invoice.getTransmissionStatus() == InvoiceTransmissionStatus.NonUploaded) {
	        		// PaidOut, Completed and ZTaped invoices are always sent. Held invoices are
	        		// sent only when the held-upload preference is on; other statuses are not
	        		// sent.
	        		if (invoice.getInvoiceStatus()  == InvoiceStatus.PaidOut ||
	        				invoice.getInvoiceStatus()  == InvoiceStatus.Completed ||
	        				invoice.getInvoiceStatus()  == InvoiceStatus.ZTaped) {
	        			// Pending is saved before the network call through saveNoDateChange, so
	        			// the stored record shows an upload in progress even if the call fails.
	        			invoice.setTransmissionStatus(InvoiceTransmissionStatus.Pending);
	        			invoice.saveNoDateChange(getContext());
	        			uploadInvoice(invoice);
	        		} else if (_appPrefs.getUploadHeldInvoices() == true && invoice.getInvoiceStatus() == InvoiceStatus.Held) {
	        			invoice.setTransmissionStatus(InvoiceTransmissionStatus.Pending);
	        			invoice.saveNoDateChange(getContext());
	        			uploadInvoice(invoice);
	        		}
	    			// Runs for every NonUploaded invoice, whether or not it was sent. For example,
	    			// a Held invoice with held uploads off is not uploaded, yet it is stored as
	    			// Uploaded and no later run picks it up.
	    			invoice.setTransmissionStatus(InvoiceTransmissionStatus.Uploaded);
	    			invoice.saveNoDateChange(getContext());
	    		}
	    	}

    	} catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered while synchronizing invoices by account to System Five";
				Log.w(DEBUG_TAG + ".uploadInvoicesByAccount","Error in Upload: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".uploadInvoicesByAccount","Error in Upload: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }
    
    /**
     * Builds the invoice JSON from connector state: terminal id, department, the department tax
     * area and the company paid-out account. It then sends it and reports the reference number.
     * The invoice is logged only after a successful upload.
     */
    private void uploadInvoice(Invoice invoice) throws Exception {
    	try {
    		
        	// The tax area and paid-out account are those filled by downloadSettings. In the
        	// single-invoice path settings are not downloaded in the same run, so the values are
        	// whatever the connector already held.
        	TJSONObject invoiceJSON = invoice.exportJSON(_connector.getTerminalId(), _connector.getDepartment(), _connector.getDepartmentInfo().getTaxArea(), _connector.getCompanyInfo().getPaidOutAccount(), _context);

        	_connector.uploadInvoice(invoiceJSON, invoice);
    		sendListViewMessage(System5LoaderMessages.Update,	"Uploaded Invoice: " + invoice.getReferenceNumber());
			Log.d(DEBUG_TAG + ".uploadInvoices", invoiceJSON.toString()); 		

    	} catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in uploading invoice# " + invoice.getReferenceNumber().toString() + " to System Five";
				Log.w(DEBUG_TAG + ".uploadInvoice","Error in Upload: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".uploadInvoice","Error in Upload: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }
    
    /**
     * Works on the Invoice object exactly as passed in; nothing is loaded from the local store
     * here, so exportJSON sees only what the caller attached. The status rules match
     * uploadInvoicesByAccount.
     */
    private void uploadIndividualInvoice(Invoice invoice) throws Exception {
        try {
        	if (invoice.getTransmissionStatus() == InvoiceTransmissionStatus.NonUploaded) {
        		// The qualifying statuses here and Held below cannot both match one invoice, so at
        		// most one upload happens per call.
        		if (invoice.getInvoiceStatus() == InvoiceStatus.PaidOut ||
        				invoice.getInvoiceStatus() == InvoiceStatus.Completed ||
        				invoice.getInvoiceStatus() == InvoiceStatus.ZTaped ) {
        			invoice.setTransmissionStatus(InvoiceTransmissionStatus.Pending);
        			invoice.saveNoDateChange(getContext());
        			uploadInvoice(invoice);
        		}
        		// A fresh AppPreferences is read because the constructor used for single uploads
        		// does not set _appPrefs.
        		AppPreferences ap = new AppPreferences(_context);
        		if (ap.getUploadHeldInvoices() == true && invoice.getInvoiceStatus() == InvoiceStatus.Held) {
        			invoice.setTransmissionStatus(InvoiceTransmissionStatus.Pending);
        			invoice.saveNoDateChange(getContext());
        			uploadInvoice(invoice);
        		}
				// As in the per-account upload, a NonUploaded invoice ends as Uploaded even when
				// neither branch sent it.
				invoice.setTransmissionStatus(InvoiceTransmissionStatus.Uploaded);
				invoice.saveNoDateChange(getContext());
        	}

        } catch (Exception e) {
        	String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered while synchronizing invoices to System Five.";
				Log.w(DEBUG_TAG + ".uploadIndividualInvoice","Error in Upload: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".uploadIndividualInvoice","Error in Upload: " + e.getMessage(), e);
    			throw e;
    		}
    	}      
    } 
    
    private void closePOSTransactionFile() throws Exception {
    	try {
	    	TJSONObject data = new TJSONObject();
	    	data.addPairs("Dept", _connector.getDepartment());
	    	data.addPairs("Till", _connector.getTerminalId());
	    	data.addPairs("User", _connector.getUserId());
	    	TJSONObject cmdObj = new TJSONObject();
	    	cmdObj.addPairs("Command", "ClosePOSTransactionFile");
	    	cmdObj.addPairs("Version", "1.0.0.0");
	    	cmdObj.addPairs("Data", data);
	    	// The command is wrapped in an array under "Script", so the request has the same shape
	    	// a multi-command script would have.
	    	TJSONArray scriptCommands = new TJSONArray();
	    	scriptCommands.add(cmdObj);
	    	TJSONObject jsonRequest = new TJSONObject();
	    	jsonRequest.addPairs("Script", scriptCommands);
	    	sendListViewMessage(System5LoaderMessages.Update,	"Closing POS Batch.");
	    	Log.d(DEBUG_TAG + ".closePOSTransactionFile", jsonRequest.toString());
	    	_connector.closePOSTransactionFile(jsonRequest);
    	} catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in closePOSTransactionFile to System Five";
				Log.w(DEBUG_TAG + ".closePOSTransactionFile","Error in Upload: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".closePOSTransactionFile","Error in Upload: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }
    
    /**
     * Employees are loaded only when there are check-in/out records, because the export needs them
     * to build the JSON. Records are deleted through deleteCheckOutRecords only after
     * uploadCheckInOuts returns, so a failed upload keeps them for the next run.
     */
    private void uploadCheckInOut() throws Exception {
    	try {
    		CheckInOutList checkInOutList = new CheckInOutList();
    		Employees employees = new Employees();
    		Cursor c = getContext().getContentResolver().query(CheckInOutProvider.CONTENT_ALL_RECORDS, CheckInOutProvider.ALL_FIELDS, null, null, null);
    		checkInOutList.loadFromCursor(c);
    		c.close();
    		
    		if (checkInOutList.size() > 0 ) {
    			c = getContext().getContentResolver().query(EmployeeProvider.CONTENT_ALL_RECORDS, EmployeeProvider.ALL_FIELDS, null, null, null);
    			employees.loadFromCursor(c);
    			c.close();
    			
    			TJSONObject obj = checkInOutList.exportJSON(employees);
    			// The "Uploaded" message is sent before the upload call, so the UI shows it even
    			// when the call then fails.
    			sendListViewMessage(System5LoaderMessages.Update,	"Uploaded CheckInOut Information: ");
    			Log.d(DEBUG_TAG + ".uploadCheckInOut", obj.toString());
    			_connector.uploadCheckInOuts(obj);
        		checkInOutList.deleteCheckOutRecords(getContext());
    		} else {
    			sendListViewMessage(System5LoaderMessages.Update,	"No new Clock In/Out records needed to be pushed to Server");
    		}

    	} catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in uploading CheckInOuts to System Five";
				Log.w(DEBUG_TAG + ".uploadCheckInOut","Error in Upload: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".uploadCheckInOut","Error in Upload: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }
    
    /**
     * Reads all checklist dates ordered by CompletedDate. Entries with an empty checklist id are
     * deleted. Entries not yet uploaded get their checklist header and items loaded and are
     * queued. Entries already uploaded are skipped.
     */
    private void uploadChecklists() throws Exception {
        try {
        	ChecklistDates cds = new ChecklistDates();
        	ChecklistDates cdsToLoad = new ChecklistDates();
        	// The ordering means cdsToLoad is also in completion order when it is exported.
        	Cursor c = getContext().getContentResolver().query(ChecklistProvider.DATE_CONTENT_ALL_RECORDS, ChecklistProvider.DATE_ALL_FIELDS, null, null, "CompletedDate");
            cds.loadFromCursor(c);
            c.close();
            cds.trimToSize();
        	
	    	for (ChecklistDate cd: cds) {
	    		// A date that points at no checklist cannot be uploaded, so it is removed from the
	    		// local store instead.
	    		if (cd.getChecklistId().isEmpty()) {
        			cd.getRecordState().setDeleted();
        			cd.save(getContext());
        		} else {
        			if (cd.getUploadedStatus() == false) {
        				c = getContext().getContentResolver().query(Uri.parse(ChecklistProvider.CONTENT_BY_CHECKLISTID + "/" + cd.getChecklistId().toString()),ChecklistProvider.ALL_FIELDS, null, null, null);
        				// The header query's cursor is positioned on its first row before
        				// loadFromCursor reads it.
        				c.moveToFirst();
        				cd.getChecklist().loadFromCursor(c);
        				c.close();
    				
        				c = getContext().getContentResolver().query(Uri.parse(ChecklistProvider.ITEM_CONTENT_BY_CHECKLISTID + "/" + cd.getChecklistId().toString()), ChecklistProvider.ITEM_ALL_FIELDS, null, null, null);
        				// An empty item result returns false here, so the checklist is sent with
        				// no items.
        				boolean checklistItemsToPick = c.moveToFirst();

    					while (checklistItemsToPick) {
    						ChecklistItem ci = new ChecklistItem();
    						ci.loadFromCursor(c);
    						cd.getChecklist().addChecklistItem(ci);
    						checklistItemsToPick = c.moveToNext();
    					}
                		// Each new date is collected here. All collected dates go to the server
                		// in one request after the loop and are flagged uploaded once it succeeds.
                		cdsToLoad.add(cd);
        			}
        		}
        		c.close();
	    	}
	    	// With nothing queued, no request is made and only an informational message is sent.
	    	if (!cdsToLoad.isEmpty()) {
	    		TJSONObject obj = cdsToLoad.exportJSON();
	        	Log.d(DEBUG_TAG + ".uploadChecklists", "ChecklistDates JSON: " + obj.toString());
	        	sendListViewMessage(System5LoaderMessages.Update, "Uploaded CheckList Information");
	        	_connector.uploadCheckList(obj);
	        	// Dates are flagged only after uploadCheckList returns. A failure leaves every
	        	// queued date unflagged, so all of them are retried on the next run.
	        	for (ChecklistDate cd: cdsToLoad) {
	        		cd.setIsUploaded();
	        		cd.save(getContext());
	        	}
	    	} else {
	    		sendListViewMessage(System5LoaderMessages.Update, "No new CheckLists needed to be pushed to Server");
	    	}
        } catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in uploading Checklists to System Five";
				Log.w(DEBUG_TAG + ".uploadChecklists","Error in Upload: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".uploadChecklists","Error in Upload: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }
    
    /**
     * Deletes checklist dates completed more than a week ago but always keeps the newest one. The
     * list is sorted ascending by CompletedDate, and a countdown of the remaining entries blocks
     * deletion of the last one.
     */
    private void deleteOldCheckListDates() throws Exception {
    	try {
    		ChecklistDates cds = new ChecklistDates();
    		Cursor checklistCursor = getContext().getContentResolver().query(ChecklistProvider.DATE_CONTENT_ALL_RECORDS, ChecklistProvider.DATE_ALL_FIELDS, null, null, "CompletedDate ASC");
    		cds.loadFromCursor(checklistCursor);
    		checklistCursor.close();
    		
    		// 7 × 24 × 60 × 60 × 1000 = 604,800,000 milliseconds, one week.
    		long oneWeekInMilliseconds = 604800000;
    		long now = Calendar.getInstance().getTimeInMillis();
    		long timeDifference;
    		cds.trimToSize();
    		// The count includes the current entry. With three entries all older than a week, the
    		// counts seen are 3, 2 and 1: the first two are deleted and the newest, seen at 1, is
    		// kept.
    		int sizeOfCheckListDatesObject = cds.size();
    		
    		for (ChecklistDate cd: cds) {
    			// CompletedDate is compared as epoch milliseconds against the current time.
    			timeDifference = now - cd.getCompletedDate();
    			if (timeDifference > oneWeekInMilliseconds) {
    				if (sizeOfCheckListDatesObject > 1) {
	    				cd.getRecordState().setDeleted();
	    				cd.save(getContext());
    				}
    			}
    			sizeOfCheckListDatesObject--;
    		}
    	} catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in deleting week old ChecklistDates entries";
				Log.w(DEBUG_TAG + ".deleteOldCheckListDates","Error: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".deleteOldCheckListDates","Error: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }

    /**
     * Before a full reload, every layout item is marked DeletedItem and the inventory, main
     * category, subcategory, price, cost and barcode tables are emptied. The download then
     * rebuilds them. The number of layout rows updated decides whether downloaded items are
     * switched back to ActiveItem.
     */
    private void downloadInventoryItems() throws Exception {
        try {
			ContentValues cv = new ContentValues();
			cv.put("Status", LayoutItem.getLayoutItemStatusAsString(LayoutItemStatus.DeletedItem));
			// Layout items whose inventory id is not in the new download stay marked DeletedItem
			// after the reload.
			int layoutItemsUpdated = getContext().getContentResolver().update(LayoutProvider.ITEM_CONTENT_ALL_RECORDS, cv, null, null);
			sendListViewMessage(System5LoaderMessages.Update, "Updating existing layout items.");
	    	// The tables are emptied before any server call, so a download failure leaves the
	    	// inventory empty until a later successful full download.
	    	getContext().getContentResolver().delete(InventoryProvider.CONTENT_ALL_RECORDS, null, null);
			sendListViewMessage(System5LoaderMessages.Update, "Deleting existing inventory items.");
	    	getContext().getContentResolver().delete(InventoryProvider.CONTENT_ALL_MAINCATEGORY_RECORDS, null, null);
			sendListViewMessage(System5LoaderMessages.Update, "Deleting existing MainCategories");
	    	getContext().getContentResolver().delete(InventoryProvider.CONTENT_ALL_SUBCATEGORY_RECORDS, null, null);
			sendListViewMessage(System5LoaderMessages.Update, "Deleting existing SubCategories");
			getContext().getContentResolver().delete(InventoryProvider.CONTENT_ALL_INVENTORYPRICE_RECORDS, null, null);
			sendListViewMessage(System5LoaderMessages.Update, "Deleting existing Inventory Prices");
			getContext().getContentResolver().delete(InventoryProvider.CONTENT_ALL_COST_RECORDS, null, null);
			sendListViewMessage(System5LoaderMessages.Update, "Deleting existing Inventory Costs");
			getContext().getContentResolver().delete(InventoryProvider.CONTENT_ALL_BARCODE_RECORDS, null, null);
			sendListViewMessage(System5LoaderMessages.Update, "Deleting existing Barcodes");
			// Passing true only when at least one layout row was marked means no re-activation
			// batch is built when there is no layout.
			downloadInventoryItemsFromSystem5(layoutItemsUpdated > 0);

		} catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in downloading inventory items from System Five";
				Log.w(DEBUG_TAG + ".downloadInventoryItems","Error in Download: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".downloadInventoryItems","Error in Download: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }
    
    /**
     * Saves every main category and then every subcategory, one provider write and one progress
     * message each. Any failure stops the remaining saves.
     */
    private void saveCategoryInfo(MainCategories mainCategories, SubCategories subCategories) throws Exception {
        try {
        	
        	for (MainCategory mainCat : mainCategories) {
        		mainCat.save(getContext());
				sendListViewMessage(System5LoaderMessages.Update, "Inserting Main Category: " + mainCat.getMainCategoryName());
        	}
        	for (SubCategory subCat : subCategories) {
        		subCat.save(getContext());
				sendListViewMessage(System5LoaderMessages.Update, "Inserting Sub-Category: " + subCat.getSubCategoryName());
        	}
        } catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in downloading Categories from System Five";
				Log.w(DEBUG_TAG + ".downloadMainCategoriesAndSubCategories","Error in Download: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".downloadMainCategoriesAndSubCategories","Error in Download: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }


    
    /**
     * Reads the category tree in one request: each main category object carries a nested
     * Categories array. Both levels are saved before any inventory is fetched. Inventory is then
     * downloaded separately for each subcategory using its trimmed server number.
     */
    private void downloadInventoryItemsFromSystem5(boolean updateLayoutItems) throws Exception {
        try {
        	
        	TJSONArray maincategoriesJSON;
        	TJSONArray categoryJSON;
        	
        	//retrieve main categories from System 5 and create list.
			maincategoriesJSON = _connector.getInventoryCategoriesJSON().getJSONArray("MainCategories");
        	MainCategories mainCategories = new MainCategories();
        	SubCategories subCategories = new SubCategories();
        	
        	for (int i = 0; i < maincategoriesJSON.size(); i++) {
        		TJSONObject maincategoryObj = maincategoriesJSON.getJSONObject(i);
    		    MainCategory mainCategory = new MainCategory();
    		    // The server's MainCat string must parse as an integer after trimming. It becomes
    		    // the local GUID, and the raw desanitized text is also kept as the server id.
    		    mainCategory.setMainCategoryId(new GUID(Integer.parseInt(maincategoryObj.getString("MainCat").trim())));
    		    mainCategory.setMainCategoryName(JSONFunc.desanitize(maincategoryObj.getString("Name")));
    		    mainCategory.setCategoryStart(JSONFunc.desanitize(maincategoryObj.getString("StartCat")));
    		    mainCategory.setCategoryEnd(JSONFunc.desanitize(maincategoryObj.getString("EndCat")));
    		    mainCategory.setMainCategoryS5Id(JSONFunc.desanitize(maincategoryObj.getString("MainCat")));
    		    mainCategories.add(mainCategory);
        		
				categoryJSON = maincategoryObj.getJSONArray("Categories");
        		for (int j = 0; j < categoryJSON.size(); j++) {
        			TJSONObject categoryChildObj =  categoryJSON.getJSONObject(j);
        			
        		    SubCategory subcategory = new SubCategory();
    				Log.d("CATEGORYID","SubCat: " + categoryChildObj.getString("Number").trim());
        		    // A non-numeric Number throws NumberFormatException. That exception has a
        		    // message, so it is rethrown unchanged and ends the whole run.
        		    subcategory.setSubCategoryId(new GUID(Integer.parseInt(categoryChildObj.getString("Number").trim())));
        		    subcategory.setSubCategoryName(JSONFunc.desanitize(categoryChildObj.getString("Name")));
        		    subcategory.setSubCategoryType(JSONFunc.desanitize(categoryChildObj.getString("CatType")));
        		    subcategory.setSubCategoryS5Id(JSONFunc.desanitize(categoryChildObj.getString("Number")));
        		    // Subcategories go through addIfUnique rather than add, so one that repeats
        		    // under another main category is not added again and its inventory is fetched
        		    // once.
        		    subCategories.addIfUnique(subcategory);
        		}
        		

        	}
    		//INSERT main and sub categories
			saveCategoryInfo(mainCategories, subCategories);
			
        	for (SubCategory curSubCategory : subCategories)
        		downloadInventoryItemsBySubCategory(curSubCategory.getSubCategoryS5Id().trim(), updateLayoutItems);

        	
        } catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in parsing inventory items from System Five";
				Log.w(DEBUG_TAG + ".downloadInventoryItemsFromSystem5","Error in Download: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".downloadInventoryItemsFromSystem5","Error in Download: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }
    
    /**
     * Pages through one subcategory's inventory. Each request asks for chunkLimit records starting
     * at lastId. The response's LastChunk says whether more follow ("N" means yes), and LastId
     * gives the last record returned. For example, with a chunk of 500, a response with LastId 812
     * and LastChunk "N" leads to a next request starting at 813.
     */
    private void downloadInventoryItemsBySubCategory(String CategoryReference, boolean updateLayoutItems) throws Exception {
        try {
            TJSONObject packageJSON;
        	
        	int lastId = 0;
        	// The chunk size comes from preferences and is sent to the server as the page limit.
        	int chunkLimit = _appPrefs.getSynchChunkLimitInteger();
        	boolean getNextChunk = true;
        	int itemCounter = 1;

			sendListViewMessage(System5LoaderMessages.Update,	"Downloading Inventory for SubCategory: " + CategoryReference + " in batches of " + chunkLimit + " records.");
        	while (getNextChunk == true) {
        		
	        	packageJSON = _connector.getSimpleInventoryJSONByCategory(CategoryReference, lastId, chunkLimit);
	        	

	        	downloadInventoryItemsBySubCategoryByChunk(packageJSON, CategoryReference, updateLayoutItems);
	        	
	        	// The comparison ignores case; any LastChunk value other than "N" or "n" ends the
	        	// loop.
	        	getNextChunk = (packageJSON.getString("LastChunk").equalsIgnoreCase("N"));
	        	// LastId is parsed even on the last chunk, so every response must carry a numeric
	        	// LastId or the run fails.
	        	lastId = Integer.parseInt(packageJSON.getString("LastId"));
	        	// itemCounter counts batches from 1 and grows only when another chunk follows. The
	        	// extra progress line therefore appears on batches 10, 20, 30 and so on.
	        	if (itemCounter % 10 == 0)
        			sendListViewMessage(System5LoaderMessages.Update,	"Downloading Inventory for SubCategory: " + CategoryReference + " batch #: " + itemCounter);
	        	if (getNextChunk == true) {
	        		lastId = lastId + 1;
	        		itemCounter = itemCounter + 1;
	        	}
        	}

        } catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in parsing inventory items from System Five";
				Log.w(DEBUG_TAG + ".downloadInventoryItemsBySubCategoryByChunk","Error in Download: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".downloadInventoryItemsBySubCategoryByChunk","Error in Download: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }
    
    /**
     * Turns one page of parts into InventoryItem objects, including cost, prices and barcodes from
     * FullXML when present. All of them are bulk-inserted at the end. When layout re-activation is
     * on, one update per item is queued and applied in a single batch after the inserts.
     */
    private void downloadInventoryItemsBySubCategoryByChunk(TJSONObject packageJSON, String CategoryNumber, boolean updateLayoutItems) throws Exception {
        try {
        	
        	
    		Inventory items = new Inventory();
    		ContentValues cv  = new ContentValues();
    		ArrayList<ContentProviderOperation> updateOperations = new ArrayList<>();

    		// A page without PartsList adds nothing, and since items stays empty no insert or
    		// batch is run.
    		if (packageJSON.has("PartsList")) {
				TJSONArray partsList = packageJSON.getJSONArray("PartsList");
	    		for (int k = 0; k < partsList.size(); k++) {
	    			TJSONObject item = partsList.getJSONObject(k);
	    			InventoryItem singleItem = new InventoryItem();
	    			// Any non-zero MiscType marks the item as miscellaneous.
	    			singleItem.setMiscItemFlag(Integer.parseInt(item.getString("MiscType")) != 0);
	    			// The subcategory number passed in must be numeric because it becomes the
	    			// item's integer category id.
	    			singleItem.setCategoryId(Integer.parseInt(CategoryNumber));
	    			singleItem.setListPrice(new WMoney(item.getString("Price").trim()));
	    			singleItem.setQuantity(new WDecimal(item.getString("InStock").trim()));
	    			singleItem.setDescription(JSONFunc.desanitize(item.getString("Desc")));
	    			singleItem.setPartNumber(JSONFunc.desanitize(item.getString("PartNo")));
	    			singleItem.setInventoryId(new GUID(Integer.parseInt(item.getString("Unique").trim())));
	    			singleItem.setWarningComment(JSONFunc.desanitize(item.getString("WarningComment")));
	
	    			// Each entry in Tax is a server tax number mapped to a local flag. An item
	    			// without a Tax array keeps an empty TaxFlags.
	    			TaxFlags invTaxFlags = new TaxFlags();
	    			if (item.has("Tax")) {
						TJSONArray taxArray = item.getJSONArray("Tax");
						for (int l = 0; l < taxArray.size(); l++)
							invTaxFlags.addApplicableTax(TaxFlags.getFlagFromSystem5Id(taxArray.getInt(l)));
	    			}
	    			singleItem.setTaxFlags(invTaxFlags);
	    			// The three flags start false and are switched on only by matching lookup
	    			// words below.
	    			singleItem.setWaiverRequired(false);
	    			singleItem.setCommentRequired(false);
	    			singleItem.setCountable(false);
	    			
	    			// Lookup words compare without case: WAIVER requires a waiver, INFO requires a
	    			// comment, COUNTABLE marks the item countable. A word may match none, and
	    			// several words can set several flags.
	    			if (item.has("LookupWords")) {
						TJSONArray lookupWords = item.getJSONArray("LookupWords");
						for (int l = 0; l < lookupWords.size(); l++) {
							if (lookupWords.getString(l).equalsIgnoreCase("WAIVER"))
								singleItem.setWaiverRequired(true);
							if (lookupWords.getString(l).equalsIgnoreCase("INFO"))
								singleItem.setCommentRequired(true);
							if  (lookupWords.getString(l).equalsIgnoreCase("COUNTABLE"))
								singleItem.setCountable(true);
						}
	    			}
	    			if (item.has("FullXML")) 
	    					downloadInventoryItemInformationFromSystem5(item.getJSONObject("FullXML"), singleItem);
	
	        		items.add(singleItem);
	        		
	        		if (updateLayoutItems)  {
		        		// The one ContentValues is cleared and refilled for each item before its
		        		// update operation is built.
		        		cv.clear();
		        		cv.put("Status", LayoutItem.getLayoutItemStatusAsString(LayoutItemStatus.ActiveItem));
		        		// Each update targets the layout rows of this item's inventory id and sets
		        		// them to ActiveItem, undoing the DeletedItem mark from
		        		// downloadInventoryItems.
		        		updateOperations.add(ContentProviderOperation.newUpdate(Uri.parse(LayoutProvider.ITEM_CONTENT_BY_INVENTORYID + "/" +  singleItem.getInventoryId().toString())).withValues(cv).build());
	        		}
	    		}
    		}
    		if (items.size() > 0) {
        		// Called before the four value getters below, which supply the rows for items,
        		// barcodes, prices and costs.
        		items.prepareForBulkInsert();
        		// Items, barcodes, prices and costs go to four separate bulkInsert calls. A
        		// failure part way leaves earlier tables filled for this page.
        		getContext().getContentResolver().bulkInsert(InventoryProvider.CONTENT_ALL_RECORDS, items.getItemsValues());
        		getContext().getContentResolver().bulkInsert(InventoryProvider.CONTENT_ALL_BARCODE_RECORDS, items.getBarCodeValues());
        		getContext().getContentResolver().bulkInsert(InventoryProvider.CONTENT_ALL_INVENTORYPRICE_RECORDS, items.getPricesValues());
        		getContext().getContentResolver().bulkInsert(InventoryProvider.CONTENT_ALL_COST_RECORDS, items.getCostValues());
        		
    			// The batch names the LayoutProvider authority by literal string, so it must match
    			// that provider's declared authority.
    			if (updateLayoutItems) 
    				getContext().getContentResolver().applyBatch("com.seltedex.data.LayoutProvider", updateOperations);
    		}
    		
        } catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in parsing inventory items from System Five";
				Log.w(DEBUG_TAG + ".downloadInventoryItemsBySubCategoryByChunk","Error in Download: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".downloadInventoryItemsBySubCategoryByChunk","Error in Download: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }

	
    /**
     * Asks the server for one part by part number, with an empty first argument. It fills a new
     * InventoryItem and stores it on the connector. On failure an extra Error message is sent
     * before rethrowing, so the UI gets this message and then the general one from
     * loadInBackground.
     */
    private void downloadSingleInventoryItemFromSystem5(InventoryItem invItem) throws Exception {
    	InventoryItem singleItem = new InventoryItem();
        try {
        	
        	TJSONArray InventoryJSON ;
        	
        	//retrieve single item information from System Five.
			InventoryJSON = _connector.getSingleInventoryItem("", invItem.getPartNumber()).getJSONArray("Inventory");
			
        	// Each array element wraps its data in an "Inventry" object. Every element overwrites
        	// the same singleItem, so the last one wins. An empty array leaves a blank item, which
        	// is still stored on the connector.
        	for (int i = 0; i < InventoryJSON.size(); i++) {
        		TJSONObject objD1 = InventoryJSON.getJSONObject(i);
        		TJSONObject objD = objD1.getJSONObject("Inventry");
        		
        		// Only stock, description, part number, category, unique id and the misc flag are
        		// read. Price, cost and barcodes are not taken from this response.
        		singleItem.setMiscItemFlag(Integer.parseInt(objD.getString("MiscType")) != 0);
        		singleItem.setCategoryId(Integer.parseInt(objD.getString("Cat")));
        		singleItem.setQuantity(new WDecimal(objD.getString("InStock").trim()));
        		singleItem.setDescription(JSONFunc.desanitize(objD.getString("Desc")));
        		singleItem.setPartNumber(JSONFunc.desanitize(objD.getString("Part")));
        		singleItem.setInventoryId(new GUID(Integer.parseInt(objD.getString("Unique").trim())));
        		singleItem.setWaiverRequired(false);
    			singleItem.setCommentRequired(false);
    			singleItem.setCountable(false);
        	}
      
        	_connector.setInventoryItem(singleItem);
    
        }catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
    			sendListViewMessage(System5LoaderMessages.Error, "Could not download from system5");
	    		errorMessage = "Problem encountered in parsing inventory item from System Five";
				Log.w(DEBUG_TAG + ".downloadSingleInventoryItemsFromSystem5","Error in Download: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			sendListViewMessage(System5LoaderMessages.Error, "Could not download from system5");
    			Log.w(DEBUG_TAG + ".downloadSingleInventoryItemsFromSystem5","Error in Download: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }    
    /**
     * Reads the nested "Inventry" object of one part. It fills the item's six cost values, invoice
     * comment, sale dates for the configured department, price schedule and alternate supply
     * barcodes. It also writes the department's default price level to shared preferences.
     */
    @SuppressLint("SimpleDateFormat")
	private void downloadInventoryItemInformationFromSystem5(TJSONObject inventryObject, InventoryItem singleItem) throws Exception {
        try {
        	TJSONObject objD = inventryObject.getJSONObject("Inventry");

        	// The part's "@id" must be numeric after trimming; it keys the cost row to this
        	// inventory id.
        	singleItem.getCost().setInventoryId(new GUID(Integer.parseInt(objD.getString("@id").trim())));
        	singleItem.getCost().setWholeSaleStandard(new WMoney(objD.getString("WholeSale_Standard")));
        	singleItem.getCost().setLandedStandard(new WMoney(objD.getString("Landed_Standard")));
        	singleItem.getCost().setWholeSaleNext(new WMoney(objD.getString("WholeSale_Next")));
        	singleItem.getCost().setLandedNext(new WMoney(objD.getString("Landed_Next")));
        	singleItem.getCost().setWholeSaleAverage(new WMoney(objD.getString("WholeSale_Average")));
        	singleItem.getCost().setLandedAverage(new WMoney(objD.getString("Landed_Average"))); 
        	
        	String comment = "";
        	// InvoiceComment is read only when it is a JSON object with a CommentData object
        	// inside. Any other shape, or a missing key, leaves the comment as an empty string.
        	if (objD.has("InvoiceComment")) {
	        	TJSONPair pair = objD.get("InvoiceComment");
				if (pair.value.getJsonValueType() == JSONValueType.JSONObject) {
	        		TJSONObject invCommentJSON = objD.getJSONObject("InvoiceComment");
	        		Log.d("JSON", "" + invCommentJSON.getString("InvoiceComment") );
	        		if (invCommentJSON.has("CommentData")) {
	    	        	TJSONObject commentDataObj = invCommentJSON.getJSONObject("CommentData");
	    	        	comment = commentDataObj.getString("Comment");
	    	        	Log.d("JSON", ""+ commentDataObj.getString("CommentData")); 
	        		}
	        	}
        	}
        	singleItem.setInvoiceComment(comment);
        	
        	// Only the InvDepartment entry whose DepartmentNumber equals the company department
        	// preference, compared without case, sets sale dates and the default price level.
        	// Entries for other departments are ignored.
        	if (objD.has("InvDepartment")) {
				TJSONArray invDeptJSON = objD.getJSONArray("InvDepartment");
    			for (int j = 0; j < invDeptJSON.size(); j++) {
    	        	TJSONObject objE = invDeptJSON.getJSONObject(j);
    	        	
    	        	// Dates use the yyyy-MM-dd pattern and are turned into epoch milliseconds at
    	        	// midnight in the device's default time zone.
    	        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	        	
    	        	if (_appPrefs.getCompanyDept().equalsIgnoreCase(objE.getString("DepartmentNumber"))) {
    	        		
    	        		long SaleStartDate =0,SaleEndDate = 0;
    	        		// An empty SaleStart or SaleEnd is stored as 0 instead of being parsed.
    	        		if (objE.getString("SaleStart").isEmpty()) {
    	        			SaleStartDate = 0;
    	        		} else {
    	        			Date dSS = sdf.parse(objE.getString("SaleStart").trim());
    	        			SaleStartDate = dSS.getTime();
    	        		}
    	        		if (objE.getString("SaleEnd").isEmpty()) {
    	        			SaleEndDate = 0;
    	        		} else {
    	        			Date dSE = sdf.parse(objE.getString("SaleEnd").trim());
    	        			SaleEndDate = dSE.getTime();
    	        		}
    	        		singleItem.setSaleStart(SaleStartDate);
    	        		singleItem.setSaleEnd(SaleEndDate);
	        			// The value is written to shared preferences while each part is parsed, so
	        			// the stored level comes from the last matching department entry
	        			// processed.
	        			_appPrefs.saveDefaultPriceLevel(objE.getString("DefaultPriceLevel"));
    	        	}
    			}
        	}
        	// Ensures a default price level exists: "0" is saved when no matching department
        	// supplied one.
        	if (_appPrefs.getDefaultPriceLevel().length() < 1)
        		_appPrefs.saveDefaultPriceLevel("0");
        	
        	// Each PriceSchedule entry becomes one InventoryPrice. The level comes from the
        	// entry's "@id", and the inventory id comes from the part's "@id".
        	if (objD.has("PriceSchedule")) {
				TJSONArray invPriceSchedule = objD.getJSONArray("PriceSchedule");
				for (int k = 0; k < invPriceSchedule.size(); k++) {
	            	TJSONObject objF = invPriceSchedule.getJSONObject(k);

	            	InventoryPrice invPrice = new InventoryPrice();
	            	
	            	invPrice.setInventoryId(new GUID(Integer.parseInt(objD.getString("@id"))));
	            	invPrice.setPriceLevel(Integer.parseInt(objF.getString("@id")));
	            	invPrice.setRegPriceSchedule(objF.getString("Schedule"));
	            	invPrice.setSalePriceSchedule(objF.getString("Schedule_Sale"));
	            	invPrice.setRegPrice(new WMoney(objF.getString("Price")));
	            	invPrice.setSalePrice(new WMoney(objF.getString("Price_Sale")));
	            	invPrice.setDepartment(Integer.parseInt(objF.getString("PriceDept")));
	            	
	            	singleItem.getInventoryPrices().add(invPrice);
	        	}
        	}
        	
        	// AltSuply may be a JSON array or a single JSON object. Both shapes produce barcodes
        	// with the same fields, and any other shape adds none.
        	if (objD.has("AltSuply")) {
        		TJSONPair alsuply = objD.get("AltSuply");
	        	if (alsuply.value.getJsonValueType() == JSONValueType.JSONArray) {
	        		TJSONArray invAltSupply = objD.getJSONArray("AltSuply");
					for (int l = 0; l < invAltSupply.size(); l++) {
		            	TJSONObject objG = invAltSupply.getJSONObject(l);
		            	
		            	BarCode barcode = new BarCode();
		            	barcode.setInventoryId(new GUID(Integer.parseInt(objG.getString("Part_Unique"))));
		            	barcode.setBarCodeCharacters(objG.getString("PartNumber"));
		            	// isBarCode is set from an exact string comparison on Preferred.
		            	barcode.setIsBarCode(objG.getString("Preferred").equals("3"));
		            	
		            	singleItem.getBarcodes().add(barcode);
		        	}
	        	} else if (alsuply.value.getJsonValueType() == JSONValueType.JSONObject) {
	        		TJSONObject objG = objD.getJSONObject("AltSuply");
	        		BarCode barcode = new BarCode();
	            	barcode.setInventoryId(new GUID(Integer.parseInt(objG.getString("Part_Unique"))));
	            	barcode.setBarCodeCharacters(objG.getString("PartNumber"));
	            	barcode.setIsBarCode(objG.getString("Preferred").equals("3"));
	            	
	            	singleItem.getBarcodes().add(barcode);
	
	        	}
        	}

        	
        } catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in parsing inventoryPrice or Cost items from System Five";
				Log.w(DEBUG_TAG + ".downloadInventoryItemInformationFromSystem5","Error in Download: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".downloadInventoryItemInformationFromSystem5","Error in Download: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }
    
    /**
     * Pages through all customer accounts like the inventory paging: start at 0, ask for
     * chunkLimit records, continue from LastId + 1 while LastChunk is "N". Every account is
     * collected in memory and returned once the last chunk arrives; nothing is saved here.
     */
    private Accounts downloadCustomersFromSystem5() throws Exception {
        try {
        	TJSONObject packageJSON;
        	TJSONArray AccountJSON;
        	
        	Accounts system5Accounts = new Accounts();
        	
        	int lastId = 0;
        	int chunkLimit = _appPrefs.getSynchChunkLimitInteger();
        	boolean getNextChunk = true;
        	int itemCounter = 1;
        	
			sendListViewMessage(System5LoaderMessages.Update,	"Downloading Customers from System Five in batches of " + chunkLimit + " records.");
        	while (getNextChunk == true) {
        		packageJSON = _connector.getAccounts(lastId, chunkLimit);
	        	
        		// Each page must carry an Accounts array; each element maps to one Account with
        		// its server Unique as the GUID.
        		AccountJSON = packageJSON.getJSONArray("Accounts");
		        for (int i = 0; i < AccountJSON.size(); i++) {
		        	TJSONObject objB = AccountJSON.getJSONObject(i);
		        	
		        	Account system5Account = new Account();
		
		        	system5Account.setAccountId(new GUID(Integer.parseInt(objB.getString("Unique"))));
		        	system5Account.setBusinessName(JSONFunc.desanitize(objB.getString("AName")));
		        	system5Account.setAddress1(JSONFunc.desanitize(objB.getString("Addr_1")));
		        	system5Account.setAddress2(JSONFunc.desanitize(objB.getString("Addr_2")));
		        	system5Account.setCity(JSONFunc.desanitize(objB.getString("City")));
		        	system5Account.setState(JSONFunc.desanitize(objB.getString("State")));
		        	system5Account.setPostalCode(JSONFunc.desanitize(objB.getString("Postal")));
		        	system5Account.setEmail(JSONFunc.desanitize(objB.getString("Email")));
		        	system5Account.setCountry(JSONFunc.desanitize(objB.getString("Country")));
		        	system5Account.setAccountNumber(JSONFunc.desanitize(objB.getString("AccountNumber")));
		        	// Phone is trimmed only when present, so a null phone leaves the account's
		        	// default value.
		        	if (objB.getString("Phone") != null)
		        		system5Account.setCompanyPhone(objB.getString("Phone").trim());
		        	
		        	// Contact is optional; without it the first name, last name and contact phone
		        	// keep their defaults.
		        	if (objB.has("Contact")) {
		        		TJSONObject objC = objB.getJSONObject("Contact");
			        	system5Account.setFirstName(JSONFunc.desanitize(objC.getString("FirstName")));
			        	system5Account.setLastName(JSONFunc.desanitize(objC.getString("LastName")));
			        	if (objC.getString("Phone") != null)
			        		system5Account.setPhoneNumber(JSONFunc.desanitize(objC.getString("Phone").trim()));
		        	}
		
		        	// Only the first BALANCES element is read, and its value under the key "0"
		        	// becomes the account balance. An empty array leaves the balance unset.
		        	if (objB.has("BALANCES")) {
		        		TJSONArray objC = objB.getJSONArray("BALANCES");
		        		if (objC.size() > 0) {
			    			TJSONObject objD = objC.getJSONObject(0);
			    			system5Account.setAccountBal(new WMoney(objD.getString("0")));
			    		    } 
			        } 		
		        	system5Account.setCredLimit(new WMoney(objB.getString("CreditLimit")));
		        	// PriceSchd must be numeric after trimming or the whole customer download
		        	// fails.
		        	system5Account.setContactPriceSched(Integer.parseInt(objB.getString("PriceSchd").trim()));
		        	system5Account.setWarningComment(JSONFunc.desanitize(objB.getString("WarningComment")));
		
		        	system5Accounts.add(system5Account);
		        }
		        
		        getNextChunk = (packageJSON.getString("LastChunk").equalsIgnoreCase("N"));
		        lastId = Integer.parseInt(packageJSON.getString("LastId"));
	        	// Unlike the inventory loop, a progress message is sent for every batch.
	        	sendListViewMessage(System5LoaderMessages.Update,	"Downloading Customers from System Five, batch #: " + itemCounter);
	        	if (getNextChunk == true) {
	        		lastId = lastId + 1;
	        		itemCounter = itemCounter + 1; 
	        	}
        	}
        	return system5Accounts;
        	
        } catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in parsing Customer Records from System Five";
				Log.w(DEBUG_TAG + ".downloadCustomersFromSystem5","Error in Download: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".downloadCustomersFromSystem5","Error in Download: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }

    /**
     * Deletes every stored account and then saves each downloaded one individually. The delete
     * happens before the download, so a failed download leaves no accounts stored locally until a
     * later successful run.
     */
    private void downloadCustomers() throws Exception {
        try { 
        	Accounts system5Accounts;
        	getContext().getContentResolver().delete(AccountProvider.CONTENT_ALL_RECORDS, null, null);
			sendListViewMessage(System5LoaderMessages.Update,	"Deleting existing Customer Records");
        	system5Accounts = downloadCustomersFromSystem5();
        	
			sendListViewMessage(System5LoaderMessages.Update,	"Inserting " + system5Accounts.size() + " Customer Records.");
        	for (Account system5Account : system5Accounts)
        		system5Account.save(getContext());

        } catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in downloading Customer Records from System Five";
				Log.w(DEBUG_TAG + ".downloadCustomers","Error in Download: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".downloadCustomers","Error in Download: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }

    /**
     * Fills the connector's company info from the Settings object. It then fills department info
     * from the matching Departments entry, or copies the company values when there is no
     * Departments key. Finally it replaces the free-form headers and reads the commission setting.
     * Later uploads and the tax download read these values.
     */
    private void downloadSettings() throws Exception {
        try {
			
        	TJSONObject objA = _connector.getSettings().getJSONObject("Settings");

        	Log.d(DEBUG_TAG + ".downloadSettings", objA.toString()); 

        	_connector.getCompanyInfo().setName(JSONFunc.desanitize(objA.getString("Company")));
        	_connector.getCompanyInfo().setPhoneNumber(JSONFunc.desanitize(objA.getString("Phone")));
        	_connector.getCompanyInfo().setAddress(JSONFunc.desanitize(objA.getString("Address")));
        	// City holds comma-separated city, state and country, split by
        	// extractCityStateCountry.
        	extractCityStateCountry(_connector.getCompanyInfo(), JSONFunc.desanitize(objA.getString("City")));
        	_connector.getCompanyInfo().setPostalCode(JSONFunc.desanitize(objA.getString("Postal")));
        	_connector.getCompanyInfo().setFaxNumber(JSONFunc.desanitize(objA.getString("Fax")));
        	_connector.getCompanyInfo().setPaidOutAccount(JSONFunc.desanitize(objA.getString("PaidOutAccount")));
        	_connector.getCompanyInfo().setEmail(JSONFunc.desanitize(objA.getString("email")));
        	// A null TaxArea is stored as an empty string so that the later tax request never
        	// holds a null.
        	if (objA.getString("TaxArea") != null)
        		_connector.getCompanyInfo().setTaxArea(JSONFunc.desanitize(objA.getString("TaxArea")));
        	else
        		_connector.getCompanyInfo().setTaxArea("");
	
        	if (objA.has("Departments")) {
				TJSONArray Departments = objA.getJSONArray("Departments");
				for (int i = 0; i < Departments.size(); i++) {
		        	TJSONObject objDept = Departments.getJSONObject(i);
		        	
		        	// The first entry whose No equals the connector's department wins and the loop
		        	// stops. If Departments exists but has no match, department info keeps its
		        	// earlier values.
		        	if ( Integer.parseInt(objDept.getString("No")) == _connector.getDepartment()) {
		            	_connector.getDepartmentInfo().setDeparmentId(Integer.parseInt(objDept.getString("No")));
		            	_connector.getDepartmentInfo().setName(JSONFunc.desanitize(objDept.getString("Name")));
		            	_connector.getDepartmentInfo().setPhoneNumber(JSONFunc.desanitize(objDept.getString("Phone")));
		            	_connector.getDepartmentInfo().setAddress(JSONFunc.desanitize(objDept.getString("Address")));
		            	extractCityStateCountry(_connector.getDepartmentInfo(), JSONFunc.desanitize(objDept.getString("City")));
			        	_connector.getDepartmentInfo().setPostalCode(JSONFunc.desanitize(objDept.getString("Postal")));	        	
			        	_connector.getDepartmentInfo().setFaxNumber(JSONFunc.desanitize(objDept.getString("Fax")));
			        	_connector.getDepartmentInfo().setTaxArea(JSONFunc.desanitize(objDept.getString("TaxZone")));	        	
			        	_connector.getDepartmentInfo().setInvoiceName(JSONFunc.desanitize(objDept.getString("InvoiceName")));	        	
			        	_connector.getDepartmentInfo().setEmail(JSONFunc.desanitize(objDept.getString("email")));	        	
		        		break;
		        	}
				}
        	} else {
        		// With no Departments key, department id 0 is used and every field mirrors the
        		// company, with the company name reused as the invoice name.
        		_connector.getDepartmentInfo().setDeparmentId(0);
        		_connector.getDepartmentInfo().setName(_connector.getCompanyInfo().getName());
        		_connector.getDepartmentInfo().setPhoneNumber(_connector.getCompanyInfo().getPhoneNumber());
        		_connector.getDepartmentInfo().setAddress(_connector.getCompanyInfo().getAddress());
        		_connector.getDepartmentInfo().setCity(_connector.getCompanyInfo().getCity());
        		_connector.getDepartmentInfo().setState(_connector.getCompanyInfo().getState());
        		_connector.getDepartmentInfo().setCountry(_connector.getCompanyInfo().getCountry());
        		_connector.getDepartmentInfo().setPostalCode(_connector.getCompanyInfo().getPostalCode());
        		_connector.getDepartmentInfo().setFaxNumber(_connector.getCompanyInfo().getFaxNumber());
        		_connector.getDepartmentInfo().setTaxArea(_connector.getCompanyInfo().getTaxArea());
        		_connector.getDepartmentInfo().setInvoiceName(_connector.getCompanyInfo().getName());
        		_connector.getDepartmentInfo().setEmail(_connector.getCompanyInfo().getEmail());
        	}
        	//get FreeForm Headers
        	TJSONArray freeformJSONArray = objA.getJSONArray("InvoiceFreeFormHeaders");
        	// Free-form headers are replaced only when the settings carry the array; otherwise the
        	// stored headers stay as they are.
        	if (freeformJSONArray != null) {
        		getFreeForm(freeformJSONArray);
        	}
        	getCommission();
        } catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in parsing settings from System Five";
				Log.w(DEBUG_TAG + ".downloadSettings","Error in Download: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".downloadSettings","Error in Download: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }
    
    /**
     * Empties both free-form tables, then builds one header per JSON element with its index,
     * header text, multiple-selection flag and any predefined answers, and saves all headers
     * together. It has no catch of its own, so failures are reported by downloadSettings.
     */
    private void getFreeForm(TJSONArray fJSONArray) {
    	//delete all currently saved FreeForms
    	getContext().getContentResolver().delete(FreeFormProvider.CONTENT_ALL_FREEFORMHEADER_RECORDS, null, null);
		sendListViewMessage(System5LoaderMessages.Update, "Deleting existing FreeForm Headers");
		getContext().getContentResolver().delete(FreeFormProvider.CONTENT_ALL_FREEFORMDATAENTRY_RECORDS, null, null);
		sendListViewMessage(System5LoaderMessages.Update, "Deleting existing FreeForm Data Entries");

		//local variables    	
    	FreeFormHeader freeformHeader;
    	new GUID();
    	FreeFormDataEntries dataAcceptableAnswerCollection;
    	
    	FreeFormHeaders freeFormHeaderCollection = new FreeFormHeaders();
    	
        for (int i = 0; i < fJSONArray.size(); i++) {
        	freeformHeader = new FreeFormHeader();
        	dataAcceptableAnswerCollection = new FreeFormDataEntries();
    		TJSONObject freeformObj = fJSONArray.getJSONObject(i);
    		// Header ids are random GUIDs, so ids change on every settings download; answers are
    		// linked through this id, not the server index.
    		freeformHeader.setFreeFormHeaderId(GUID.getRandomGUID());
    		// index must parse as a long or the whole settings step fails.
    		freeformHeader.setIndex(Long.parseLong(freeformObj.getString("index")));
    		freeformHeader.setFreeFormHeaderData(freeformObj.getString("Header"));
    		freeformHeader.setMultipleSelectionFlag(freeformObj.getString("Multiple"));
    		TJSONArray freeformArray = freeformObj.getJSONArray("data");
    		// A header without a data array is saved with no predefined answers.
    		if (freeformArray != null){
    			for (int j = 0; j < freeformArray.size(); j++) {
    				TJSONObject freeformArrayObj = freeformArray.getJSONObject(j);
    				FreeFormDataEntry dataAcceptableAnswerEntry = new FreeFormDataEntry();
    				dataAcceptableAnswerEntry.setFreeFormHeaderId(freeformHeader.getFreeFormHeaderId());
    				dataAcceptableAnswerEntry.setFreeformDataEntryKey(freeformArrayObj.getString("key"));
    				dataAcceptableAnswerEntry.setFreeFormDataEntryInfo(freeformArrayObj.getString("selection"));
    				dataAcceptableAnswerCollection.add(dataAcceptableAnswerEntry);
           		}
    			freeformHeader.setFreeFormPredefinedAnswers(dataAcceptableAnswerCollection);
    		}
    		freeFormHeaderCollection.add(freeformHeader);
        }
        freeFormHeaderCollection.saveAll(_context);
    }
    
    /**
     * Fetches the commission setting as a raw string and stores it on the connector unparsed.
     */
    private void getCommission() throws Exception {
    	try {

    		String CommissionSetting = _connector.getCommissionSettings();

        	Log.d(DEBUG_TAG + ".downloadSettings", CommissionSetting);
        	
        	_connector.setCommissingSetting(CommissionSetting);
        	
        } catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in parsing settings from System Five";
				Log.w(DEBUG_TAG + ".downCommissions","Error in Download: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".downCommissions","Error in Download: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }
    
    /**
     * Splits a comma-separated location into city, state and country on the department. For
     * "A,B,C" city is A, state B, country C. For "A,B" the country keeps its previous value. Parts
     * are not trimmed, so "A, B" stores state as " B".
     */
    private void extractCityStateCountry(Department dept, String inputData) {
    	// String.split drops trailing empty parts. An input of only commas, such as ",", yields an
    	// empty array and takes the else branch, while an empty string yields one empty element.
    	String [] locationDetails = inputData.split(",");
    	if (locationDetails.length > 0) {
    		dept.setCity(locationDetails[0]);
    		if (locationDetails.length > 1) {
    			dept.setState(locationDetails[1]);
    		}
    		if (locationDetails.length > 2) {
    			dept.setCountry(locationDetails[2]);
    		}
    	} else {
    		dept.setCity(inputData);
    	}
    }
    
    /**
     * Same splitting rules as the Department overload, applied to the company record.
     */
    private void extractCityStateCountry(Company comp, String inputData) {
    	String [] locationDetails = inputData.split(",");
    	if (locationDetails.length > 0) {
    		comp.setCity(locationDetails[0]);
    		if (locationDetails.length > 1) {
    			comp.setState(locationDetails[1]);
    		}
    		if (locationDetails.length > 2) {
    			comp.setCountry(locationDetails[2]);
    		}
    	} else {
    		comp.setCity(inputData);
    	}
    	
    }

    /**
     * Replaces the stored tax rates with those of the department's tax area. The area is sent
     * wrapped in single quotes. Each returned row is saved with its limits, name, rate, active
     * date and the local flag mapped from its server tax number.
     */
    @SuppressLint("SimpleDateFormat")
	private void downloadTaxes() throws Exception {
        try {
        	
        	// Local taxes are deleted before the request, so a failure leaves no tax rates stored.
        	getContext().getContentResolver().delete(TaxProvider.CONTENT_ALL_RECORDS, null, null);
			sendListViewMessage(System5LoaderMessages.Update, "Deleting existing tax rates.");

        	TJSONObject objA = _connector.getTaxes("'" + _connector.getDepartmentInfo().getTaxArea() + "'");
        	Log.d(DEBUG_TAG + ".downloadTaxes", objA.toString());  
        	
        	TJSONArray TJSONArray = objA.getJSONArray("Taxes");
            
            for (int i = 0; i < TJSONArray.size(); i++) {
            	TJSONObject objB = TJSONArray.getJSONObject(i);
            	
            	Tax tax = new Tax();
        		tax.setMaximumAmount(new WMoney(objB.getString("Max")));
        		tax.setMinimumAmount(new WMoney(objB.getString("Min")));
        		tax.setName(JSONFunc.desanitize(objB.getString("TaxName")));
        		tax.setRate(new WDecimal(objB.getString("Rate")));
        		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        		// Date must follow yyyy-MM-dd. The parsed value is stored as epoch milliseconds
        		// and formatted back the same way in the progress message.
        		Date dSS = sdf.parse(objB.getString("Date"));
        		tax.setRateActiveDate(dSS.getTime());
        		tax.setSystem5TaxId(Integer.parseInt(objB.getString("Number")));
        		// The local flag depends only on the server tax number, so the same number always
        		// maps to the same flag.
        		tax.setFlag(TaxFlags.getFlagFromSystem5Id(tax.getSystem5TaxId()));
        		
        		tax.save(getContext());
        		
    			sendListViewMessage(System5LoaderMessages.Update, "Inserting Tax Rate: " + tax.getName() + ", Active Date: " + sdf.format(dSS));
            }
        } catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in parsing taxes from System Five";
				Log.w(DEBUG_TAG + ".downloadTaxes","Error in Download: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".downloadTaxes","Error in Download: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }
    
    /**
     * Replaces stored employees with the server's users, carrying each user's check-in state
     * across by user id. It then makes sure the connector's default user id still names a suitable
     * stored employee, or picks another, or sets it to 0.
     */
    private void downloadUsers() throws Exception {
        try {
        	 
           	 boolean existingDefaultUserStillValid = false;

           	 // The old employees are read before the delete because their active check-in id and
           	 // last check-in/out times are copied onto the new records below.
           	 Employees currEmployees = new Employees(); 
           	 Cursor c = getContext().getContentResolver().query(EmployeeProvider.CONTENT_ALL_RECORDS, EmployeeProvider.ALL_FIELDS, null, null, null);
           	 currEmployees.loadFromCursor(c);
           	 c.close();
           	
           	 //may want to alter this at some time to check on whether Delete is successful.
           	 getContext().getContentResolver().delete(EmployeeProvider.CONTENT_ALL_RECORDS, null, null);
				sendListViewMessage(System5LoaderMessages.Update, "Deleting existing users.");
			 
			 TJSONObject packageJSON = _connector.getUsers();
	         Log.d(DEBUG_TAG + ".downloadUsers", packageJSON.toString());  

	         TJSONArray AccountJSON = packageJSON.getJSONArray("Users");
			 for (int i = 0; i < AccountJSON.size(); i++) {
		        // Each array element wraps the user fields in a "Words" object.
		        TJSONObject objB1 = AccountJSON.getAsJsonObject(i);
		        TJSONObject objB = objB1.getJSONObject("Words");
				// Each employee is built with the connector's current token and serial number.
				Employee employee = new Employee(_connector.getSystem5Token(), _connector.getS5SerialNumber());
				employee.setEmployeeId(new GUID(Integer.parseInt(objB.getString("Unique").trim())));
				employee.setUserId(new GUID(Integer.parseInt(objB.getString("Unique").trim())));
				employee.setUserName(JSONFunc.desanitize(objB.getString("User")));
				employee.setPinNumber(JSONFunc.desanitize(objB.getString("HashPassword")));
				// Flag48 is a bit mask read as an integer: bit value 1 sets the admin flag and bit
				// value 4 the salesperson flag. For example, "5" gives both flags Y, "4" only
				// salesperson and "1" only admin.
				if ((Integer.parseInt(objB.getJSONObject("Flags").getString("Flag48")) & 1) == 1)
					employee.setAdminUserFlag("Y");
				else
					employee.setAdminUserFlag("N");
				if ((Integer.parseInt(objB.getJSONObject("Flags").getString("Flag48")) & 4) == 4)
					employee.setSalesPersonFlag("Y");
				else
					employee.setSalesPersonFlag("N");
				
				// A user found among the old employees keeps their active check-in id and last
				// check-in and check-out times. New users start with none.
				Employee oldEmployee = currEmployees.getEmployeeByUserId(employee.getUserId());
				if (oldEmployee != null) {
	            	employee.setActiveCheckInOutId(oldEmployee.getActiveCheckInOutId());
	            	employee.setLastCheckIn(oldEmployee.getLastCheckIn());
	            	employee.setLastCheckOut(oldEmployee.getLastCheckOut());
	            	
				}
            	employee.save(getContext());
				sendListViewMessage(System5LoaderMessages.Update, "Inserting User: " + employee.getUserName());
				// The current default stays valid only when a downloaded user has a positive id,
				// equals the connector's default id and does not contain the fixed lowercase text
				// tested here.
				if (existingDefaultUserStillValid == false) {
					if (employee.getUserId().AsInteger() > 0 && employee.getUserName().toLowerCase().contains("windward") == false &&
							employee.getUserId().AsInteger() == _connector.getDefaultUserId())
						existingDefaultUserStillValid = true;
				}
	        }
			 // Otherwise the store is read again and the first employee with a positive id, whose
			 // name does not contain that text, becomes the default. If none qualifies, the
			 // default is set to 0.
			 if (existingDefaultUserStillValid == false) {
				 currEmployees = new Employees();
				 c = getContext().getContentResolver().query(EmployeeProvider.CONTENT_ALL_RECORDS, EmployeeProvider.ALL_FIELDS, null, null, null);
				 currEmployees.loadFromCursor(c);
				 c.close();
				 for (Employee currEmployee : currEmployees) {
						if (currEmployee.getUserId().AsInteger() > 0 && currEmployee.getUserName().toLowerCase().contains("windward") == false) {
							_connector.setDefaultUserId(currEmployee.getUserId().AsInteger());
							existingDefaultUserStillValid = true;
							break;
						}
				 }
				 if (existingDefaultUserStillValid == false)
					 _connector.setDefaultUserId(0);
				 
			 }
        	
        } catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in parsing users from System Five";
				Log.w(DEBUG_TAG + ".downloadUsers","Error in Download: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".downloadUsers","Error in Download: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    }
    
    /**
     * Sends the two JSON objects the connector already holds at positions 0 and 1; the caller must
     * place them there before the loader runs.
     */
    private void generateSigCaptureWaiver() throws Exception {
        try {
			sendListViewMessage(System5LoaderMessages.Update, "Sending invoice and account information to App Server. Please wait.");
			_connector.generateSigCaptureWaiver(_connector.getJSONObject(0), _connector.getJSONObject(1));
		} catch (Exception e) {
    		String errorMessage = null;
    		if (e.getMessage() == null) {
	    		errorMessage = "Problem encountered in running signature capture process.";
				Log.w(DEBUG_TAG + ".generateSigCaptureWaiver","Error in Waiver Process: " + errorMessage, e);
		    	throw new Exception(errorMessage, e);
    		} else {
    			Log.w(DEBUG_TAG + ".generateSigCaptureWaiver","Error in Waiver Process: " + e.getMessage(), e);
    			throw e;
    		}
    	}
    	
    }
    
    /* Runs on the UI thread */
    @Override public void deliverResult(System5Connector connector) {
        // A result arriving after reset is released and not delivered.
        if (isReset() && connector != null) {
            onReleaseResources(connector);
            return;
        }
        // The loader keeps the newest connector as its current result, and the previous one is
        // released afterwards when it differs.
        System5Connector oldConnector = _connector;
        _connector = connector;

        // Results are passed on only while the loader is started; a stopped loader still records
        // the new connector.
        if (isStarted())
            super.deliverResult(connector);
        /* At this point we can release the resources associated with 'oldConnector'
         * if needed; now that the new result is delivered we know that it is no longer in use */
        if (oldConnector != null && oldConnector != connector)
            onReleaseResources(oldConnector);
    }
    
   
    /**
     * Sends text through the Handler: what is the message type's ordinal, both int arguments are
     * -1 and obj is the text. The receiver maps the ordinal back, so reordering
     * System5LoaderMessages constants changes the codes it sees.
     */
    private void sendListViewMessage(System5LoaderMessages UpdateType, String message) {
		_handler.obtainMessage(UpdateType.ordinal(), -1, -1, message).sendToTarget();
    }
   

    /* Handles a request to start the Loader */
    @Override protected void onStartLoading() {
        // A load is forced when content changed since the last start or when there is no connector
        // yet. Otherwise starting the loader does not run the sync again.
        if (takeContentChanged()) {
            /* When the observer detects a change, it should call onContentChanged() on the Loader, which will
             *  cause the next call to takeContentChanged() to return true. If this is ever the case (or if the
             *  current data is null), we force a new load */
        	forceLoad();
        } else if (_connector == null) {
            /* If the current data is null... then we should make it non-null! */
        	forceLoad();
        }
    }

    /* Handles a request to stop the Loader */
    @Override protected void onStopLoading() {
        /* Attempt to cancel the current load task if possible */
        cancelLoad();
    }

    /* Handles a request to cancel a load */
    @Override public void onCanceled(System5Connector connector) {
        // A cancelled result goes through the same release hook as a replaced one, which does
        // nothing in this loader.
        super.onCanceled(connector);
        onReleaseResources(connector);
    }

    /* Handles a request to completely reset the Loader */
    @Override protected void onReset() {
        // Reset cancels any running load before releasing the current connector.
        onStopLoading();
        if (_connector != null)
            onReleaseResources(_connector);
    }
    
    /**
     * Only delegates to the superclass; it adds no behaviour.
     */
    @Override public void forceLoad() {
		super.forceLoad();
    }

    /* Helper function to take care of releasing resources associated with an actively loaded data set */
    protected void onReleaseResources(System5Connector connector) {
        /* For this Loader, nothing to do */
    }
}

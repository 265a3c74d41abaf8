/*
 * Holds app-wide state in static fields of a custom Android Application, so screens share taxes,
 * employees, the active invoice, grid layouts, edit buffers, database handles, the printer and the
 * inactivity timer across Activity changes. onCreate fills most fields with an empty placeholder
 * and a needs-load flag. Screens call a setter once data is fetched, which for taxes, employees
 * and grids also sets the loaded flag; a reload or unload method clears that flag so the next
 * screen fetches again. Database handles open lazily in initializeDBConnections and close in
 * releaseDatabases. Two nested classes record the last completed checklist and inventory count and
 * use calendar days to decide whether another is needed.
 */
package com.seltedex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.seltedex.alarm.TimerandTimerTask;
import com.seltedex.alarm.TimerandTimerTaskTimes;
import com.seltedex.business.Account;
import com.seltedex.business.Checklist;
import com.seltedex.business.ChecklistItem;
import com.seltedex.business.ComplexQuery;
import com.seltedex.business.Employee;
import com.seltedex.business.Employees;
import com.seltedex.business.GUID;
import com.seltedex.business.Inventory;
import com.seltedex.business.InventoryCount;
import com.seltedex.business.InventoryCountHeader;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.Invoice;
import com.seltedex.business.Invoices;
import com.seltedex.business.Layout;
import com.seltedex.business.LayoutItem;
import com.seltedex.business.Layouts;
import com.seltedex.business.Log;
import com.seltedex.business.Report;
import com.seltedex.business.Taxes;
import com.seltedex.business.WMoney;
import com.seltedex.data.DatabaseDriver;
import com.seltedex.enums.AlarmType;
import com.seltedex.enums.ChecklistFlag;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.InventoryCountFlag;
import com.seltedex.enums.ScreenFlag;
import com.seltedex.printers.PrinterInterface;
import com.seltedex.printers.StarPrinter;

import java.util.ArrayList;
import java.util.Calendar;

// The Android Application wrapper, which contains our uppergrid / lowergrid
// prevents resources from being reloading as the user changes screen.
public class WindwardApplication extends Application {

	/**
	 * Builds a tag such as "com.seltedex.WindwardApplication", to which each method appends
	 * its own name.
	 */
	private static final String DEBUG_TAG = WindwardApplication.class.getPackage().getName()
			+ "." + WindwardApplication.class.getSimpleName();

	/**
	 * Timer and Timer Task variables for the global timer object creation
	 */
	private static TimerandTimerTask timeandTTask = null;
	/**
	 * Shared by every TimerandTimerTask this class starts and assigned only in onCreate, so the
	 * pause time recorded by stopTimerandTimerTask stays visible to the next timer.
	 */
	private static TimerandTimerTaskTimes timerTaskTimes;

	/**
	 * Taxes and its flag work as a pair: setTaxes stores the object and marks it loaded, and
	 * reloadTaxes clears only the flag, so the old Taxes is still returned until a new one is set.
	 */
	private static Taxes _taxes;
	private static boolean _taxesLoaded;

	/**
	 * Same pairing as taxes; the nested record classes also read this list to turn employee IDs
	 * into names.
	 */
	private static Employees _employees;
	private static boolean _employeesLoaded;

	/**
	 * Starts as an empty Account, but clearLastScannedAccount sets it to null, so
	 * getLastScannedAccount can return null until newScannedAccount runs.
	 */
	private static Account _lastScannedAccount;

	/**
	 * The check flag starts true in onCreate and changes only through setCheckCashOnHand.
	 */
	private static WMoney _cashOnHand;
	private static boolean _checkCashOnHand;

	/**
	 * Not set in onCreate, so getActiveInvoice returns null until setActiveInvoice is called.
	 */
	private static Invoice _activeInvoice;

	/**
	 * Upper and lower grids each pair a Layout with a loaded flag. setUpperGrid and setLowerGrid
	 * store the Layout and mark it loaded, and the UnLoaded methods clear the flag so a screen
	 * rebuilds that grid.
	 */
	private static Layout _upperGrid;
	private static boolean _upperGridLoaded;

	private static Layout _lowerGrid;
	private static boolean _lowerGridLoaded;

	/**
	 * Edit fields have no initial value. The setters store the references they are given without
	 * copying, so a working object and its source are the same instance if a caller passes one
	 * object to both.
	 */
	private static Layout _editGrid;
    private static Layout _editGridSource;

	private static LayoutItem _editLayoutItem;
	private static LayoutItem _editLayoutItemSource;

	/**
	 * Starts as an empty Report in onCreate; setReportToPrint replaces the reference.
	 */
	private static Report _reportToPrint;

    /** Checklist Edit Variables **/
    private static Checklist _editChecklist;
    /**
     * Like the layout edit fields, these checklist references start null and are only stored and
     * returned.
     */
    private static Checklist _editChecklistSource;
    private static ChecklistItem _editChecklistItem;
    private static ChecklistItem _editChecklistItemSource;

    /**
     * Null unless connectToPrinter picked a supported printer; printReceipt, disconnectFromPrinter
     * and noPrinterSetup each test for null first.
     */
    private static PrinterInterface _printer;

    // Holds the information regarding the last ID to complete a checklist
	// and the number of milliseconds since epoch of the completion
	private static LastChecklistCompleted _lastCheckListCompleted;
	/**
	 * Both records stay null until setCheckListDateandFlag or setInventoryCountHeader runs; the
	 * matching check flags report whether that has happened yet.
	 */
	private static LastInventoryCountCompleted _lastCountCompleted;
	/**
	 * Set by the static initializer rather than in onCreate, and read through a static getter, so
	 * code without the Application instance can read it.
	 */
	private static GradientColors _actionBarColor = GradientColors.Royal_Blue;
	
	// use sw360, sw600, sw720, sw720land
	private static ScreenFlag _screenSize;

	/**
	 * Also initializes fields declared further down the class, which Java allows because method
	 * bodies may refer to later fields. The checklist and inventory-count checks start true so
	 * screens know the last-completed records still need loading. Database handles start null
	 * until initializeDBConnections runs.
	 */
	@Override
	public void onCreate() {
		// Initialize Variables 
        _screenSize = setScreenSize();
		_taxes = new Taxes();
		_taxesLoaded = false;
		_upperGrid = new Layout();
		_upperGridLoaded = false;
		_lowerGrid = new Layout();
		_lowerGridLoaded = false;
		_employees = new Employees();
		_employeesLoaded = false;
		_lastScannedAccount = new Account();
		_cashOnHand = new WMoney();
		_checkCashOnHand = true;
		_reportToPrint = new Report();
		_checkCheckListdateandFlag = true;
		_checkInventoryCountHeader = true;
		
		/** Timer and timertask setup **/
		timerTaskTimes = new TimerandTimerTaskTimes();
		
		// DB vars
		_readableDatabase = null;
		_writableDatabase = null;
		_databasesCreated = false;
		_usePrimaryMercuryWebService = true;
		
		// report vars
		_crashReport = false;
		_debugReport = false;
		
		_searchInventory = new Inventory();
		_nagivatedUpperLayouts = new Layouts();
		_nagivatedLowerLayouts = new Layouts();

		// initialize system 5 and session state
        _system5ConnectionStatus = true;
        _newInvoice = true;
        _loggedIn = false;

        Log.d(DEBUG_TAG + ".onCreate", "Starting Windward Application class");
		super.onCreate();	
	}
	
	/**
	 * Sorts the device into a bucket by its smallest width in dp, testing the largest threshold
	 * first. For example, 800 dp in landscape gives sw720land, 800 dp in portrait gives sw720, 640
	 * dp gives sw600, and anything under 360 keeps the sw360 default assigned before the checks.
	 */
	private ScreenFlag setScreenSize() {
		ScreenFlag currSize;
		Configuration config = getResources().getConfiguration();
		currSize = ScreenFlag.sw360;
		
	    if (config.smallestScreenWidthDp >= 720) {
	    	currSize = ScreenFlag.sw720;
	    	if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)  {
	    		currSize = ScreenFlag.sw720land;
	    	}
	    } else if (config.smallestScreenWidthDp >= 600) {
	    	currSize = ScreenFlag.sw600;
	    } else if (config.smallestScreenWidthDp >= 360) {
	    	currSize = ScreenFlag.sw360;
	    }
		
		return currSize;
	}

    /**
     * Static so callers without the Application instance can read it; null until onCreate has run.
     */
    public static ScreenFlag getScreenSize() {
        return _screenSize;
    }
	
	/**
	 * Closes each handle that is open, then clears _databasesCreated so a later
	 * initializeDBConnections opens new handles. If closing throws, the exception is ignored and
	 * the flag stays set. Application.onTerminate is called afterward either way.
	 */
	@SuppressWarnings("unused")
	public void releaseDatabases() {
        Log.d(DEBUG_TAG + ".releaseDatabases", "Releasing Databases.");
		try	{
			if (_readableDatabase!= null) {
				if(_readableDatabase.isOpen())
					_readableDatabase.close();
			}
			
			if (_writableDatabase != null) {
				if(_writableDatabase.isOpen())
					_writableDatabase.close();
			}
			
			_databasesCreated = false;
		} catch (Exception exp) {}
		
		super.onTerminate();
	}

	/**
	 * Not null after onCreate, which installs an empty Taxes; getTaxesLoaded tells whether it
	 * holds fetched data.
	 */
	public Taxes getTaxes() {
		return _taxes;
	}

	public boolean getTaxesLoaded() {
		return _taxesLoaded;
	}

	public void setTaxes(Taxes taxes) {
		_taxes = taxes;
		_taxesLoaded = true;
	}

	public void reloadTaxes() {
		_taxesLoaded = false;
	}

	public Layout getUpperGrid() {
		return _upperGrid;
	}

	public void setUpperGrid(Layout upperGrid) {
		_upperGrid = upperGrid;
		_upperGridLoaded = true;
	}

	public boolean getUpperGridLoaded() {
		return _upperGridLoaded;
	}

	/**
	 * Marks the grid loaded without replacing the Layout, so getUpperGridLoaded returns true while
	 * the previous Layout is still the one returned.
	 */
	public void setUpperGridLoading() {
		_upperGridLoaded = true;
	}

	public void setUpperGridUnLoaded() {
		_upperGridLoaded = false;
	}

	public Layout getLowerGrid() {
		return _lowerGrid;
	}

	public void setLowerGrid(Layout lowerGrid) {
		_lowerGrid = lowerGrid;
		_lowerGridLoaded = true;
	}

	public boolean getLowerGridLoaded() {
		return _lowerGridLoaded;
	}

	/**
	 * Has the same effect on the lower grid as setUpperGridLoading has on the upper grid.
	 */
	public void setLowerGridLoading() {
		_lowerGridLoaded = true;
	}

	public void setLowerGridUnLoaded() {
		_lowerGridLoaded = false;
	}

	public Invoice getActiveInvoice() {
		return _activeInvoice;
	}

	public void setActiveInvoice(Invoice activeInvoice) {
		WindwardApplication._activeInvoice = activeInvoice;
	}

	public Employees getEmployees() {
		return _employees;
	}

	public void setEmployees(Employees employees) {
		_employees = employees;
		_employeesLoaded = true;
	}

	public boolean getEmployeesLoaded() {
		return _employeesLoaded;
	}

	public void reloadEmployees() {
		_employeesLoaded = false;
	}

	public Account getLastScannedAccount() {
		return _lastScannedAccount;
	}

	public void clearLastScannedAccount() {
		_lastScannedAccount = null;
	}

	public void newScannedAccount() {
		_lastScannedAccount = new Account();
	}

    public WMoney getCashOnHand() {
		return _cashOnHand;
	}

	public void setCashOnHand(WMoney cashOnHand) {
		_cashOnHand = cashOnHand;
	}

	public boolean getCheckCashOnHand() {
		return _checkCashOnHand;
	}

	public void setCheckCashOnHand(boolean checkCashOnHand) {
		_checkCashOnHand = checkCashOnHand;
	}

	public Layout  getEditGrid() {
		return _editGrid;
	}
	
	public void setEditGrid(Layout editGrid) {
		_editGrid = editGrid;
	}

	public Layout  getEditGridSource() {
		return _editGridSource;
	}
	
	public void setEditGridSource(Layout editGridSource) {
		_editGridSource = editGridSource;
	}

	public LayoutItem getEditLayoutItemSource() {
		return _editLayoutItemSource;
	}

	public void setEditLayoutItemSource(LayoutItem editLayoutItemSource) {
		_editLayoutItemSource = editLayoutItemSource;
	}

	public LayoutItem getEditLayoutItem() {
		return _editLayoutItem;
	}

	public void setEditLayoutItem(LayoutItem editLayoutItem) {
		_editLayoutItem = editLayoutItem;
	}
	
	public Report getReportToPrint() {
		return _reportToPrint;
	}

	public void setReportToPrint(Report reportToPrint) {
		_reportToPrint = reportToPrint;
	}

	/**
	 * Reads the default-printer preference on every call. Only the value PRINTER_STAR_MOBILE
	 * creates and connects a StarPrinter. Any other value clears _printer, so the printing calls
	 * below only log.
	 */
	public void connectToPrinter() {
        AppPreferences _appPrefs = new AppPreferences(getApplicationContext());

		if (_appPrefs.getDefaultPrinter().equals("PRINTER_STAR_MOBILE")) {
            _printer = new StarPrinter();
            _printer.connectToPrinter(getApplicationContext());
        } else {
            _printer = null; //Set the printer to null if it's not a supported printer type
        }
	}

    /**
     * Passes the report and copy count to the connected printer; with no printer set up nothing is
     * printed and a debug line is logged.
     */
    public void printReceipt(Report reportToPrint, Context context, Resources resources, int copiesAmount) {
		if (_printer == null) {
            Log.d("Printer", "Printer object has not yet been initialized");
        } else {
            _printer.PrintReceipt(reportToPrint, context, resources, copiesAmount);
        }
	}

    /**
     * True exactly when _printer is null: before connectToPrinter has run, or after it found an
     * unsupported preference.
     */
    public boolean noPrinterSetup() {
        if (_printer == null) {
            return true;
        } else {
            return false;
        }
    }

	public void disconnectFromPrinter() {
        if (_printer == null) {
            Log.d("Printer", "Printer object has not yet been initialized");
        } else {
            _printer.disconnectFromPrinter();
        }
	}

    public PrinterInterface getPrinter() {
        return _printer;
    }

    /**
     * Method to start the timer and timerTask of the main app to be called from the various activities
     * Starts the timer with a new timerTask if none has been set yet, then always
     * stops & resets the timertask and runs the timer again
     * @param timerType (Alarm type, determines which alarm screen will be called, timeout dialog or lock screen)
     */
	public void startTimerandTimerTask(AlarmType timerType, Activity screenCurrent)	{
		// The first call creates and starts a task here. The block below then runs on every call,
		// this first one included, because the field is non-null by then.
		if (timeandTTask == null) {
			timeandTTask = new TimerandTimerTask();
			timeandTTask.startAlarmTimer(timerType, screenCurrent, timerTaskTimes);
		}
		
		// cancel timer and timertask and restart it, logic for program:
		// cancels the timer when user is working, as soon as the user 
		// pauses or does not receive an onwindow focus call for a given period of time, start
		// timer so dialog and other actions can occur (lock activity, log screen out ,etc)
		if (timeandTTask != null) {
			// Stops the running task and starts a new one with the same shared times object, so
			// each call leaves one fresh timer counting from now. On the first call, the task
			// started just above is stopped and replaced at once.
			timeandTTask.stopAlarmTimer();
			timeandTTask = null;
			timeandTTask = new TimerandTimerTask();
			timeandTTask.startAlarmTimer(timerType, screenCurrent, timerTaskTimes);
		}
	}

    /**
     * Does nothing when no timer is running. Otherwise it stops the timer, drops the reference so
     * getTimer returns null, and stores the current time as the pause time in the shared times
     * object.
     */
    public void stopTimerandTimerTask() {
        if (timeandTTask != null) {
            timeandTTask.stopAlarmTimer();
            timeandTTask = null;
            timerTaskTimes.setPauseTime(Calendar.getInstance().getTimeInMillis());
        }
    }
	
	/**
	 * Method to retrieve the timerTaskTimes object from the global class
	 * @return TimerandTimerTaskTimes object
	 */
	public TimerandTimerTaskTimes getTimerInformationObject() {
		return timerTaskTimes;
	}

    /**
     * Null before the first start and after stopTimerandTimerTask.
     */
    public TimerandTimerTask getTimer() {
        return timeandTTask;
    }

    public Checklist getEditChecklist() {
        return _editChecklist;
    }

    public void setEditChecklist(Checklist editChecklist) {
        _editChecklist = editChecklist;
    }

    public Checklist getEditChecklistSource() {
        return _editChecklistSource;
    }

    public void setEditChecklistSource(Checklist editChecklistSource) {
        _editChecklistSource = editChecklistSource;
    }

    public ChecklistItem getEditChecklistItem() {
        return _editChecklistItem;
    }

    public void setEditChecklistItem(ChecklistItem editChecklistItem) {
        _editChecklistItem = editChecklistItem;
    }

    public ChecklistItem getEditChecklistItemSource() {
        return _editChecklistItemSource;
    }

    public void setEditChecklistItemSource(ChecklistItem editChecklistItemSource) {
        _editChecklistItemSource = editChecklistItemSource;
    }

    /**
     * Builds the record from the query result and clears the check flag, so
     * checkListDateandFlagCheck returns false until onCreate runs again; the overload below stores
     * an already built record the same way.
     */
    public void setCheckListDateandFlag(ComplexQuery checkListResult) {
        _lastCheckListCompleted = new LastChecklistCompleted(checkListResult);
        _checkCheckListdateandFlag = false;
        return;
    }

    public void setCheckListDateandFlag(LastChecklistCompleted checkListResult) {
        _lastCheckListCompleted = checkListResult;
        _checkCheckListdateandFlag = false;
        return;
    }

    public LastChecklistCompleted getLastCheckListCompletedInfo() {
        return _lastCheckListCompleted;
    }

    public boolean checkListDateandFlagCheck () {
        return _checkCheckListdateandFlag;
    }

    /**
     * Copies the header's fields into a new record and clears the inventory check flag; unlike
     * checklists, there is no overload that takes an already built record.
     */
    public void setInventoryCountHeader (InventoryCountHeader checkHeader) {
        _lastCountCompleted = new LastInventoryCountCompleted(checkHeader);
        _checkInventoryCountHeader = false;
    }

    public LastInventoryCountCompleted getLastCountCompleted () {
        return _lastCountCompleted;
    }

    public boolean inventoryCountHeaderCheck() {
        return _checkInventoryCountHeader;
    }
	
	public static GradientColors getActionBarColor() {
		return _actionBarColor;
	}
	
	public void setActionBarColor(GradientColors newColor) {
		_actionBarColor = newColor;
	}
	
	/**
	 * Both modes come from string resources compared with "Y" ignoring case, so they are fixed by
	 * the build's resources, not by user preferences.
	 */
	public boolean isTrainingMode() {
		return this.getString(R.string.trainingmode).equalsIgnoreCase("Y");
	}
	
	public boolean isDemoMode() {
		return this.getString(R.string.demomode).equalsIgnoreCase("Y");
	}

    /** Checklist Variables and Class **/
    private static boolean _checkCheckListdateandFlag;
    private static boolean _checkInventoryCountHeader;
	
	/** DB Variables */
	private static SQLiteDatabase _readableDatabase;
	private static SQLiteDatabase _writableDatabase;
	private static boolean _databasesCreated;
	
	/** Mercury Web Service Variables */
	private static boolean _usePrimaryMercuryWebService;
	
	/** Reporting (Debugger) Variables */
	private static boolean _crashReport;
	private static boolean _debugReport;
	
	private static Inventory _searchInventory;
	private static Layouts _nagivatedUpperLayouts;
	private static Layouts _nagivatedLowerLayouts;
	
	private static Invoices _pendingInvoices;
	
	/** system5 Variables **/
	private static String _system5Token;
	private static boolean _system5ConnectionStatus;
    private static System5Activity.System5Info _sys5Info;
	
	private static boolean _newInvoice;
	private static boolean _loggedIn;

    public void setUseCrashReport(boolean usage) { _crashReport = usage; }
    public void setUseDebugReport(boolean usage) { _debugReport = usage; }

	public boolean getCrashReportStatus() {
        return _crashReport;
    }

	public boolean getDebugReportStatus() {
        return _debugReport;
    }

	/**
	 * Runs only once until releaseDatabases clears the flag, and both handles come from the same
	 * DatabaseDriver. The getters below return null until this has run.
	 */
	public void initializeDBConnections() {
        if (!_databasesCreated) {
            DatabaseDriver dbDriver = new DatabaseDriver(this.getApplicationContext());
            _readableDatabase = dbDriver.getReadableDatabase();
            _writableDatabase = dbDriver.getWritableDatabase();
            _databasesCreated = true;
        }
	}

    public SQLiteDatabase getReadableDatabase() { return _readableDatabase; }
    public SQLiteDatabase getWritableDatabase() { return _writableDatabase; }

    /**
     * Starts true in onCreate; togglePrimaryMercuryWebService flips it each time it is called.
     */
    public boolean usePrimaryMercuryWebService() { return _usePrimaryMercuryWebService; }
	
	/**
	 * Switches between the primary and the alternate Mercury web service
	 */
	public void togglePrimaryMercuryWebService() {
		if (_usePrimaryMercuryWebService)
			_usePrimaryMercuryWebService = false;
		else
			_usePrimaryMercuryWebService = true;
	}
	
	public void addToSearchInventoryCollection(InventoryItem inventoryItem) {
		_searchInventory.add(inventoryItem);
	}
	
	public Inventory getSearchInventoryCollection() {
		return _searchInventory;
	}
	
	/**
	 * Replaces the collection with a new empty Inventory rather than emptying it, so a reference
	 * obtained earlier from getSearchInventoryCollection keeps its old items.
	 */
	public void clearSearchInventoryCollection() {
		_searchInventory = null;
		_searchInventory = new Inventory();
	}
	
	/**
	 * Not set in onCreate, so this returns null until setPendingInvoices is called.
	 */
	public Invoices getPendingInvoices() {
		return _pendingInvoices;
	}
	
	public void setPendingInvoices(Invoices pendingInvoices) {
		_pendingInvoices = pendingInvoices;
	}
	
	/**
	 * The upper flag chooses between two separate lists here and in the methods below: true for
	 * the upper grid's history, false for the lower.
	 */
	public Layouts getNagivatedLayouts(boolean upper) {
        if(upper) {
            return _nagivatedUpperLayouts;
        } else {
            return _nagivatedLowerLayouts;
        }
	}
	
	public void addToNagivatedLayouts(Layout layout, boolean upper) {
        if(upper) {
            _nagivatedUpperLayouts.add(layout);
        } else if (!upper) {
            _nagivatedLowerLayouts.add(layout);
        }
	}

    public void removeFromNavigatedLayouts(Layout layout, boolean upper) {
        if(upper) {
            _nagivatedUpperLayouts.remove(layout);
        } else if (!upper) {
            _nagivatedLowerLayouts.remove(layout);
        }
    }

	public void clearNagivatedLayouts(boolean upper) {
        if(upper) {
            _nagivatedUpperLayouts.clear();
        } else if (!upper) {
            _nagivatedLowerLayouts.clear();
        }
	}

    /**
     * Returns false only when the stored license key equals one of the two listed values, ignoring
     * case; any other key gives true.
     */
    public boolean notWFR() {
        AppPreferences _appPrefs = new AppPreferences(this.getApplicationContext());

        // license keys that identify WFR
        if (_appPrefs.getLicenseKey().equalsIgnoreCase("056870") ||
                _appPrefs.getLicenseKey().equalsIgnoreCase("113000")) {
            return false;
        } else {
            return true;
        }
    }
	
	public void setSystem5TToken(String token) {
		_system5Token = token;
	}
	
	/**
	 * Never returns null: when no token has been set, an empty string comes back.
	 */
	public String getSystem5Token() {
		if (_system5Token != null)
			return _system5Token;
		else
			return "";
	}
	
	public void setAppOnlineStatus(boolean status) {
		_system5ConnectionStatus = status;
	}
	
	/**
	 * Starts true in onCreate and changes only through setAppOnlineStatus.
	 */
	public boolean getAppOnlineStatus() {
		return _system5ConnectionStatus;
	}

    public void setSys5InfoObject(System5Activity.System5Info object) {
        _sys5Info = object;
    }

    /**
     * Not set in onCreate, so null until setSys5InfoObject is called.
     */
    public System5Activity.System5Info getSys5InfoObject() {
        return _sys5Info;
    }
	
	/**
	 * _newInvoice starts true and _loggedIn starts false in onCreate; both change only through
	 * their setters.
	 */
	public void setNewInvoiceCheck(boolean newInvoice) {
		_newInvoice = newInvoice;
	}
	
	public boolean getNewInvoiceCheck() {
		return _newInvoice;
	}
	
	public void setIsLoggedIn(boolean isLoggedIn) {
		_loggedIn = isLoggedIn;
	}
	
	public boolean getIsLoggedIn() {
		return _loggedIn;
	}

    /**
     * Class to store data regarding who, when, and what type of checklists have been
     * completed within the application, mainly used to determine
     * whether a user needs a checklist prior to clocking in or out.
     */
	public static class LastChecklistCompleted {
		/**
		 * Plain fields; both constructors fill all three through the setters below.
		 */
		private GUID _employeeID;
		private long _lastCompleteTime;
		private ChecklistFlag _lastChecklistType;

		public LastChecklistCompleted(GUID lastID, long completeTime, ChecklistFlag lastType) {
			setEmployeeID(lastID);
			setLastCompleteTime(completeTime);
			setLastChecklistType(lastType);
		}

		/**
		 * When the query carries no checklist flag, the record falls back to a random employee
		 * GUID, time 0 and Closing. Time 0 is the epoch, which is never the current day, so
		 * doWeNeedCheckList then returns true through its first branch.
		 */
		public LastChecklistCompleted(ComplexQuery checklistQueryResult) {
			if (checklistQueryResult.getCheckListFlag() != null) {
				setEmployeeID(checklistQueryResult.getEmployeeID());
				setLastCompleteTime(checklistQueryResult.getCompleteDate());
				setLastChecklistType(checklistQueryResult.getCheckListFlag());
			} else {
				setEmployeeID(GUID.getRandomGUID());
				setLastCompleteTime(0);
				setLastChecklistType(ChecklistFlag.Closing);
			}
		}
		
		public GUID getEmployeeID() {
			return _employeeID;
		}
		
		public void setEmployeeID(GUID employeeID) {
			_employeeID = employeeID;
		}
		
		/**
		 * Looks the ID up in the outer class's static employee list, so the result depends on what
		 * setEmployees last stored; an unmatched ID gives an empty name.
		 */
		public String getEmployeeName() {
			Employee user = _employees.getEmployeeByEmployeeId(getEmployeeID());
			if (user != null)
				return user.getUserName();
			else
				return "";
		}

		public long getLastCompleteTime() {
			return _lastCompleteTime;
		}
		
		public void setLastCompleteTime(long completeTime) {
			_lastCompleteTime = completeTime;
		}

		public ChecklistFlag getLastChecklistType() {
			return _lastChecklistType;
		}
		
		public void setLastChecklistType(ChecklistFlag checkType) {
			_lastChecklistType = checkType;
		}

		public boolean doWeNeedCheckList (Context context, ChecklistFlag timeCheck) {
	        AppPreferences _appPrefs = new AppPreferences(context);
	        _appPrefs.SetPrefDefaults(context);

            boolean completedToday;

			// Converts both the stored completion time and now into year and day-of-year using the
			// default calendar and time zone. Because both fields are compared, the same
			// day-of-year in a different year does not count as today.
			Calendar completeDate = Calendar.getInstance();
			completeDate.setTimeInMillis(_lastCompleteTime);
			int dayOfYear = completeDate.get(Calendar.DAY_OF_YEAR);
			int year = completeDate.get(Calendar.YEAR);

			Calendar currentDate = Calendar.getInstance();
			int currentDay = currentDate.get(Calendar.DAY_OF_YEAR);
			int currentYear = currentDate.get(Calendar.YEAR);

			Log.d("checkListCompleted", " " + _lastCompleteTime);
			Log.d("checkListCompleted", "Current: year / day of year   " + currentYear + " " + currentDay);
			Log.d("checkListCompleted", "Last Completed: year / day of year  " + year + " " + dayOfYear);

			// completed today when the last completion falls on the current calendar day
			if ((currentYear == year) && (currentDay == dayOfYear))	{
                completedToday = true;
			} else {
                completedToday = false;
            }

			// The order of checks matters. A record not completed today needs a new checklist
			// whether it was Opening or Closing, and a Closing done today needs none, so only an
			// Opening done today reaches the timeCheck branches. Example: with an Opening
			// completed this morning, timeCheck Closing gives true and timeCheck Opening gives
			// false.
			if (((!completedToday) && (getLastChecklistType() == ChecklistFlag.Closing))
					|| ((!completedToday) && (getLastChecklistType() == ChecklistFlag.Opening)))	{
				// last checklist was not completed today, a checklist is needed
				Log.d("Time", "doWeNeedCheckList()? !completedToday, Flag = Closing");
				return true;
			} else if ((completedToday) && (getLastChecklistType() == ChecklistFlag.Closing))	{
				Log.d("Time", "doWeNeedCheckList()? completedToday, Flag = Closing");
				return false;
			} else if (timeCheck == ChecklistFlag.Opening) {
				if ((getLastChecklistType() == ChecklistFlag.Opening) && (completedToday))	{
					// user has already completed open checklist today, do not allow to go to it
					Log.d("Time", "doWeNeedCheckList()? completedToday, Flag = Opening");
					return false;
				} else if ((getLastChecklistType() == ChecklistFlag.Opening) && (!completedToday))	{
					// user has already completed open checklist on different date than today, always show this behavior
					Log.d("Time", "doWeNeedCheckList()? !completedToday, Flag = Opening");
					return true;
				}
			} else if (timeCheck == ChecklistFlag.Closing) {
				if ((getLastChecklistType() == ChecklistFlag.Opening) && (completedToday))	{
					// open checklist completed today, the close checklist is still needed
					Log.d("Time", "doWeNeedCheckList()? completedToday, Flag = Closing");
					return true;
				} else if ((getLastChecklistType() == ChecklistFlag.Opening) && (!completedToday))	{
					// this should never occur, caught by earlier one
					Log.d("Time", "doWeNeedCheckList()? !completedToday, Flag = Closing");
					return false;
				}
			}
			// Reached when the last type is neither Opening nor Closing, or when an Opening done
			// today meets a timeCheck that is neither value.
			Log.d("Time", "doWeNeedCheckList()? default return false");
			return false;
		}
	}

    /**
     * Class to store data regarding who, when, and what type of inventory counts have been
     * completed within the application, mainly used to determine
     * whether a user needs an inventory count.
     */
    public static class LastInventoryCountCompleted {

        /**
         * Keeps its data in its own InventoryCountHeader, which the accessors below read and
         * write; _inventoryCountSize is held separately and stays 0 unless it is set.
         */
        private InventoryCountHeader _lastCount;
        private long _inventoryCountSize;

        /**
         * This constructor leaves the count size at 0.
         */
        public LastInventoryCountCompleted(GUID lastID, long completeTime, InventoryCountFlag lastType) {
            _lastCount = new InventoryCountHeader();
            _lastCount.setEmployeeID(lastID);
            _lastCount.setCountDateandTime(completeTime);
            _lastCount.setInventoryCountFlag(lastType);
        }

        /**
         * Copies fields from the given header into a fresh one instead of keeping the caller's
         * object. With a known flag, the size becomes the number of counted items. With the
         * unknown flag, the record falls back to a random GUID, time 0 and closing, which makes
         * doWeNeedCount return true.
         */
        public LastInventoryCountCompleted(InventoryCountHeader lastCount) {
            _lastCount = new InventoryCountHeader();
            if (lastCount.getInventoryCountFlag() != InventoryCountFlag.unknown) {
                setEmployeeID(lastCount.getEmployeeID());
                setLastCompleteTime(lastCount.getCountDateandTime());
                setLastCountType(lastCount.getInventoryCountFlag());
                ArrayList<InventoryCount> countedItems = lastCount.getCountedItems();
                this._inventoryCountSize = countedItems.size();
            } else {
                setEmployeeID(GUID.getRandomGUID());
                setLastCompleteTime(0);
                setLastCountType(InventoryCountFlag.closing);
            }
        }
        
        public void setInventoryCountSize (long size) {
        	_inventoryCountSize = size;
        }
        
        public long getInventoryCountSize () {
        	return _inventoryCountSize;
        }

        public GUID getEmployeeID() {
            return _lastCount.getEmployeeID();
        }

        public void setEmployeeID(GUID lastID) {
            _lastCount.setEmployeeID(lastID);
        }

        /**
         * Uses the same lookup as LastChecklistCompleted, through the shared static employee list.
         */
        public String getEmployeeName() {
            Employee user = _employees.getEmployeeByEmployeeId(getEmployeeID());
            if (user != null)
                return user.getUserName();
            else
                return "";
        }

        public long getLastCompleteTime() {
            return _lastCount.getCountDateandTime();
        }

        public void setLastCompleteTime(long completeTime) {
            _lastCount.setCountDateandTime(completeTime);
        }

        public InventoryCountFlag getLastCountType() {
            return _lastCount.getInventoryCountFlag();
        }

        public void setLastCountType(InventoryCountFlag checkType) {
            _lastCount.setInventoryCountFlag(checkType);
        }

        /**
         * Follows the same order of checks as doWeNeedCheckList, using the lowercase opening and
         * closing flags. For example, a closing count from yesterday gives true, a closing count
         * from today gives false, and an opening count from today gives true only when timeCheck
         * is closing.
         */
        public boolean doWeNeedCount (Context context, InventoryCountFlag timeCheck) {
            AppPreferences _appPrefs = new AppPreferences(context);
            _appPrefs.SetPrefDefaults(context);
            boolean completedToday;
            Calendar completeDate = Calendar.getInstance();
            completeDate.setTimeInMillis(_lastCount.getCountDateandTime());
            int dayOfYear = completeDate.get(Calendar.DAY_OF_YEAR);
            int year = completeDate.get(Calendar.YEAR);

            Calendar currentDate = Calendar.getInstance();
            int currentDay = currentDate.get(Calendar.DAY_OF_YEAR);
            int currentYear = currentDate.get(Calendar.YEAR);

            Log.d("countCompleted", " " + _lastCount.getCountDateandTime());
            Log.d("countCompleted", "Current: year / day of year   " + currentYear + " " + currentDay);
            Log.d("countCompleted", "Last Completed: year / day of year  " + year + " " + dayOfYear);

            // completed today when the last count falls on the current calendar day
            if ((currentYear == year) && (currentDay == dayOfYear))	{
                completedToday = true;
            } else {
                completedToday = false;
            }

            if (((!completedToday) && (getLastCountType() == InventoryCountFlag.closing))
                    || ((!completedToday) && (getLastCountType() == InventoryCountFlag.opening))) {
                // last count was not completed today, a count is needed
                Log.d("Time", "doWeNeedCount()? !completedToday, Flag = Closing");
                return true;
            } else if ((completedToday) && (getLastCountType() == InventoryCountFlag.closing)) {
                Log.d("Time", "doWeNeedCount()? completedToday, Flag = Closing");
                return false;
            } else if (timeCheck == InventoryCountFlag.opening) {
                if ((getLastCountType() == InventoryCountFlag.opening) && (completedToday))	{
                    // user has already completed open count today, do not allow to go to it
                    Log.d("Time", "doWeNeedCount()? completedToday, Flag = Opening");
                    return false;
                } else if ((getLastCountType() == InventoryCountFlag.opening) && (!completedToday))	{
                    // user has already completed open count on different date than today, always show this behavior
                    Log.d("Time", "doWeNeedCount()? !completedToday, Flag = Opening");
                    return true;
                }
            } else if (timeCheck == InventoryCountFlag.closing) {
                if ((getLastCountType() == InventoryCountFlag.opening) && (completedToday))	{
                    // open count completed today, the close count is still needed
                    Log.d("Time", "doWeNeedCount()? completedToday, Flag = Closing");
                    return true;
                } else if ((getLastCountType() == InventoryCountFlag.opening) && (!completedToday))	{
                    // this should never occur, caught by earlier one
                    Log.d("Time", "doWeNeedCount()? !completedToday, Flag = Closing");
                    return false;
                }
            }
            Log.d("Time", "doWeNeedCount()? default return false");
            return false;
        }
    }

}

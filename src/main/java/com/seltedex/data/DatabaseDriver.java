/*
 * Builds and migrates the app's local SQLite database and fills it with starting rows. The Android
 * open helper calls onCreate once for a new database file and onUpgrade when the stored version is
 * below DATABASE_VERSION. onCreate first creates the base tables, then replays every versioned
 * step through onUpgrade, so new and upgraded installs end with the same columns. After the schema
 * is complete it inserts the two grid layouts that are always required and, when the seeddata
 * string resource is Y, demo inventory, prices, taxes, employees, checklists and a waiver through
 * small insert helpers. The two layout ids are made once in onCreate and passed to both seeding
 * methods, so demo layout items point at the seeded layouts.
 */
package com.seltedex.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.seltedex.R;
import com.seltedex.business.GUID;
import com.seltedex.business.HMAC;
import com.seltedex.business.Log;
import com.seltedex.enums.KeyType;
import com.seltedex.enums.LayoutFlag;
import com.seltedex.enums.WaiverFlag;

import java.util.Calendar;
import java.util.UUID;

/**
 * Each seeding helper rethrows a failed insert as SQLException with the cause message appended, so
 * the failure leaves onCreate and the open call that triggered it. SQLiteOpenHelper runs onCreate
 * and onUpgrade inside one transaction, so a database that fails part way through creation is
 * rolled back rather than left half built.
 */
public class DatabaseDriver extends SQLiteOpenHelper {
	/**
	 * Context passed to the constructor; onCreate reads the seeddata string resource through it to
	 * decide whether demo rows are inserted.
	 */
	private Context _context;
	
	/**
	 * Prefix for log tags; each call appends the method name, giving tags such as DEBUG_TAG +
	 * ".onCreate".
	 */
	private static final String DEBUG_TAG = "com.seltedex.data.DatabaseDriver";

	/**
	 * File name the helper opens in the app's database directory; a different name points at a
	 * different file, which the helper would create from scratch through onCreate instead of
	 * upgrading.
	 */
	private static final String DATABASE_NAME = "windward.db";
	
	public static final String COL_URL = "url";
	
	/**
	 * SQLiteOpenHelper stores this number in the database file and calls onUpgrade when the stored
	 * number is lower. Raising it to N needs a matching case N in onUpgrade, because onCreate and
	 * real upgrades both run steps only up to this value.
	 */
	public static final int DATABASE_VERSION = 17; // current version

	public DatabaseDriver(Context context) {
		// Passing null as the cursor factory gives the default cursors; the database file is not
		// opened here but on the first getReadableDatabase or getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		_context = context;
	}
	
	/**
	 * Runs only when no database file exists yet. The tables below are the version 1 shape; the
	 * onUpgrade replay then alters them, for example the CheckInOut table below is dropped and
	 * recreated with an OutDateTime column by the version 2 step. Inventory only gains the
	 * WaiverRequired, CommentRequired and Countable columns that insertInventoryRecord writes in
	 * steps 4 and 7, and Employee only gains the CheckInOutId, AdminUserFlag, Token and UserFlags
	 * columns that insertEmployee writes in steps 2 and 3, so seeding must come after the replay.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		Log.d(DEBUG_TAG + ".onCreate", "Create Inventory Table");
		// Version 1 columns only; steps 4, 7 and 12 add WaiverRequired, CommentRequired,
		// Countable, WarningComment, InvoicePrintedComment, SaleStartDate and SaleEndDate.
		db.execSQL("CREATE TABLE Inventory ("
				+ "_id TEXT PRIMARY KEY, "
				+ "PartNumber TEXT, "
				+ "Description TEXT, "
				+ "Quantity LONG, "
				+ "ListPrice INTEGER, "
				+ "CategoryId INTEGER, "
				+ "MiscItemFlag TEXT, "
				+ "TaxFlags INTEGER);");
		
		
		Log.d(DEBUG_TAG + ".onCreate", "Create Invoice Table");
		// Later steps add WaiverFileName (9), NumberOfHelmets (11), ReferenceNumber (14),
		// S5InvoiceId (15), InvoicePriceLevel (16) and SalesPersonId (17) to this table.
		db.execSQL("CREATE TABLE Invoice ("
				+ "_id TEXT PRIMARY KEY, "
				+ "InvoiceNumber TEXT, "
				+ "InvoiceDate LONG, "
				+ "EmployeeId TEXT, "
				+ "AccountId INTEGER, "
				+ "InvoiceType TEXT, "
				+ "InvoiceStatus TEXT, "
				+ "SubTotal INTEGER, "
				+ "Tax1 INTEGER, "
				+ "Tax2 INTEGER, "
				+ "Tax3 INTEGER, "
				+ "Tax4 INTEGER, "
				+ "Tax5 INTEGER, "
				+ "Tax6 INTEGER, "
				+ "Tax7 INTEGER, "
				+ "Tax8 INTEGER, "
				+ "TransmissionStatus TEXT, "
				+ "Comment TEXT);");
		
		Log.d(DEBUG_TAG + ".onCreate", "Create Invoice Item Table");
		// Later steps add WaiverRequired (10), KeyType (16) and SalesPersonId (17) to this table.
		db.execSQL("CREATE TABLE InvoiceItem ("
				+ "_id TEXT PRIMARY KEY, "
				+ "InvoiceId INTEGER, "
				+ "PartNumber TEXT, "
				+ "InventoryId INTEGER, "
				+ "ListPrice INTEGER, "
				+ "SellingPrice INTEGER, "
				+ "Quantity INTEGER, "
				+ "Description TEXT, "
				+ "Comment TEXT, "
				+ "TaxFlags INTEGER);");

		Log.d(DEBUG_TAG + ".onCreate", "Create Tax Table");
		// One row per tax; the demo seeding writes two rows through insertTax, with TaxFlag values
		// 1 and 2.
		db.execSQL("CREATE TABLE Tax ("
				+ "_id TEXT PRIMARY KEY, "
				+ "System5Id INTEGER, "
				+ "RateActiveDate LONG, "
				+ "TaxFlag INTEGER, "
				+ "TaxRate INTEGER, "
				+ "TaxName TEXT, "
				+ "MinimumAmount INTEGER, "
				+ "MaximumAmount INTEGER);");

		Log.d(DEBUG_TAG + ".onCreate", "Create Layout Table");
		// Holds the grids that group LayoutItem rows; seedMandatoryData always inserts an
		// UpperGrid and a LowerGrid row here.
		db.execSQL("CREATE TABLE Layout ("
				+ "_id TEXT PRIMARY KEY, "
				+ "Description TEXT, "
				+ "DefaultSetFlag INTEGER);");

		Log.d(DEBUG_TAG + ".onCreate", "Create LayoutItem Table");
		// LayoutId holds a Layout _id as text, and KeyType holds the ordinal of a KeyType constant
		// as written by insertLayoutItemRecord.
		db.execSQL("CREATE TABLE LayoutItem ("
				+ "_id TEXT PRIMARY KEY, "
				+ "LayoutId TEXT, "
				+ "LayoutOrder INTEGER, "
				+ "InventoryId TEXT, "
				+ "Caption TEXT, "
				+ "Description TEXT, "
				+ "KeyType INTEGER, "
				+ "Quantity INTEGER, "
				+ "ListPrice INTEGER, "
				+ "SellingPrice INTEGER, "
				+ "TaxFlags INTEGER, "
				+ "WaiverRequiredFlag TEXT, "
				+ "PartNumber TEXT, "
				+ "Status TEXT, "
				+ "CommentRequired TEXT);");

		Log.d(DEBUG_TAG + ".onCreate", "Create Account Table");
		// Step 12 adds business, balance, credit and price schedule columns, and step 13 adds
		// GeneratedOnTablet.
		db.execSQL("CREATE TABLE Account ("
				+ "_id TEXT PRIMARY KEY, "
				+ "FirstName TEXT, "
				+ "LastName TEXT, "
				+ "Address1 TEXT, "
				+ "Address2 TEXT, "
				+ "City TEXT, "
				+ "State TEXT, "
				+ "Country TEXT, "
				+ "PostalCode TEXT, "
				+ "PhoneNumber TEXT, "
				+ "Email TEXT, "
				+ "SendNews TEXT, "
				+ "SendWaiver TEXT);");

		Log.d(DEBUG_TAG + ".onCreate", "Create Payment Table");
		// Step 5 adds Voided, CardNumber and ExpiryDate, and step 6 adds ProcessData plus an index
		// on InvoiceId.
		db.execSQL("CREATE TABLE Payment ("
				+ "_id TEXT PRIMARY KEY, "
				+ "Amount INTEGER, "
				+ "PaymentType TEXT, "
				+ "InvoiceId TEXT, "
				+ "AuthNumber TEXT, "
				+ "AuthDate LONG, "
				+ "BankRef TEXT, "
				+ "Reference1 TEXT, "
				+ "Reference2 TEXT, "
				+ "Token TEXT, "
				+ "Result TEXT, "
				+ "Message TEXT);");

		Log.d(DEBUG_TAG + ".onCreate", "Create Waiver Table");
		db.execSQL("CREATE TABLE Waiver ("
				+ "_id TEXT PRIMARY KEY, "
				+ "Name TEXT, "
				+ "DefaultSetFlag INTEGER);");

		Log.d(DEBUG_TAG + ".onCreate", "Create WaiverSection Table");
		db.execSQL("CREATE TABLE WaiverSection ("
				+ "_id TEXT PRIMARY KEY, "
				+ "WaiverId TEXT, "
				+ "WaiverOrder INTEGER, "
				+ "Header TEXT, "
				+ "SectionText TEXT);");
		
		Log.d(DEBUG_TAG + ".onCreate", "Create Employee Table");
		// Steps 2, 3 and 17 add CheckInOutId, AdminUserFlag, Token, UserFlags and
		// IsSalesPersonFlag to this table.
		db.execSQL("CREATE TABLE Employee ("
				+ "_id TEXT PRIMARY KEY, "
				+ "UserId TEXT, "
				+ "UserName TEXT, "
				+ "EmployeeNumber TEXT, "
				+ "PinNumber TEXT, "
				+ "LastCheckIn LONG, "
				+ "LastCheckOut LONG);");

		Log.d(DEBUG_TAG + ".onCreate", "Create CheckInOut Table");
		// On a new database this table is still empty when the version 2 step drops it and
		// recreates it with an extra OutDateTime column.
		db.execSQL("CREATE TABLE CheckInOut ("
				+ "_id TEXT PRIMARY KEY, "
				+ "EmployeeId TEXT, "
				+ "CheckInOutFlag TEXT, "
				+ "InOutDateTime LONG);");

		Log.d(DEBUG_TAG + ".onCreate", "Create Checklist Table");
		db.execSQL("CREATE TABLE Checklist ("
				+ "_id TEXT PRIMARY KEY, "
				+ "Name TEXT, "
				+ "DefaultFlag TEXT);");

		Log.d(DEBUG_TAG + ".onCreate", "Create ChecklistItem Table");
		db.execSQL("CREATE TABLE ChecklistItem ("
				+ "_id TEXT PRIMARY KEY, "
				+ "ChecklistId TEXT, "
				+ "ItemOrder INTEGER, "
				+ "Item TEXT);");
		
		Log.d(DEBUG_TAG + ".onCreate", "Create ChecklistDate Table");
		// Step 8 adds an Uploaded column to this table and sets it to 'N' on existing rows.
		db.execSQL("CREATE TABLE ChecklistDate ("
				+ "_id TEXT PRIMARY KEY, "
				+ "ChecklistId TEXT, "
				+ "CompletedDate LONG, "
				+ "EmployeeId TEXT);");

		Log.d(DEBUG_TAG + ".onCreate", "Create InventoryCount Table");
		// Each count row links to a header through CountHeaderId and records an amount for one
		// InventoryId.
		db.execSQL("CREATE TABLE InventoryCount ("
				+ "_id TEXT PRIMARY KEY, "
				+ "CountHeaderId TEXT, "
				+ "InventoryId TEXT, "
				+ "InventoryAmount LONG);");

		Log.d(DEBUG_TAG + ".onCreate", "Create InventoryCountHeader Table");
		// Header rows group counts by employee and time; InsertInventoryCountHeader writes rows of
		// this shape.
		db.execSQL("CREATE TABLE InventoryCountHeader ("
				+ "_id TEXT PRIMARY KEY, "
				+ "EmployeeId TEXT, "
				+ "InventoryCountFlag TEXT, "
				+ "DateandTime LONG);");

		
		// Once tables are created run onUpgrade to add columns to the tables.
		// Passing in 1 forces upgrade to run.
		this.onUpgrade(db, 1, DATABASE_VERSION);
		
		
		//This creates or updates both the UpperGrid and LowerGrid for layouts, 
		//this must be run before SeedData
		UUID upperGridLayoutId = UUID.randomUUID();
		// Both ids are generated before any seeding so that the Layout rows from seedMandatoryData
		// and the LayoutItem rows from seedData share them. Demo sale items go to the upper grid
		// and discount keys to the lower grid. Each new install gets a fresh random pair.
		UUID lowerGridLayoutId = UUID.randomUUID();		
		
		// Seed any mandatory data here.
		seedMandatoryData(db, upperGridLayoutId, lowerGridLayoutId);

		// Check the appropriate flag in the string.xml file to see if demo data should be seeded.
		if ( _context.getResources().getString(R.string.seeddata).equalsIgnoreCase("Y") ) {
			// Seed the data.
			seedData(db, upperGridLayoutId, lowerGridLayoutId);
		}
		
	}

	/**
	 * Called by the helper with the stored and current versions, and by onCreate with 1. The
	 * pre-increment in the loop skips oldVersion itself: with oldVersion 15 and newVersion 17,
	 * version becomes 16 and runs case 16, then 17 runs case 17, then 18 fails the test and the
	 * loop ends. When both versions are equal no step runs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(DEBUG_TAG + ".onUpgrade", "############## On Upgrade Called, oldversion: " + oldVersion + " new version: " + newVersion + " ###################");
		
		// Apply each version step after oldVersion up to and including newVersion.
		for (int version = oldVersion; ++version <= newVersion;)
		{
			// There is no case 1 because version 1 is the base schema from onCreate, and there is
			// no default branch, so a version number without a case is passed over without any
			// change.
			switch(version) {
				case 2:
					Log.d(DEBUG_TAG + ".onUpgrade", "############## Upgrading to Version 2 ###################");
					db.execSQL("alter table Employee add column CheckInOutId TEXT");
					db.execSQL("alter table Employee add column AdminUserFlag TEXT");
					// Dropping the table discards any CheckInOut rows before the new definition
					// with OutDateTime is created.
					db.execSQL("drop table CheckInOut");
					db.execSQL("CREATE TABLE CheckInOut ("
							+ "_id TEXT PRIMARY KEY, "
							+ "EmployeeId TEXT, "
							+ "CheckInOutFlag TEXT, "
							+ "InOutDateTime LONG, "
							+ "OutDateTime LONG);");
					break;
		
		
				case 3:
					Log.d(DEBUG_TAG + ".onUpgrade", "############## Upgrading to Version 3 ###################");
					db.execSQL("alter table Employee add column Token TEXT");
					db.execSQL("alter table Employee add column UserFlags TEXT");
					break;
		
				case 4:
					Log.d(DEBUG_TAG + ".onUpgrade", "############## Upgrading to Version 4 ###################");
					db.execSQL("alter table Inventory add column WaiverRequired TEXT");
					db.execSQL("alter table Inventory add column CommentRequired TEXT");
					// ALTER TABLE ADD COLUMN leaves existing rows null, so this update gives every
					// existing Inventory row 'N' for both new flags; rows inserted later carry
					// whatever their insert supplies.
					db.execSQL("update Inventory set WaiverRequired = 'N', CommentRequired = 'N'");
					break;
	
				case 5:
					Log.d(DEBUG_TAG + ".onUpgrade", "############## Upgrading to Version 5 ###################");
					db.execSQL("alter table Payment add column Voided TEXT");
					// Backfills the new Voided flag to 'N' on every existing payment before the
					// card columns are added, which are left null.
					db.execSQL("update Payment set Voided = 'N'");
					db.execSQL("alter table Payment add column CardNumber TEXT");
					db.execSQL("alter table Payment add column ExpiryDate TEXT");
					break;
				
				case 6:
					Log.d(DEBUG_TAG + ".onUpgrade", "############## Upgrading to Version 6 ###################");
					db.execSQL("alter table Payment add column ProcessData TEXT");
					// CREATE INDEX without IF NOT EXISTS fails if the index is already there, so
					// this step must run only once per database, which the stored version number
					// ensures.
					db.execSQL("create index Payment_Index_1 on Payment(InvoiceId)");
					break;
					
				case 7:
					Log.d(DEBUG_TAG + ".onUpgrade", "############## Upgrading to Version 7 ###################");
					db.execSQL("alter table Inventory add column Countable TEXT");
					// Every existing Inventory row is marked as not countable; demo rows inserted
					// later set Countable themselves.
					db.execSQL("update Inventory set Countable = 'N'");
					break;
					
				case 8:
					Log.d(DEBUG_TAG + ".onUpgrade", "############## Upgrading to Version 8 ###################");
					db.execSQL("alter table ChecklistDate add column Uploaded TEXT");
					// Existing checklist completions are marked 'N' for Uploaded.
					db.execSQL("update ChecklistDate set Uploaded = 'N'");
					break;
					
				case 9:
					Log.d(DEBUG_TAG + ".onUpgrade", "############## Upgrading to Version 9 ###################");
					db.execSQL("alter table Invoice add column WaiverFileName TEXT");
					break;
					
				case 10:
					Log.d(DEBUG_TAG + ".onUpgrade", "############## Upgrading to Version 10 ###################");
					db.execSQL("alter table InvoiceItem add column WaiverRequired TEXT");
					db.execSQL("update InvoiceItem set WaiverRequired = 'N'");
					break;
				
				case 11:
					Log.d(DEBUG_TAG + ".onUpgrade", "############## Upgrading to Version 11 ###################");
					db.execSQL("alter table Invoice add column NumberOfHelmets INTEGER");
					// Existing invoices get 0 helmets instead of null.
					db.execSQL("update Invoice set NumberOfHelmets = 0");
					break;
					
				case 12:
					Log.d(DEBUG_TAG + ".onUpgrade", "############## Upgrading to Version 12 ###################");
					// Step 12 creates five new tables and widens Inventory and Account; of the new
					// tables, only InventoryPrice receives demo rows in seedData.
					db.execSQL("CREATE TABLE MainCategory ("
							+ "_id TEXT PRIMARY KEY, "
							+ "MainName TEXT, "
							+ "CategoryStart TEXT, "
							+ "CategoryEnd TEXT, "
							+ "S5_MainCatId TEXT);");
					db.execSQL("CREATE TABLE SubCategory ("
							+ "_id TEXT PRIMARY KEY, "
							+ "CategoryName TEXT, "
							+ "CategoryType TEXT, "
							+ "S5_SubCatId TEXT);");
					db.execSQL("CREATE TABLE BarCode ("
							+ "_id TEXT PRIMARY KEY, "
							+ "BarcodeCharacters TEXT, "
							+ "isBarCode TEXT, "
							+ "InventoryId TEXT);");
					db.execSQL("CREATE TABLE InventoryPrice ("
							+ "_id TEXT PRIMARY KEY, "
							+ "InventoryId TEXT, "
							+ "PriceLevel TEXT, "
							+ "RegPriceSchedule TEXT, "
							+ "SalesPriceSchedule TEXT, "
							+ "SalePrice LONG, "
							+ "RegularPrice LONG, "
							+ "PriceQuantity LONG, "
							+ "Department INTEGER);");
					db.execSQL("CREATE TABLE Cost ("
							+ "_id TEXT PRIMARY KEY, "
							+ "StandardWholeSale LONG, "
							+ "StandardLanded LONG, "
							+ "NextWholeSale LONG, "
							+ "NextLanded LONG, "
							+ "AvgWholeSale LONG, "
							+ "AvgLanded LONG);");
					db.execSQL("alter table Inventory add column WarningComment TEXT");
					db.execSQL("alter table Inventory add column InvoicePrintedComment TEXT");
					db.execSQL("alter table Inventory add column SaleStartDate LONG");
					db.execSQL("alter table Inventory add column SaleEndDate LONG");
					db.execSQL("alter table Account add column BusinessName TEXT");
					db.execSQL("alter table Account add column AccountNumber TEXT");
					db.execSQL("alter table Account add column ContactPhoneNum TEXT");
					db.execSQL("alter table Account add column AccountBalance INTEGER");
					db.execSQL("alter table Account add column CreditLimit INTEGER");
					db.execSQL("alter table Account add column PriceSchedule INTEGER");
					db.execSQL("alter table Account add column WarningComment TEXT");
					break;
					
				case 13:
					Log.d(DEBUG_TAG + ".onUpgrade", "############## Upgrading to Version 13 ###################");
					db.execSQL("alter table Account add column GeneratedOnTablet TEXT");
					// Every Account that exists when this step runs is marked 'Y'.
					db.execSQL("update Account set GeneratedOnTablet = 'Y'");
					break;
					
				case 14:
					Log.d(DEBUG_TAG + ".onUpgrade", "############## Upgrading to Version 14 ###################");
					db.execSQL("alter table Invoice add column ReferenceNumber TEXT");
					// Order matters here: InvoiceNumber is copied into ReferenceNumber before
					// being emptied, so a row with InvoiceNumber 'A100' ends with ReferenceNumber
					// 'A100' and an emptied InvoiceNumber; swapping the two updates would lose
					// every number.
					db.execSQL("update Invoice set ReferenceNumber = InvoiceNumber");
					db.execSQL("update Invoice set InvoiceNumber = ''");					
					break;
					
				case 15:
					Log.d(DEBUG_TAG + ".onUpgrade", "############## Upgrading to Version 15 ###################");
					db.execSQL("alter table Invoice add column S5InvoiceId TEXT");
					break;
					
				case 16:
					Log.d(DEBUG_TAG + ".onUpgrade", "############## Upgrading to Version 16 ###################");
					// Existing invoice items and invoices keep null in the two new columns because
					// this step does no backfill.
					db.execSQL("alter table InvoiceItem add column KeyType INTEGER");
					db.execSQL("alter table Invoice add column InvoicePriceLevel INTEGER");
					break;

				case 17:
					Log.d(DEBUG_TAG + ".onUpgrade", "############## Upgrading to Version 17 ###################");
					// Step 17 adds three free-form tables, then the sales person flag on Employee
					// and sales person ids on Invoice and InvoiceItem.
					db.execSQL("CREATE TABLE FreeFormHeader ("
							+ "_id TEXT PRIMARY KEY, "
							+ "File_id LONG, "
							+ "FreeFormHeader_Index LONG, "
							+ "FreeFormHeader_Data TEXT, "
							+ "FreeFormHeader_MultipleSelect TEXT);");

					db.execSQL("CREATE TABLE FreeFormDataEntries ("
							+ "_id TEXT PRIMARY KEY, "
							+ "FreeFormHeader_id TEXT, "
							+ "FreeFormDataEntry_key LONG, "
							+ "DataEntry TEXT);");

					db.execSQL("CREATE TABLE FreeForm ("
							+ "_id TEXT PRIMARY KEY, "
							+ "Record_id TEXT, "
							+ "File_id LONG, "
							+ "FreeForm_HeaderIndex LONG, "
							+ "FreeFormCharacterData TEXT);");

					db.execSQL("alter table Employee add column IsSalesPersonFlag TEXT");
					db.execSQL("alter table Invoice add column SalesPersonId TEXT");
					db.execSQL("alter table InvoiceItem add column SalesPersonId TEXT");
					break;
			}	
		}
	}

	/*
	 * Table data that must always be created.
	 */
	private void seedMandatoryData(SQLiteDatabase db, UUID upperGridLayoutId, UUID lowerGridLayoutId){
		// Runs on every new database, whatever the seeddata flag, and inserts the UpperGrid and
		// LowerGrid Layout rows with DefaultSetFlag taken from LayoutFlag.toString. Any exception
		// is logged and rethrown as SQLException with its message, which makes onCreate fail.
		try {
			db.execSQL("insert into Layout (_id, Description, DefaultSetFlag) values ('" +
				upperGridLayoutId.toString() + 
				"', 'UpperGrid', '" + LayoutFlag.toString(LayoutFlag.UpperGrid) + "');");
			
			db.execSQL("insert into Layout (_id, Description, DefaultSetFlag) values ('" +
				lowerGridLayoutId.toString() + 
				"', 'LowerGrid', '" + LayoutFlag.toString(LayoutFlag.LowerGrid) + "');");
		} catch (Exception e) {
			Log.d(DEBUG_TAG + ".seedMandatoryData", "Unable to seed table data.");
			throw new SQLException("Failed to seed table data: " + e.getMessage());
		}
	}
	
	
	
	
	/*
	 * Table data that is used to aid in demonstrating the app.
	 */
	private void seedData(SQLiteDatabase db, UUID upperGridLayoutId, UUID lowerGridLayoutId) {
		// Seeds taxes, then inventory with its layout items and prices, then employees, checklists
		// and the waiver. Every helper rethrows as SQLException and the catch below rethrows
		// again, so the first failing insert stops the remaining seeding.
		GUID recordId;
		try {

			// Seed the Tax data.
			Calendar d = Calendar.getInstance();
			d.set(2013, 2, 19);				// NOTE: Months are 0 indexed, so March = 2
			// Both tax rows share the same active date and use 0 for the minimum and maximum
			// amounts; they differ only in System5Id, TaxFlag, rate and name.
			insertTax(db, 1, d.getTimeInMillis(), 1, 7000000, "GST", 0, 0);
			insertTax(db, 2, d.getTimeInMillis(), 2,	5000000, "PST", 0, 0);
			Log.d(DEBUG_TAG + ".seedData", "Tax table seeded with data.");

			// Seed the inventory data, Layout and LayoutItem table.
			recordId = new GUID(1);
			// Each demo item follows the same pattern: one Inventory row, one upper-grid
			// LayoutItem at order 1 pointing at the same id, and two InventoryPrice rows for price
			// levels "0" and "1". Price arguments come in the order sale then regular, so level
			// "0" stores 99900 for both while level "1" stores a sale price of 90000 against a
			// regular price of 99900. This item passes Countable "Y", as does item 6; the others
			// pass "N".
			insertInventoryRecord(db, recordId, "WIDGET-01", "Blue Widget", 1000000, 99900, 1, "N", 3, "N", "N", "Y");
			insertLayoutItemRecord(db, upperGridLayoutId, 1, recordId, "Blue Widget", "Blue Widget", KeyType.Sale, 1000000, 99900, 99900, 3, "N", "WIDGET-01", "A", "N");
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"0","50.0000","75.0000",99900,99900,0,1);
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"1","50.0000","75.0000",90000,99900,0,1);
			
			recordId = new GUID(2);
			insertInventoryRecord(db, recordId, "WIDGET-02", "Red Widget", 1000000, 99900, 1, "N", 1, "N", "N", "N");
			insertLayoutItemRecord(db, upperGridLayoutId, 1, recordId, "Red Widget", "Red Widget", KeyType.Sale, 1000000, 99900, 99900, 3, "N", "WIDGET-02", "A", "N");
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"0","50.0000","75.0000",99900,99900,0,1);
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"1","50.0000","75.0000",90000,99900,0,1);
			
			recordId = new GUID(3);
			insertInventoryRecord(db, recordId, "GERAN-EA", "Geranium - each", 1000000, 9900, 1, "N", 3, "N", "N", "N");
			insertLayoutItemRecord(db, upperGridLayoutId, 1, recordId, "Geranium - each", "Geranium - each", KeyType.Sale, 1000000, 9900, 9900, 3, "N", "GERAN-EA", "A", "N");
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"0","50.0000","75.0000",9900,9900,0,1);
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"1","50.0000","75.0000",9000,9900,0,1);
			
			recordId = new GUID(4);
			insertInventoryRecord(db, recordId, "MARIGOLD-4PAK", "Marigold - 4 Pack", 1000000, 47900, 1, "N", 3, "N", "N", "N");
			insertLayoutItemRecord(db, upperGridLayoutId, 1, recordId, "Marigold - 4 Pack", "Marigold - 4 Pack", KeyType.Sale, 1000000, 47900, 47900, 3, "N", "MARIGOLD-4PAK", "A", "N");
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"0","50.0000","75.0000",47900,47900,0,1);
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"1","50.0000","75.0000",43900,47900,0,1);
			
			recordId = new GUID(5);
			insertInventoryRecord(db, recordId, "PANSY-6PAK", "Pansies - 6 pack", 1000000, 79900, 1, "N", 3, "N", "N", "N");
			insertLayoutItemRecord(db, upperGridLayoutId, 1, recordId, "Pansies - 6 pack", "Pansies - 6 pack", KeyType.Sale, 1000000, 79900, 79900, 3, "N", "PANSY-6PAK", "A", "N");
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"0","50.0000","75.0000",79900,79900,0,1);
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"1","50.0000","75.0000",75000,79900,0,1);
			
			recordId = new GUID(6);
			insertInventoryRecord(db, recordId, "BALL-00", "NBA All-Star Basketball", 1000000, 349900, 1, "N", 3, "N", "N", "Y");
			insertLayoutItemRecord(db, upperGridLayoutId, 1, recordId, "NBA All-Star Basketball", "NBA All-Star Basketball", KeyType.Sale, 1000000, 349900, 349900, 3, "N", "BALL-00", "A", "N");
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"0","50.0000","75.0000",349900,349900,0,1);
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"1","50.0000","75.0000",319900,349900,0,1);
			
			recordId = new GUID(7);
			insertInventoryRecord(db, recordId, "B130-00", "Baseball Glove ", 1000000, 799900, 1, "N", 3, "N", "N", "N");
			insertLayoutItemRecord(db, upperGridLayoutId, 1, recordId, "Baseball Glove", "Baseball Glove", KeyType.Sale, 1000000, 799900, 799900, 3, "N", "B130-00", "A", "N");
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"0","50.0000","75.0000",799900,799900,0,1);
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"1","50.0000","75.0000",759900,799900,0,1);
			
			recordId = new GUID(8);
			insertInventoryRecord(db, recordId, "RAW-DRINK", "RAW Sporting Drink Mango", 1000000, 29900, 1, "N", 2, "N", "N", "N");
			insertLayoutItemRecord(db, upperGridLayoutId, 1, recordId, "Mango Drink", "RAW Sporting Drink Mango", KeyType.Sale, 1000000, 29900, 29900, 3, "N", "RAW-DRINK-C", "A", "N");
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"0","50.0000","75.0000",29900,29900,0,1);
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"1","50.0000","75.0000",24900,29900,0,1);
			
			recordId = new GUID(9);
			insertInventoryRecord(db, recordId, "JERSEY-TEAM-L", "Team Jersey Large White", 1000000, 299900, 1, "N", 3, "N", "N", "N");
			insertLayoutItemRecord(db, upperGridLayoutId, 1, recordId, "Jersey Large White", "Team Jersey Large White", KeyType.Sale, 1000000, 299900, 299900, 3, "N", "JERSEY-TEAM-L", "A", "N");
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"0","50.0000","75.0000",299900,299900,0,1);
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"1","50.0000","75.0000",279900,299900,0,1);
			
			recordId = new GUID(10);
			insertInventoryRecord(db, recordId, "D44-60", "50\" Buffet", 1000000, 3399900, 1, "N", 3, "N", "N", "N");
			insertLayoutItemRecord(db, upperGridLayoutId, 1, recordId, "50\" Buffet", "50\" Buffet", KeyType.Sale, 1000000, 3399900, 3399900, 3, "N", "D44-60", "A", "N");
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"0","50.0000","75.0000",3399900,3399900,0,1);
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"1","50.0000","75.0000",3329900,3399900,0,1);
			
			recordId = new GUID(11);
			insertInventoryRecord(db, recordId, "D44-70", "64\" Hutch", 1000000, 4699900, 1, "N", 3, "N", "N", "N");
			insertLayoutItemRecord(db, upperGridLayoutId, 1, recordId, "64\" Hutch", "64\" Hutch", KeyType.Sale, 1000000, 4699900, 4699900, 3, "N", "D44-70", "A", "N");
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"0","50.0000","75.0000",4699900,4699900,0,1);
			insertInventoryPriceRecord( db, GUID.getRandomGUID(), recordId,"1","50.0000","75.0000",4639900,4699900,0,1);
			
			recordId = new GUID(12);
			// The miscellaneous part sets MiscItemFlag to 'Y' and uses KeyType.Misc, its layout
			// key carries 50000 for list and selling price instead of the inventory row's 4000000,
			// and no InventoryPrice rows are written for it.
			insertInventoryRecord(db, recordId, "MISC-1", "Miscellaneous Part 1", 1000000, 4000000, 1, "Y", 3, "N", "N", "N");
			insertLayoutItemRecord(db, upperGridLayoutId, 1, recordId, "MISC", "Miscellaneous Part 1", KeyType.Misc, 1000000, 50000, 50000, 3, "N", "MISC-1", "A", "N");
			
			// Seed Discount items.
			recordId = new GUID(13);
			// Discount keys go into the lower grid at order 5 with a quantity of -1000000. The
			// arguments set CommentRequired to 'Y' for this coupon and 'N' for the percent
			// discount below, which uses KeyType.DiscountPercent instead of DiscountAmount.
			insertInventoryRecord(db, recordId, "DISCOUNT", "Discount - Coupon", 1000000, 100000, 1, "N", 1, "N", "Y", "N");
			insertLayoutItemRecord(db, lowerGridLayoutId, 5, recordId, "Coupon $10", "Coupon $10", KeyType.DiscountAmount, -1000000, 100000, 100000, 3, "N", "DISCOUNT", "A", "N");

			recordId = new GUID(14);
			insertInventoryRecord(db, recordId, "DISCPER", "Discount - %", 1000000, 50000, 1, "N", 1, "N", "N", "N");
			insertLayoutItemRecord(db, lowerGridLayoutId, 5, recordId, "5% Off", "Discount - %", KeyType.DiscountPercent, -1000000, 50000, 50000, 3, "N", "DISCPER", "A", "N");

			Log.d(DEBUG_TAG + ".seedData", "Layout and Layout Items tables seeded with data.");

			// Seed the Employee table.
			UUID employeeId1 = UUID.randomUUID();
			UUID employeeId2 = UUID.randomUUID();
			UUID employeeId3 = UUID.randomUUID();
			// Each demo employee gets a random record id, a GUID user id and the same pin;
			// insertEmployee hashes the pin before storing it.
			GUID userId1 = new GUID(4);
			GUID userId2 = new GUID(5);
			GUID userId3 = new GUID(6);
			insertEmployee(db, employeeId1, userId1, "Demo User 1", "1234-5678", "1234");
			insertEmployee(db, employeeId2, userId2, "Demo User 2", "2345-6789", "1234");
			insertEmployee(db, employeeId3, userId3, "Demo User 3", "3456-7890", "1234");

			Log.d(DEBUG_TAG + ".seedData", "Employee table seeded with data.");


			// Seed the Checklist and ChecklistItem tables.
			UUID openningChecklistId = UUID.randomUUID();
			// Two checklists are seeded, flagged 'O' for the opening list here and 'C' for the
			// closing list below, each with items numbered 1 to 5 in ItemOrder.
			db.execSQL("insert into Checklist (_id, Name, DefaultFlag) values ('" +
					openningChecklistId.toString() + 
					"', 'Open of Day Checklist', 'O');");
			insertChecklistItem(db, openningChecklistId, 1, "Put out sandwich boards");
			insertChecklistItem(db, openningChecklistId, 2, "Unlock tills.");
			insertChecklistItem(db, openningChecklistId, 3, "Unlock bikes.");
			insertChecklistItem(db, openningChecklistId, 4, "Count float.");
			insertChecklistItem(db, openningChecklistId, 5, "Download data from Head Office.");

			UUID closingChecklistId = UUID.randomUUID();
			db.execSQL("insert into Checklist (_id, Name, DefaultFlag) values ('" +
					closingChecklistId.toString() + 
					"', 'End Of Day Checklist', 'C');");
			insertChecklistItem(db, closingChecklistId, 1, "Sweep floors.");
			insertChecklistItem(db, closingChecklistId, 2, "Lock up tills.");
			insertChecklistItem(db, closingChecklistId, 3, "Lock up bikes.");
			insertChecklistItem(db, closingChecklistId, 4, "Prepare bank deposit.");
			insertChecklistItem(db, closingChecklistId, 5, "Upload data to Head Office.");

			Log.d(DEBUG_TAG + ".seedData", "Checklist and ChecklistItem tables seeded with data.");


			// Seed the Waiver table.
			UUID waiverId = UUID.randomUUID();
			// One waiver is seeded with DefaultSetFlag from WaiverFlag.Active, followed by its
			// sections.
			db.execSQL("insert into Waiver (_id, Name,DefaultSetFlag) values ('" +
					waiverId.toString() + 
					"', 'Default Waiver', '" + WaiverFlag.toString(WaiverFlag.Active) + "');");

			// Sections are inserted as 4, 1, 2, 3, so the reading sequence comes only from
			// WaiverOrder and not from insertion order.
			insertWaiverItem(db, waiverId, 4,
				"EXPRESS ASSUMPTION OF RISK AND RESPONSIBILITY: ", 	
				"I agree to assume responsibility for those risks identified herein and those not specifically identified.  I certify that I am (we are) physically and mentally capable of participating in this activity.  My/Our participation in this activity is purely voluntary. No one is forcing me/us to participate. I/We elect to participate in spite of the risks.  Therefore, I assume full responsibility, for myself and any minor children for which I am responsible, for bodily injury, accidents, illness, death, loss of personal property and any related expenses.  I acknowledge that if during the activity I/we may experience fatigue, chill and/or dizziness it may diminish my/our reaction time and increase the...");
			
			// Section 1 is a title row with a header and empty section text.
			insertWaiverItem(db, waiverId, 1, "ACKNOWLEDGMENT OF RISKS, ASSUMPTION OF RISK AND RESPONSIBILITY AND RELEASE OF LIABILITY", "");

			insertWaiverItem(db, waiverId, 2,
				"ACKNOWLEDGE THIS WARNING:",
				"There are significant elements of risk in any adventure, sport or activity associated with pedal driven cycles, skates, surfboards and boats including, but not limited to boats, surfboards and cycles, (referred to herein as “activity”) and the use of any equipment it is up to you to master the basics – moving, maneuvering, braking and turning. Otherwise you pose a danger to yourself and to others."
			);
			
			insertWaiverItem(db, waiverId, 3,
				"ACKNOWLEDGMENT OF RISKS:",
				"I/We recognize that there are inherent risks in this type of activity. These risks may result in serious injury or death, and include but are not limited to the following: 1) Falls; 2) Collisions with pedestrians, cycles, cycle riders, vehicles, manmade and natural objects; 3) Hazards of trails, routes, waterways or roadways including uneven or unstable surfaces, steep grades sharp turns and/or obstructions; 4) The presence of water, sand, gravel, mud, oil and debris – which may inhibit my ability to maneuver or stop; 5) Hot and cold weather and head related injuries or illnesses including hypothermia, frostnip, frostbite, heat exhaustion, heat stroke and dehydration; 6) Inclement weather, varied or severe wind, weather or temperature conditions; 7) Slippery conditions associated with fog drip, rain, other precipitation and ice; 8) Fog banks which can reduce visibility to near zero; 8) My physical coordination, ability to balance or control a cycle the speed at which I travel and my ability to follow directions; 9) Equipment failure including tire puncture and problems in shifting and or braking; 10) Loss of or damage to personal property; 11) Accidents or illnesses occurring in remote places where there are no available medical facilities 12) Drowning.  I/We understand the description of these risks is not complete and that unknown or unanticipated risks may result in injury, illness or death."
			);

			Log.d(DEBUG_TAG + ".seedData", "Waiver and Waiversection table seeded with data.");

		} catch (Exception e) {
			Log.d(DEBUG_TAG + ".seedData", "Unable to seed table data.");
			throw new SQLException("Failed to seed table data: " + e.getMessage());
		}
	}
	
	/**
	 * Writes one WaiverSection row with a new random _id under the given waiver. The values are
	 * placed inside quoted SQL literals in the statement text, and a failure is logged and
	 * rethrown as SQLException.
	 */
	private void insertWaiverItem(SQLiteDatabase db, UUID waiverId, int order, String header, String text) {
		try {
			db.execSQL("insert into WaiverSection (_id, WaiverId, WaiverOrder, Header, SectionText) values ('" +
					UUID.randomUUID().toString() + "', '" +
					waiverId.toString() + "', " +
					order + ", '" +
					header + "', '" +
					text + "');");
		} catch (SQLException e) {
			Log.d(DEBUG_TAG + ".insertWaiverSection", "Unable to seed WaiverItem table data.");
			throw new SQLException("Failed to seed WaiverItem table data: " + e.getMessage());
		}
	}

	/**
	 * Writes eleven Inventory columns, three of which (WaiverRequired, CommentRequired, Countable)
	 * exist only after upgrade steps 4 and 7, so this works only once onCreate has replayed
	 * onUpgrade. Flag arguments are stored as text such as 'Y' or 'N'; numbers are written
	 * unquoted.
	 */
	private void insertInventoryRecord(SQLiteDatabase db, GUID inventoryId, String partNumber, String description,
			long quantity, long listPrice, int categoryId, String miscItemFlag, int taxFlags, String waiverRequired, String commentRequired, String countable) {
		try {
			db.execSQL("insert into Inventory (_id, PartNumber, Description, Quantity, ListPrice, " +
					"CategoryId, MiscItemFlag, TaxFlags, WaiverRequired, CommentRequired, Countable) values ('" +
					inventoryId.toString() + 
					"', '" + partNumber +
					"', '" + description +
					"', " + quantity +
					", " + listPrice +
					", " + categoryId + 
					", '" + miscItemFlag + 
					"', " + taxFlags + 
					", '" + waiverRequired + 
					"', '" + commentRequired + 
					"', '" + countable + 
					"');");
		} catch (SQLException e) {
			Log.d(DEBUG_TAG + ".insertInventoryRecord", "Unable to seed table data.");
			throw new SQLException("Failed to seed table data: " + e.getMessage());
		}
	}
	
	/**
	 * Price level and both schedule values are stored as quoted text, while the two prices,
	 * quantity and department are written as numbers. The salePrice parameter comes before
	 * regPrice to match the SalePrice, RegularPrice column order.
	 */
	private void insertInventoryPriceRecord(SQLiteDatabase db, GUID inventoryPriceId, GUID inventoryId, String priceLevel,
		String regPriceSched,String salePriceSched,long salePrice,long regPrice,long priceQuant,int department) {
		try {
			db.execSQL("insert into InventoryPrice (_id, InventoryId, PriceLevel, RegPriceSchedule, SalesPriceSchedule, SalePrice, RegularPrice, PriceQuantity, Department) values ('" +
					inventoryPriceId.toString() + 
					"', '" + inventoryId.toString() +
					"',  '" + priceLevel + 
					"', '" + regPriceSched + 
					"', '" + salePriceSched + 
					"', " + salePrice +
					", " + regPrice + 
					", " + priceQuant + 
					", " + department + 
					");");
		} catch (SQLException e) {
			Log.d(DEBUG_TAG + ".insertInventoryPriceRecord", "Unable to seed table data.");
			throw new SQLException("Failed to seed table data: " + e.getMessage());
		}
	}	

	/**
	 * Writes one LayoutItem with a new random _id. KeyType is stored as keyType.ordinal(), so
	 * reordering the KeyType constants would change how existing rows read back. Every demo call
	 * passes "A" for Status.
	 */
	private void insertLayoutItemRecord(SQLiteDatabase db, UUID layoutId, int layoutOrder, GUID inventoryId, String caption, String description, 
			KeyType keyType, long quantity, long listPrice, long sellingPrice, int taxFlags, String waiverRequired, String partNumber, String status, String commentRequired) {
		try {
			db.execSQL("insert into LayoutItem (_id, LayoutId, LayoutOrder, InventoryId, Caption, Description, KeyType, " +
					"Quantity, ListPrice, SellingPrice, TaxFlags, WaiverRequiredFlag, PartNumber, Status, CommentRequired) values ('" +
					UUID.randomUUID().toString() + 
					"', '" + layoutId.toString() +
					"', " + layoutOrder +
					", '" + inventoryId.toString() +
					"', '" + caption + 
					"', '" + description + 
					"', " + keyType.ordinal() + 
					", " + quantity +
					", " + listPrice + 
					", " + sellingPrice + 
					", " + taxFlags + 
					", '" + waiverRequired + 
					"', '" + partNumber + 
					"', '" + status + 
					"', '" + commentRequired + 
					"');");
		} catch (SQLException e) {
			Log.d(DEBUG_TAG + ".insertLayoutItemRecord", "Unable to seed Layout Item table data.");
			throw new SQLException("Failed to seed Layout Item table data: " + e.getMessage());
		}
	}	

	private void insertEmployee(SQLiteDatabase db, UUID recordId, GUID userId, String userName, String employeeNumber, String pinNumber) {
		try {
			// The pin number is stored as an HMAC digest keyed with the flags and token.
			String md5Token = "12345.54321";
			String md5Flags = "12345";
			try {
				// LastCheckIn and LastCheckOut start at 0.0, CheckInOutId is null and
				// AdminUserFlag is 'Y', so every demo employee is stored as an admin user.
				db.execSQL("insert into Employee (_id, UserId, UserName, " +
						"EmployeeNumber, PinNumber, LastCheckIn, LastCheckOut, CheckInOutId, AdminUserFlag, Token, UserFlags) values ('" +
						recordId.toString() + 
						"', '" + userId.toString() +
						"', '" + userName + 
						"', '" + employeeNumber + 
						"', '" + HMAC.hmacDigest(pinNumber, md5Flags + md5Token) + 
						"', 0.0" +
						", 0.0" +
						", null" +
						", 'Y'" +
						", '" + md5Token +
						"', '" + md5Flags + 
						"');");
			} catch (Exception e) {
				// Any exception from the digest or the insert is printed here and not rethrown, so
				// seedData goes on to the next employee.
				e.printStackTrace();
			}
		} catch (SQLException e) {
			Log.d(DEBUG_TAG + ".insertEmployee", "Unable to seed Employee table data.");
			throw new SQLException("Failed to seed Employee table data: " + e.getMessage());
		}
	}	

	/**
	 * Writes one ChecklistItem with a new random _id; the order argument sets ItemOrder, which
	 * holds the position within the checklist.
	 */
	private void insertChecklistItem(SQLiteDatabase db, UUID checklistId, int order, String item) {
		try {
			db.execSQL("insert into ChecklistItem (_id, ChecklistId, ItemOrder, " +
					"Item) values ('" +
					UUID.randomUUID().toString() + 
					"', '" + checklistId.toString() +
					"', " + order +
					", '" + item + 
					"');");
		} catch (SQLException e) {
			Log.d(DEBUG_TAG + ".insertChecklistItem", "Unable to seed ChecklistItem table data.");
			throw new SQLException("Failed to seed ChecklistItem table data: " + e.getMessage());
		}
	}	

	/**
	 * Static because it uses no instance state; each call writes one Tax row with a new random _id
	 * and the given rate, flag and limits.
	 */
	private static void insertTax(SQLiteDatabase db, int system5Id, long rateActiveDate, int taxFlags, int taxRate, String taxName, int minimumAmount, int maximumAmount) {
		try {
			db.execSQL("insert into Tax (_id, System5Id, RateActiveDate, TaxFlag, " +
					"TaxRate, TaxName, MinimumAmount, MaximumAmount) values ('" +
					UUID.randomUUID().toString() + 
					"', " + system5Id +
					", " + rateActiveDate + 
					", " + taxFlags +
					", " + taxRate +
					", '" + taxName +
					"', " + minimumAmount +
					", " + maximumAmount +
					");");
		} catch (SQLException e) {
			Log.d(DEBUG_TAG + ".insertTax", "Unable to seed tax table data.");
			throw new SQLException("Failed to seed tax table data: " + e.getMessage());
		}
	}

	/**
	 * Writes one InventoryCountHeader with a new random _id, the employee id and flag, and
	 * completeDate stored in the DateandTime column; a failure is logged and rethrown as
	 * SQLException.
	 */
	private void InsertInventoryCountHeader(SQLiteDatabase db, UUID employeeId, String InventoryCountFlag, long completeDate)
	{
		try {
			db.execSQL("insert into InventoryCountHeader (_id, EmployeeId, InventoryCountFlag, DateandTime) values ('" +
					UUID.randomUUID().toString() + 
					"' , '" + employeeId.toString() + 
					"', '" + InventoryCountFlag + 
					"', " + completeDate +
					");");
		} catch (SQLException e) {
			Log.d(DEBUG_TAG + ".InsertInventoryCountHeader", "Unable to seed InventoryCountHeader table data.");
			throw new SQLException("Failed to seed InventoryCountHeader table data: " + e.getMessage());
		}
	}
}

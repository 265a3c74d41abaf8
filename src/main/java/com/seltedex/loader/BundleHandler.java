/*
 * Builds and decodes Android Bundles that describe content-provider queries. Each static factory
 * writes one QueryType's ordinal, plus at most one string argument under the id, flag or search
 * key. readBundle reads that ordinal back and maps it to a content Uri, appending the string as a
 * path suffix where the query takes one. It stores both the type and the Uri for getUri and
 * getQueryType, so readBundle must run before either getter, which otherwise return
 * QueryType.Unknown and null.
 */
package com.seltedex.loader;

import android.net.Uri;
import android.os.Bundle;

import com.seltedex.business.GUID;
import com.seltedex.business.Log;
import com.seltedex.data.AccountProvider;
import com.seltedex.data.CheckInOutProvider;
import com.seltedex.data.ChecklistProvider;
import com.seltedex.data.ComplexQueryProvider;
import com.seltedex.data.EmployeeProvider;
import com.seltedex.data.FreeFormProvider;
import com.seltedex.data.InventoryProvider;
import com.seltedex.data.InvoiceProvider;
import com.seltedex.data.LayoutProvider;
import com.seltedex.data.TaxProvider;
import com.seltedex.data.WaiverProvider;
import com.seltedex.enums.ChecklistFlag;
import com.seltedex.enums.InvoiceTransmissionStatus;
import com.seltedex.enums.LayoutFlag;
import com.seltedex.enums.QueryType;
import com.seltedex.enums.WaiverFlag;

public class BundleHandler
{

	private static final String	DEBUG_TAG		= "com.seltedex.loader.BundleHandler";

	/**
	 * Key under which every factory stores the QueryType ordinal; readBundle reads it back with
	 * getInt, so the int written and the enum order read must agree.
	 */
	private static final String	QUERYTYPEVALUE	= "QueryType";
	
	/**
	 * Key for a flag enum converted to text by that enum's static toString; only the three
	 * ByDefaultFlag cases read it.
	 */
	private static final String	FLAGVALUE		= "FlagValue";

	/**
	 * Key for a GUID's database string; the id-based cases read it.
	 */
	private static final String	IDVALUE			= "IDValue";
	
	/**
	 * Key for free text or a derived value; six cases read it, and only the inventory and customer
	 * searches pass it through Uri.encode.
	 */
	private static final String	SEARCHVALUE		= "SearchValue";

	/**
	 * readBundle sets this before choosing the Uri, so when the default case throws, this field
	 * already holds the unmapped type while _uri keeps its earlier value.
	 */
	private QueryType			_queryType		= QueryType.Unknown;

	/**
	 * Stays null until readBundle maps a query type, and is replaced on each successful call.
	 */
	private Uri					_uri			= null;

	/**
	 * Decodes a bundle made by one of the static factories below; throws for a null bundle or a
	 * type with no case, and each case reads only the one argument key its factory writes.
	 */
	public void readBundle(Bundle bundle) throws Exception
	{
		if (bundle == null)
		{
			throw new Exception("com.seltedex.loader.BundleHandler. readBundle: No bundle passed into readBundle.");
		}
		// Bundle.getInt returns 0 when the key is absent, so a bundle without it decodes as the
		// constant with ordinal 0; an int outside the enum's range throws
		// ArrayIndexOutOfBoundsException instead of reaching the default case.
		_queryType = QueryType.values()[bundle.getInt(QUERYTYPEVALUE)];
		// Whole-table queries use a fixed provider Uri; the rest append "/" and a bundle string,
		// and since Java string concatenation turns null into "null", a missing argument gives a
		// Uri ending in "/null" rather than an exception.
		switch (_queryType)
		{
			case QueryAllEmployees:
				_uri = EmployeeProvider.CONTENT_ALL_RECORDS;
				break;
			case QueryAllInvoices:
				_uri = InvoiceProvider.CONTENT_ALL_RECORDS;
				break;
			case QueryAllTaxes:
				_uri = TaxProvider.CONTENT_ALL_RECORDS;
				break;
			case QueryAllInventory:
				_uri = InventoryProvider.CONTENT_ALL_RECORDS;
				break;
			// Shares its Uri with QueryPendingInvoiceCount, so only getQueryType tells the two
			// apart.
			case QueryInvoiceCount:
				_uri = ComplexQueryProvider.CONTENT_INVOICECOUNT;
				break;
			case QueryAccountByAccountId:
				_uri = Uri.parse(AccountProvider.CONTENT_BY_ACCOUNTID + "/" + bundle.getString(IDVALUE));
				break;
			case QueryWaiverByDefaultFlag:
				_uri = Uri.parse(WaiverProvider.CONTENT_BY_DEFAULTFLAG + "/" + bundle.getString(FLAGVALUE));
				break;
			case QueryWaiverSectionByWaiverId:
				_uri = Uri.parse(WaiverProvider.SECTION_CONTENT_BY_WAIVERID + "/" + bundle.getString(IDVALUE));
				break;
			case QueryCashOnHand:
				_uri = ComplexQueryProvider.CONTENT_CASHONHANDAMOUNT;
				break;
			case QueryChecklistByDefaultFlag:
				_uri = Uri.parse(ChecklistProvider.CONTENT_BY_DEFAULTFLAG + "/" + bundle.getString(FLAGVALUE));
				break;
			case QueryAllChecklists:
				_uri = ChecklistProvider.CONTENT_ALL_RECORDS;
				break;
			case QueryAllLayouts:
				_uri = LayoutProvider.CONTENT_ALL_RECORDS;
				break;
			// This case and QueryLatestInventoryCount map to the same Uri; the stored query type
			// is what distinguishes them.
			case QueryLatestInventoryCountHeader:
				_uri = InventoryProvider.CONTENT_ALL_INVENTORYCOUNTHEADER_RECORDS;
				break;
			case QueryLatestInventoryCount:
				_uri = InventoryProvider.CONTENT_ALL_INVENTORYCOUNTHEADER_RECORDS;
				break;
			case QueryLatestCheckListCompleted:
				_uri = ComplexQueryProvider.CONTENT_CHECKLISTDATEANDFLAG;
				break;
			case QueryCheckInOutByCheckInOutId:
				_uri = Uri.parse(CheckInOutProvider.CONTENT_BY_CHECKINOUTID + "/" + bundle.getString(IDVALUE));
				break;
			case QueryLayoutByDefaultFlag:
				_uri = Uri.parse(LayoutProvider.CONTENT_BY_DEFAULTFLAG + "/" + bundle.getString(FLAGVALUE));
				break;
			case QueryLayoutByLayoutId:
				_uri = Uri.parse(LayoutProvider.CONTENT_BY_LAYOUTID + "/" + bundle.getString(IDVALUE));
				break;
			case QueryLayoutItemByLayoutId:
				_uri = Uri.parse(LayoutProvider.ITEM_CONTENT_BY_LAYOUTID + "/" + bundle.getString(IDVALUE));
				break;
			case QueryAllMainCategories:
				_uri = InventoryProvider.CONTENT_ALL_MAINCATEGORY_RECORDS;
				break;
			case QueryAllSubCategories:
				_uri = InventoryProvider.CONTENT_ALL_SUBCATEGORY_RECORDS;
				break;
			case QuerySearchInventory:
				// Uri.parse does not encode the appended text, so the search value is encoded
				// first to keep it a single path segment.
				_uri = Uri.parse(InventoryProvider.CONTENT_BY_INVENTORYSEARCH + "/" + Uri.encode(bundle.getString(SEARCHVALUE)));
				break;
			case QueryInventoryPrices:
				_uri = Uri.parse(InventoryProvider.CONTENT_INVENTORYPRICE_BY_INVENTORY_ID + "/" + bundle.getString(IDVALUE));
				break;
			case QuerySearchCustomer:
				// Encoded for the same reason as the inventory search above, so text such as "a/b"
				// stays one segment.
				_uri = Uri.parse(AccountProvider.CONTENT_BY_CUSTOMERSEARCH + "/" + Uri.encode(bundle.getString(SEARCHVALUE)));
				break;
			case QueryByInventoryIdAndPriceLevel:
				// Appended without Uri.encode, so the caller-built string is used as raw path text
				// and any "/" in it adds segments.
				_uri = Uri.parse(InventoryProvider.CONTENT_INVENTORYPRICE_BY_PRICELEVEL_AND_INVENTORY_ID + "/" + bundle.getString(SEARCHVALUE));
				break;
			case QueryInventoryItemsByBarCode:
				_uri = Uri.parse(InventoryProvider.CONTENT_INVENTORY_BY_BARCODE + "/" + bundle.getString(SEARCHVALUE));
				break;
			case QueryAccountsWithUploadableInvoices:
				// The value is "Y" or "N", as written by QueryAccountsWithUploadableInvoices.
				_uri = Uri.parse(AccountProvider.CONTENT_BY_ACCOUNTS_WITH_UPLOADABLE_INVOICES + "/" + bundle.getString(SEARCHVALUE));
				break;
			case QueryAccountsWithAnyInvoices:
				_uri = AccountProvider.CONTENT_BY_ACCOUNTS_WITH_ANY_INVOICES;
				break;
			case QueryLayoutAndInventoryItem:
				_uri = Uri.parse(LayoutProvider.ITEM_CONTENT_BY_LAYOUTITEMID + "/" + bundle.getString(IDVALUE));
				break;
			case QueryInventoryLimit100:
				// The id here comes from getDBValueEmptyGUIDOK rather than getDBValue.
				_uri = Uri.parse(InventoryProvider.CONTENT_BY_INVENTORYID_LIMIT100 + "/" + bundle.getString(IDVALUE));
				break;
			case QueryAllInvoicesByTransmissionStatus:
				// The text comes from InvoiceTransmissionStatus.toString in the matching factory.
				_uri = Uri.parse(InvoiceProvider.CONTENT_BY_TRANSMISSIONSTATUS + "/" + bundle.getString(SEARCHVALUE));
				break;
			case QueryInvoiceHeadersAndDataEntries:
				_uri = FreeFormProvider.CONTENT_BY_INVOICE_FREEFORM;
				break;
			case QueryPendingInvoiceCount:			
				// Same Uri as QueryInvoiceCount; the two types differ only in what getQueryType
				// returns.
				_uri = ComplexQueryProvider.CONTENT_INVOICECOUNT;
				break;
			
			// Reached by Unknown and by any QueryType without a case, so a new query type needs
			// both a factory and a case here.
			default:
				throw new Exception("com.seltedex.loader.BundleHandler. readBundle: No query type passed into readBundle.");

		}

	}
	
	/**
	 * Returns null until readBundle has succeeded once.
	 */
	public Uri getUri()
	{
		return _uri;
	}

	public QueryType getQueryType()
	{
		return _queryType;
	}

	//
	// **** static methods **** //
	//

	public static Bundle queryAllInvoices()
	{
		// Each factory pairs with exactly one readBundle case; this one sets only the type, so the
		// whole-records Uri is chosen.
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryAllInvoices.ordinal());
		return bundle;

	}
	
	public static Bundle queryAllTaxes()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryAllTaxes.ordinal());
		return bundle;

	}
		
	public static Bundle queryAllInventory()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryAllInventory.ordinal());
		return bundle;

	}

	public static Bundle queryAllEmployees()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryAllEmployees.ordinal());
		return bundle;
	}

	public static Bundle queryAllLayouts()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryAllLayouts.ordinal());
		return bundle;
	}

	public static Bundle queryInvoiceCount()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryInvoiceCount.ordinal());
		return bundle;
	}

	public static Bundle queryPendingInvoiceCount()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryPendingInvoiceCount.ordinal());
		return bundle;
	}

	public static Bundle queryAllChecklists()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryAllChecklists.ordinal());
		return bundle;
	}

	public static Bundle queryChecklistByDefaultTag(ChecklistFlag defaultFlag)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryChecklistByDefaultFlag.ordinal());
		// The flag travels as text and readBundle appends it unchanged to the checklist
		// default-flag Uri.
		bundle.putString(FLAGVALUE, ChecklistFlag.toString(defaultFlag));
		return bundle;
	}

	public static Bundle queryLatestInventoryCountHeader()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryLatestInventoryCountHeader.ordinal());
		return bundle;
	}

	public static Bundle queryLatestInventoryCount()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryLatestInventoryCount.ordinal());
		return bundle;
	}

	public static Bundle queryLatestCheckListDateandFlag()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryLatestCheckListCompleted.ordinal());
		return bundle;
	}

	public static Bundle queryCashOnHand()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryCashOnHand.ordinal());
		return bundle;
	}

	public static Bundle queryAccountByAccountId(GUID accountId)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryAccountByAccountId.ordinal());
		// Dereferences accountId with no null check, so a null id throws here, before any bundle
		// is returned.
		bundle.putString(IDVALUE, accountId.getDBValue());
		return bundle;
	}

	public static Bundle queryWaiverByDefaultTag(WaiverFlag defaultFlag)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryWaiverByDefaultFlag.ordinal());
		bundle.putString(FLAGVALUE, WaiverFlag.toString(defaultFlag));
		return bundle;
	}

	public static Bundle queryWaiverSectionByWaiverId(GUID waiverId)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryWaiverSectionByWaiverId.ordinal());
		bundle.putString(IDVALUE, waiverId.getDBValue());
		return bundle;
	}

	public static Bundle queryLayoutByDefaultTag(LayoutFlag defaultFlag)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryLayoutByDefaultFlag.ordinal());
		bundle.putString(FLAGVALUE, LayoutFlag.toString(defaultFlag));
		return bundle;
	}

	public static Bundle queryLayoutItemByLayoutId(GUID layoutId)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryLayoutItemByLayoutId.ordinal());
		bundle.putString(IDVALUE, layoutId.getDBValue());
		return bundle;
	}

	/**
	 * Unlike queryLayoutItemByLayoutId, this selects the layout record itself through
	 * LayoutProvider.CONTENT_BY_LAYOUTID.
	 */
	public static Bundle QueryLayoutByLayoutId(GUID layoutId)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryLayoutByLayoutId.ordinal());
		bundle.putString(IDVALUE, layoutId.getDBValue());
		return bundle;
	}

	public static Bundle QueryAllInvoicesByTransmissionStatus(InvoiceTransmissionStatus transmissionStatus)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryAllInvoicesByTransmissionStatus.ordinal());
		bundle.putString(SEARCHVALUE, InvoiceTransmissionStatus.toString(transmissionStatus));
		return bundle;
	}

	public static Bundle queryCheckInOutByCheckInOutId(GUID checkInOutId)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryCheckInOutByCheckInOutId.ordinal());
		bundle.putString(IDVALUE, checkInOutId.getDBValue());
		return bundle;
	}

	public static Bundle QueryInventoryDetails(GUID inventoryId)
	{
		Bundle bundle = new Bundle();
		// Uses the QueryInventoryPrices type, so readBundle builds the
		// inventory-price-by-inventory-id Uri from this id.
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryInventoryPrices.ordinal());
		bundle.putString(IDVALUE, inventoryId.getDBValue());
		// Logs the whole bundle, including the id, under the "SQL" tag each time this is called.
		Log.d("SQL","SEARCH PARAMS: " + bundle.toString());
		return bundle;
	}

	public static Bundle queryAllMainCategories()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryAllMainCategories.ordinal());
		return bundle;
	}

	public static Bundle queryAllSubCategories()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryAllSubCategories.ordinal());
		return bundle;
	}

	public static Bundle QuerySearchInventory(String searchParameters)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QuerySearchInventory.ordinal());
		// Stored unencoded; readBundle applies Uri.encode when it builds the search Uri.
		bundle.putString(SEARCHVALUE, searchParameters);
		Log.d("SQL","SEARCH PARAMS: " + bundle.toString());
		return bundle;
	}

	public static Bundle QuerySearchCustomer(String searchParameters)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QuerySearchCustomer.ordinal());
		// As with inventory search, the raw text is stored and encoding happens only in
		// readBundle.
		bundle.putString(SEARCHVALUE, searchParameters);
		Log.d("SQL","SEARCH PARAMS: " + bundle.toString());
		return bundle;
	}

	public static Bundle QueryInventoryCostByPriceLevel(String searchParameters)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryByInventoryIdAndPriceLevel.ordinal());
		// The caller must already combine inventory id and price level into this one string,
		// because readBundle appends it as given.
		bundle.putString(SEARCHVALUE, searchParameters);
		Log.d("SQL","SEARCH PARAMS: " + bundle.toString());
		return bundle;
	}

	public static Bundle QueryInventoryItemsByBarCode(String searchParameters)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryInventoryItemsByBarCode.ordinal());
		// Appended raw to the barcode Uri by readBundle, with no encoding step.
		bundle.putString(SEARCHVALUE, searchParameters);
		Log.d("SQL","SEARCH PARAMS: " + bundle.toString());
		return bundle;
	}

	public static Bundle QueryAccountsWithUploadableInvoices(boolean includeHelds)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryAccountsWithUploadableInvoices.ordinal());
		// Encodes the boolean as "Y" or "N"; for example, true gives ".../Y" on the
		// uploadable-invoices Uri.
		if (includeHelds)
		{
			bundle.putString(SEARCHVALUE, "Y");
		}
		else
		{
			bundle.putString(SEARCHVALUE, "N");
		}
		return bundle;
	}

	public static Bundle QueryAccountsWithAnyInvoices()
	{
		Bundle bundle = new Bundle();
		// Sets only the type; readBundle uses the fixed any-invoices Uri and reads no argument.
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryAccountsWithAnyInvoices.ordinal());
		return bundle;
	}

	public static Bundle QueryLayoutAndInventoryItem(GUID layoutItemId)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryLayoutAndInventoryItem.ordinal());
		// readBundle appends this id to the layout-item-by-item-id Uri, not the by-layout-id one.
		bundle.putString(IDVALUE, layoutItemId.getDBValue());
		return bundle;
	}

	public static Bundle queryInventoryLimit100(GUID allGUIDSGreaterThan)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryInventoryLimit100.ordinal());
		// This is the only factory that uses getDBValueEmptyGUIDOK; its result becomes the suffix
		// of the limit-100 inventory Uri.
		bundle.putString(IDVALUE, allGUIDSGreaterThan.getDBValueEmptyGUIDOK());
		return bundle;
	}

	public static Bundle QueryInvoiceHeadersAndDataEntries()
	{
		Bundle bundle = new Bundle();
		// Sets only the type; readBundle maps it to the fixed free-form invoice Uri.
		bundle.putInt(QUERYTYPEVALUE, QueryType.QueryInvoiceHeadersAndDataEntries.ordinal());
		return bundle;
	}

}

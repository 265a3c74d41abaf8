/*
 * Runs content-provider queries on a background thread and builds business objects from the rows,
 * with a QueryType picking which objects: inventory, invoices, layouts, checklists, waivers,
 * accounts, prices or aggregate counts. loadInBackground switches on the type and queries the Uri,
 * both fixed at construction. For parent records it runs one more query per row to fill the
 * children, helped by getInvoiceRecords, loadInventoryItems and loadInventoryAndLayoutItem. Every
 * branch returns a container, empty when no rows come back, or throws an android SQLException
 * naming the query type. The loader callbacks cache the last delivered result in _dataClass, hand
 * it back on restart, and start a new load only when content changed or nothing is cached.
 */
package com.seltedex.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.business.Account;
import com.seltedex.business.Accounts;
import com.seltedex.business.Checklist;
import com.seltedex.business.ChecklistItem;
import com.seltedex.business.Checklists;
import com.seltedex.business.ComplexQuery;
import com.seltedex.business.DataClassInterface;
import com.seltedex.business.Employees;
import com.seltedex.business.FreeFormDataEntries;
import com.seltedex.business.FreeFormDataEntry;
import com.seltedex.business.FreeFormHeader;
import com.seltedex.business.FreeFormHeaders;
import com.seltedex.business.Inventory;
import com.seltedex.business.InventoryCount;
import com.seltedex.business.InventoryCountHeader;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.InventoryPrices;
import com.seltedex.business.InventoryQuery;
import com.seltedex.business.Invoice;
import com.seltedex.business.InvoiceItem;
import com.seltedex.business.Invoices;
import com.seltedex.business.Layout;
import com.seltedex.business.LayoutItem;
import com.seltedex.business.LayoutItemWithInventory;
import com.seltedex.business.Layouts;
import com.seltedex.business.Log;
import com.seltedex.business.MainCategories;
import com.seltedex.business.SubCategories;
import com.seltedex.business.Taxes;
import com.seltedex.business.Waiver;
import com.seltedex.business.WaiverSection;
import com.seltedex.data.AccountProvider;
import com.seltedex.data.ChecklistProvider;
import com.seltedex.data.EmployeeProvider;
import com.seltedex.data.FreeFormProvider;
import com.seltedex.data.InventoryProvider;
import com.seltedex.data.InvoiceProvider;
import com.seltedex.data.LayoutProvider;
import com.seltedex.data.PaymentProvider;
import com.seltedex.data.TaxProvider;
import com.seltedex.data.WaiverProvider;
import com.seltedex.enums.InvoiceTransmissionStatus;
import com.seltedex.enums.PaymentType;
import com.seltedex.enums.QueryType;

public class DataClassLoader extends AsyncTaskLoader<DataClassInterface> {
	private final static String DEBUG_TAG = DataClassLoader.class.getName();
	
	/**
	 * Last result passed to deliverResult. onStartLoading redelivers it, and a null value there
	 * means no load has finished yet.
	 */
	private DataClassInterface _dataClass = null;
	/**
	 * Content Uri that every top-level branch queries. In most branches its path alone picks the
	 * rows, because only the cash-on-hand and pending-count queries add a where clause.
	 */
	private Uri _querySelector = null;
	/**
	 * Picks the switch branch in loadInBackground. It also appears in both error messages and is
	 * handed to ComplexQuery in the aggregate branches.
	 */
	private QueryType _queryType;
	/**
	 * Read only by getInvoiceRecords, which passes it to the Invoices constructor.
	 */
	private Taxes _taxes = null;

	/**
	 * With this constructor _taxes stays null, so the invoice query types build Invoices from a
	 * null Taxes.
	 */
	public DataClassLoader(Context context, Uri QuerySelector, QueryType querytype) {
		super(context);
		_querySelector = QuerySelector;
		_queryType = querytype;
	}
	
	/**
	 * Same as the constructor above, but it also keeps the Taxes that getInvoiceRecords hands to
	 * each Invoices it builds.
	 */
	public DataClassLoader(Context context, Uri QuerySelector, QueryType querytype, Taxes taxes) {
		super(context);
		_querySelector = QuerySelector;
		_queryType = querytype;
		_taxes = taxes;
	}
	
	@Override
	public DataClassInterface loadInBackground() {
		// Local result; the cached field is only set through deliverResult.
		DataClassInterface _dataClass = null;

		// Any exception from a branch, including the one thrown by default, is logged and rethrown
		// as android.database.SQLException. That is an unchecked type, and its message carries the
		// query type name and the original message.
		try {
			
			// customcursor holds the parent rows and customcursor2 the child rows, which are
			// fetched once per parent inside the nested branches.
			Cursor customcursor = null;
			Cursor customcursor2 = null;
			
			switch (_queryType) {
			
			case QueryAllInventory:

				_dataClass = loadInventoryItems(_querySelector, null);

				break;
				
			case QueryAllInvoices:
				
				_dataClass = getInvoiceRecords(_querySelector);

				break;

			// One query loads all layouts, then one query per layout loads its items sorted by
			// LayoutOrder, so three layouts cost four queries. Each child cursor is closed inside
			// the loop, and the parent cursor stays open until every child has been read.
			case QueryAllLayouts:

				// Load the layouts
				customcursor = getContext().getContentResolver().query(_querySelector, LayoutProvider.ALL_FIELDS, null, null, null);

				_dataClass = new Layouts();
				if (null != customcursor) {
					// The count check keeps loadFromCursor away from an empty cursor. With no rows
					// the branch still returns an empty Layouts, not null.
					if (customcursor.getCount() > 0) {
						_dataClass.loadFromCursor(customcursor);
						Layouts layouts = (Layouts) _dataClass;
						for (Layout currLayout : layouts) {
							// Load the layout items
							customcursor2 = getContext().getContentResolver().query(Uri.parse(LayoutProvider.ITEM_CONTENT_BY_LAYOUTID + "/"
									+ currLayout.getLayoutId().getDBValue()), LayoutProvider.ITEM_ALL_FIELDS, null, null, "LayoutOrder");
							if (customcursor2 != null) {
								if (customcursor2.getCount() > 0) {
									boolean hasData = customcursor2.moveToFirst();
									while (hasData) {
										LayoutItem item = new LayoutItem();
										item.loadFromCursor(customcursor2);
										currLayout.addLayoutItem(item);
										hasData = customcursor2.moveToNext();
									}
								}
								customcursor2.close();
							}

						}
					}
					customcursor.close();
				}
				break;
			// Same parent-then-children pattern as the layouts branch, with items sorted by
			// ItemOrder and attached through addItem.
			case QueryAllChecklists:

				// Load the checklists
				customcursor = getContext().getContentResolver().query(_querySelector, ChecklistProvider.ALL_FIELDS, null, null, null);

				_dataClass = new Checklists();
				if (null != customcursor) {
					if (customcursor.getCount() > 0) {
						_dataClass.loadFromCursor(customcursor);
						Checklists checklists = (Checklists) _dataClass;
						for (Checklist currChecklist : checklists) {
							// Load the checklist items
							customcursor2 = getContext().getContentResolver().query(
									Uri.parse(ChecklistProvider.ITEM_CONTENT_BY_CHECKLISTID + "/" + currChecklist.getChecklistId().getDBValue()),
									ChecklistProvider.ITEM_ALL_FIELDS, null, null, "ItemOrder");
							if (customcursor2 != null) {
								if (customcursor2.getCount() > 0) {
									boolean hasData = customcursor2.moveToFirst();
									while (hasData) {
										ChecklistItem item = new ChecklistItem();
										item.loadFromCursor(customcursor2);
										currChecklist.addItem(item);
										hasData = customcursor2.moveToNext();
									}
								}
								customcursor2.close();
							}

						}
					}
					customcursor.close();
				}
				break;
			case QueryAllEmployees:

				customcursor = getContext().getContentResolver().query(_querySelector, EmployeeProvider.ALL_FIELDS, null, null, "UserName");

				_dataClass = new Employees();
				if (null != customcursor) {
					if (customcursor.getCount() > 0) {
						_dataClass.loadFromCursor(customcursor);
					}
					customcursor.close();
				}

				break;
			
			// Shares getInvoiceRecords with QueryAllInvoices. No where clause is added, so any
			// filtering by status must come from _querySelector.
			case QueryAllInvoicesByTransmissionStatus:
				
				_dataClass = getInvoiceRecords(_querySelector);
				
				break;
				
			// Main and sub categories both load in _id order into their own containers.
			case QueryAllMainCategories:
				customcursor = getContext().getContentResolver().query(_querySelector, InventoryProvider.ALL_MAINCATEGORY_FIELDS, null, null, "_id");

				_dataClass = new MainCategories();
				if (null != customcursor) {
					if (customcursor.getCount() > 0) {
						_dataClass.loadFromCursor(customcursor);
					}
					customcursor.close();
				}
				break;
		
			case QueryAllSubCategories:
				customcursor = getContext().getContentResolver().query(_querySelector, InventoryProvider.ALL_SUBCATEGORY_FIELDS, null, null, "_id");

				_dataClass = new SubCategories();
				if (null != customcursor) {
					if (customcursor.getCount() > 0) {
						_dataClass.loadFromCursor(customcursor);
					}
					customcursor.close();
				}
				break;
				
			case QueryAllTaxes:

				// Rows for the same System5Id come out with the newest RateActiveDate first. For
				// example, two rates for one id dated in consecutive years list the later year
				// first.
				String sortOrder = "System5Id asc, RateActiveDate desc";

				customcursor = getContext().getContentResolver().query(_querySelector, TaxProvider.ALL_FIELDS, null, null, sortOrder);

				_dataClass = new Taxes();
				if (null != customcursor) {
					if (customcursor.getCount() > 0) {
						_dataClass.loadFromCursor(customcursor);
					}
					customcursor.close();
				}

				break;
			// The rows are sorted by DateandTime DESC and the cursor is moved to the first row, so
			// it sits on the newest header when handed to loadFromCursor.
			case QueryLatestInventoryCountHeader:
				
				 customcursor = getContext().getContentResolver().query(_querySelector, InventoryProvider.ALL_INVENTORYCOUNTHEADER_FIELDS, null, null, "DateandTime DESC");
					
				_dataClass = new InventoryCountHeader();				
				if (null != customcursor) {
					customcursor.moveToFirst();
					if (customcursor.getCount() > 0) {					
						_dataClass.loadFromCursor(customcursor);						
					}
					customcursor.close();
				}
				
				break;
			// Loads the newest header as above, then its count lines by the header's id in _id
			// order. If no header row exists, no line query runs and an empty InventoryCountHeader
			// is returned.
			case QueryLatestInventoryCount:			

				 customcursor = getContext().getContentResolver().query(_querySelector, InventoryProvider.ALL_INVENTORYCOUNTHEADER_FIELDS, null, null, "DateandTime DESC");
				
				_dataClass = new InventoryCountHeader();				
				if (null != customcursor) {
					customcursor.moveToFirst();
					if (customcursor.getCount() > 0) {
						_dataClass.loadFromCursor(customcursor);
						InventoryCountHeader invcntHdr= (InventoryCountHeader) _dataClass;
						Cursor invcnt_cursor =  getContext().getContentResolver().query(Uri.parse(InventoryProvider.CONTENT_BY_INVENTORYCOUNT_HEADERID + "/"
								+ invcntHdr.getInventoryCountHeaderID().getDBValue()), InventoryProvider.ALL_INVENTORYCOUNT_FIELDS, null, null, "_id");

						if (invcnt_cursor != null) {
							if (invcnt_cursor.getCount() > 0) {
								boolean hasData = invcnt_cursor.moveToFirst();
								while (hasData) {
									InventoryCount item = new InventoryCount();
									item.loadFromCursor(invcnt_cursor);
									invcntHdr.addItem(item);
									hasData = invcnt_cursor.moveToNext();
								}
							}
							invcnt_cursor.close();
						}
						
					}
					customcursor.close();
				}  
				
				break;
				
				
			case QueryCashOnHand:

				// Builds one aggregate column named CashOnHand that sums Payment.Amount over rows
				// whose PaymentType matches the Cash or Change strings. The where clause
				// concatenates those two enum strings inside single quotes.
				String[] inColumns = { "SUM(Payment.Amount) AS CashOnHand" };
				String inWhereClause = "Payment.PaymentType in ('"
						+ PaymentType.toString(PaymentType.Cash) + "', '" + PaymentType.toString(PaymentType.Change) + "')";

				Cursor invoiceCursor = getContext().getContentResolver().query(_querySelector, inColumns, inWhereClause, null, null);

				_dataClass = new ComplexQuery(_queryType);
				if (null != invoiceCursor) {
					if (invoiceCursor.getCount() > 0) {
						_dataClass.loadFromCursor(invoiceCursor);
					}
					invoiceCursor.close();
				}

				break;
			
			case QueryInvoiceCount:

				// COUNT(*) is aliased to InvoiceCount with no filter, so the count covers whatever
				// rows _querySelector selects.
				String[] countinColumns = { "COUNT(*) AS " + "InvoiceCount" };
				invoiceCursor = getContext().getContentResolver().query(_querySelector, countinColumns, null, null, null);

				_dataClass = new ComplexQuery(_queryType);
				if (null != invoiceCursor) {
					if (invoiceCursor.getCount() > 0) {
						_dataClass.loadFromCursor(invoiceCursor);
					}
					invoiceCursor.close();
				}

				break;
			
			case QueryPendingInvoiceCount:
				
				String[] incolumns = { "COUNT(*) AS " + "InvoiceCount" };

				// Same count as QueryInvoiceCount, but restricted to invoices whose
				// TransmissionStatus equals the Pending string.
				inWhereClause = "Invoice.TransmissionStatus = '" + InvoiceTransmissionStatus.toString(InvoiceTransmissionStatus.Pending) + "'";
	
				invoiceCursor = getContext().getContentResolver().query(_querySelector, incolumns, inWhereClause, null, null);

				_dataClass = new ComplexQuery(_queryType);
				if (null != invoiceCursor) {
					if (invoiceCursor.getCount() > 0) {
						_dataClass.loadFromCursor(invoiceCursor);
					}
					invoiceCursor.close();
				}

				break;
				
			case QueryAccountByAccountId:

				customcursor = getContext().getContentResolver().query(_querySelector, AccountProvider.ALL_FIELDS, null, null, null);

				_dataClass = new Account();
				if (null != customcursor) {
					if (customcursor.getCount() > 0) {
						_dataClass.loadFromCursor(customcursor);
					}
					customcursor.close();
				}
				break;
			// No selection is passed, so which accounts come back depends on _querySelector alone.
			// The loaded list is also written to the debug log.
			case QueryAccountsWithUploadableInvoices:
				customcursor = getContext().getContentResolver().query(_querySelector, AccountProvider.ALL_FIELDS, null, null, null);
				_dataClass = new Accounts();	
				
				if (null != customcursor) {
					if (customcursor.getCount() > 0) {
						_dataClass.loadFromCursor(customcursor);
						Log.d("Values",_dataClass.toString());
					}
					customcursor.close();
				}

				break;

			// Both query types share this code and differ only in the Uri. The first row fills a
			// single Layout, and a second query then adds its items in LayoutOrder.
			case QueryLayoutByDefaultFlag:
			case QueryLayoutByLayoutId:

				// Load the layout
						customcursor = getContext().getContentResolver().query(_querySelector, LayoutProvider.ALL_FIELDS, null, null, null);
						
						_dataClass = new Layout();						
						if (null != customcursor) {
							customcursor.moveToFirst();
							if (customcursor.getCount() > 0) {
								_dataClass.loadFromCursor(customcursor);	
								
								Layout lay = (Layout)_dataClass;
								
								customcursor2 = getContext().getContentResolver().query(Uri.parse(LayoutProvider.ITEM_CONTENT_BY_LAYOUTID + "/"
										+ lay.getLayoutId().getDBValue()), LayoutProvider.ITEM_ALL_FIELDS, null, null, "LayoutOrder");
								if (customcursor2 != null) {
								if (customcursor2.getCount() > 0) {
										boolean hasData = customcursor2.moveToFirst();
										while (hasData) {
											LayoutItem item = new LayoutItem();
											item.loadFromCursor(customcursor2);
											lay.addLayoutItem(item);
											hasData = customcursor2.moveToNext();
										}
									}
									customcursor2.close();
									
								}
							}
							customcursor.close();
						}
				break;
			// Hands the cursor to a single LayoutItem, not a collection, however many rows the Uri
			// matches.
			case QueryLayoutItemByLayoutId:

				customcursor = getContext().getContentResolver().query(_querySelector, LayoutProvider.ITEM_ALL_FIELDS, null, null, null);

				_dataClass = new LayoutItem();
				if (null != customcursor) {
					if (customcursor.getCount() > 0) {
						_dataClass.loadFromCursor(customcursor);
					}
					customcursor.close();
				}
				break;
			// Single-checklist version of QueryAllChecklists: the first row fills the Checklist,
			// and its items are added in ItemOrder.
			case QueryChecklistByDefaultFlag:	
						// Load the checklists
						customcursor = getContext().getContentResolver().query(_querySelector, ChecklistProvider.ALL_FIELDS, null, null, null);
						
						_dataClass = new Checklist();						
						
						if (null != customcursor) {
							customcursor.moveToFirst();
							if (customcursor.getCount() > 0) {
								_dataClass.loadFromCursor(customcursor);
								Checklist checklist = (Checklist) _dataClass;
								// Load the checklist items
								customcursor2 = getContext().getContentResolver().query(
												Uri.parse(ChecklistProvider.ITEM_CONTENT_BY_CHECKLISTID + "/" + checklist.getChecklistId().getDBValue()),
																			ChecklistProvider.ITEM_ALL_FIELDS, null, null, "ItemOrder");
								if (customcursor2 != null) {
									if (customcursor2.getCount() > 0) {
										boolean hasData = customcursor2.moveToFirst();
										while (hasData) {
											ChecklistItem item = new ChecklistItem();
											item.loadFromCursor(customcursor2);
											checklist.addItem(item);
											hasData = customcursor2.moveToNext();
										}
									}
									customcursor2.close();
								}
							}
							customcursor.close();
						}		
				break;	

			// Sorted newest completion first by ChecklistDate.CompletedDate, with the cursor on
			// its first row when ComplexQuery receives it.
			case QueryLatestCheckListCompleted:

				customcursor = getContext().getContentResolver().query(_querySelector, ChecklistProvider.DATE_ALL_FIELDS_WITHFLAG, null, null, "ChecklistDate.CompletedDate DESC");

				_dataClass = new ComplexQuery(_queryType);
				if (null != customcursor) {
					customcursor.moveToFirst();
					if (customcursor.getCount() > 0) {
						_dataClass.loadFromCursor(customcursor);
					}
					customcursor.close();
				}
				break;

			// The waiver's sections are fetched by its id and appended in WaiverOrder through
			// addSection.
			case QueryWaiverByDefaultFlag:
				// Load the waiver
				customcursor = getContext().getContentResolver().query(_querySelector, WaiverProvider.ALL_FIELDS, null, null, null);

				_dataClass = new Waiver();
				if (null != customcursor) {
					if (customcursor.getCount() > 0) {
						_dataClass.loadFromCursor(customcursor);
						Waiver waiver = (Waiver) _dataClass;
						// Load the waiver sections
						customcursor2 = getContext().getContentResolver().query(
								Uri.parse(WaiverProvider.SECTION_CONTENT_BY_WAIVERID + "/" + waiver.getWaiverId().getDBValue()),
								WaiverProvider.SECTION_ALL_FIELDS, null, null, "WaiverOrder");
						if (customcursor2 != null) {
							if (customcursor2.getCount() > 0) {
								boolean hasData = customcursor2.moveToFirst();
								while (hasData) {
									WaiverSection section = new WaiverSection();
									section.loadFromCursor(customcursor2);
									waiver.addSection(section);
									hasData = customcursor2.moveToNext();
								}
							}
							customcursor2.close();
						}
					}
					customcursor.close();
				}
				break;

			case QueryWaiverSectionByWaiverId:

				customcursor = getContext().getContentResolver().query(_querySelector, WaiverProvider.SECTION_ALL_FIELDS, null, null, null);

				_dataClass = new WaiverSection();
				if (null != customcursor) {
					if (customcursor.getCount() > 0) {
						_dataClass.loadFromCursor(customcursor);
					}
					customcursor.close();
				}
				break;

			// The barcode lookup keeps the provider's row order, while search and the 100-row
			// query below ask for _id order. All of them go through loadInventoryItems, so every
			// item also gets barcodes, prices and cost.
			case QueryInventoryItemsByBarCode:
				_dataClass = loadInventoryItems(_querySelector, null);

				break;	

			case QuerySearchInventory:
			case QueryInventoryLimit100:
				_dataClass = loadInventoryItems(_querySelector, "_id");

				break;			
				
			case QueryLayoutAndInventoryItem:
				_dataClass = loadInventoryAndLayoutItem(_querySelector);
				
				break;
			// Runs in two phases. First the headers load and their cursor is closed; then one
			// entries query runs per header, reusing customcursor.
			case QueryInvoiceHeadersAndDataEntries:
				
				customcursor = getContext().getContentResolver().query(_querySelector, FreeFormProvider.ALL_FREEFORMHEADER_FIELDS, null, null, null);

				_dataClass = new FreeFormHeaders();
				FreeFormHeaders freeformHeaders = null;
				if (null != customcursor) {
					if (customcursor.getCount() > 0) {
						_dataClass.loadFromCursor(customcursor);
						freeformHeaders = (FreeFormHeaders)_dataClass;
					}
					customcursor.close();
				}

				// freeformHeaders stays null when the header query returned no cursor or no rows.
				// In that case no entry queries run and the empty FreeFormHeaders is returned.
				if(freeformHeaders != null)
				{
					for(FreeFormHeader ffHeader : freeformHeaders)
					{
						customcursor = getContext().getContentResolver().query(Uri.parse(FreeFormProvider.CONTENT_BY_FREEFORMDATAHEADER_ID + "/"
								+ ffHeader.getFreeFormHeaderId().getDBValue()), FreeFormProvider.ALL_FREEFORMDATAENTRY_FIELDS, null, null, "FreeFormDataEntry_key");
											
						if(null != customcursor)
						{
							if(customcursor.getCount() > 0)
							{
								FreeFormDataEntries freeformEntries = new FreeFormDataEntries();
								boolean hasData = customcursor.moveToFirst();
								while (hasData) {
									FreeFormDataEntry item = new FreeFormDataEntry();
									item.loadFromCursor(customcursor);
									freeformEntries.add(item);
									hasData = customcursor.moveToNext();
								}
								// Set only when at least one entry came back. A header without
								// entries is left as loadFromCursor built it.
								ffHeader.setFreeFormPredefinedAnswers(freeformEntries);
							}
							
							customcursor.close();
						}
					}	
				}
				
				break;
		
			// Loads every price row the Uri selects into one InventoryPrices, sorted by
			// InventoryPrice._id.
			case QueryInventoryPrices:
				
				customcursor = getContext().getContentResolver().query(_querySelector, InventoryProvider.ALL_INVENTORYPRICE_FIELDS, null, null, "InventoryPrice._id");

				_dataClass = new InventoryPrices();
				if (null != customcursor) {
					if (customcursor.getCount() > 0) {
						_dataClass.loadFromCursor(customcursor);						
					}
					customcursor.close();
				} 
				
				break;
				
			// Same columns and container as QueryInventoryPrices, but no sort order is requested.
			case QueryByInventoryIdAndPriceLevel:
				customcursor = getContext().getContentResolver().query(_querySelector, InventoryProvider.ALL_INVENTORYPRICE_FIELDS, null, null, null);

				_dataClass = new InventoryPrices();
				if (null != customcursor) {
					if (customcursor.getCount() > 0) {
						_dataClass.loadFromCursor(customcursor);						
					}
					customcursor.close();
				}
				
				break;

			// Search criteria come only from _querySelector, and the result is logged the same way
			// as in QueryAccountsWithUploadableInvoices.
			case QuerySearchCustomer:
				
				// Get a list of accounts
				customcursor = getContext().getContentResolver().query(_querySelector, AccountProvider.ALL_FIELDS, null, null, null);

				_dataClass = new Accounts();
				if (null != customcursor) {
					if (customcursor.getCount() > 0) {
						_dataClass.loadFromCursor(customcursor);
						Log.d("Values",_dataClass.toString());
					}
					customcursor.close();
				}
				
				break;

			default:

				Log.e(DEBUG_TAG + ".loadInBackground", "Invalid QueryType: " + _queryType.name());
				// Reached for any QueryType without a branch. The catch below turns this into the
				// SQLException.
				throw new Exception("Invalid QueryType: " + _queryType.name());
			}			
		} catch (Exception ex) {
			Log.e(DEBUG_TAG + ".loadInBackground", "Failed to read in dataclass in loader: " + ex.getMessage(), ex);
			throw new SQLException("Failed to read in dataclass in loader, " + _queryType.name() +", " + ex.getMessage());
		}

		return _dataClass;
	}

	/**
	 * Builds Invoices sorted by InvoiceDate, then fills each invoice in turn: items, an inventory
	 * lookup per item, the bill-to account and the payments. The number of queries grows with the
	 * data. An invoice with two items that each match one inventory row costs 1 item query, 2
	 * inventory queries with 3 sub-queries each, 1 account query and 1 payment query, 11 in all.
	 */
	private DataClassInterface getInvoiceRecords(Uri uri) {		
		String[] columns = InvoiceProvider.ALL_FIELDS;
		String sortOrder = "InvoiceDate";
		Cursor cursor = getContext().getContentResolver().query(uri, columns, null, null, sortOrder);

		DataClassInterface dataClass = new Invoices(_taxes);
		// A null or empty cursor returns an empty Invoices that still carries _taxes.
		if (null == cursor || cursor.getCount() <= 0) {
			if (null != cursor) {
				cursor.close();
			}
			return dataClass;
		}
		
		dataClass.loadFromCursor(cursor);
		Invoices invoices = (Invoices) dataClass;
		for (Invoice invoice : invoices.getInvoices()) {
	    	// Load the invoice items
	    	Cursor subcursor = getContext().getContentResolver().query(Uri.parse(
	    			InvoiceProvider.ITEM_CONTENT_BY_INVOICEID + "/" + invoice.getInvoiceId().getDBValue()), 
	    			InvoiceProvider.ITEM_ALL_FIELDS, 
	    			null, 
	    			null, 
	    			null);
	    	if (subcursor != null) {
		    	if (subcursor.getCount() > 0) {
		    		for (boolean hasData = subcursor.moveToFirst(); hasData; hasData = subcursor.moveToNext()) {
		    			InvoiceItem invoiceItem = new InvoiceItem();
		    			invoiceItem.loadFromCursor(subcursor);
		    			invoice.addItem(invoiceItem);
		    		}
		    	}
		    	subcursor.close();
	    	}
	    	
			
			// The inventory query is the JSON of an InventoryQuery with only the inventory id set,
			// appended to the search Uri path.
			if (!invoice.getInvoiceItems().isEmpty()) {
				for (InvoiceItem currentInvoiceItem : invoice.getInvoiceItems()) {			
					// query by inventory id				
					InventoryQuery query = new InventoryQuery();
					query.setInventoryId(currentInvoiceItem.getInventoryId().getDBValueEmptyGUIDOK());
					Uri withKeyword = Uri.parse(InventoryProvider.CONTENT_BY_INVENTORYSEARCH + "/"+ query.exportJSON().toString());	
					
					Inventory inventoryItem;
					String sortBy = null;  // don't sort
					inventoryItem = (Inventory)loadInventoryItems(withKeyword, sortBy);
					
					// When several inventory rows match, each setInventoryItem call replaces the
					// previous one, so the last row in the cursor stays on the item.
					if (inventoryItem.size() > 0) {
						for (InventoryItem item : inventoryItem) {
									
							currentInvoiceItem.setInventoryItem(item);							
						  }	
					}
				}
			}
	    	
	    	// Get the bill to account
	    	if (!invoice.getAccountId().isEmpty()) {
	    		Cursor accountcursor = getContext().getContentResolver().query(
	    				Uri.parse(AccountProvider.CONTENT_BY_ACCOUNTID + "/" + invoice.getAccountId().getDBValue()), 
	    				AccountProvider.ALL_FIELDS, 
	    				null, 
	    				null, 
	    				null);
				if (null != accountcursor) {
					accountcursor.moveToFirst();
					if (accountcursor.getCount() > 0) {
						invoice.getAccount().loadFromCursor(accountcursor);
					}
					accountcursor.close();
				}    		
	    	}
	    	
	    	// Get the payments
	    	Cursor paymentcursor = getContext().getContentResolver().query(
	    			Uri.parse(PaymentProvider.CONTENT_BY_INVOICEID + "/" + invoice.getInvoiceId().getDBValue()), 
	    			PaymentProvider.ALL_FIELDS, 
	    			null, 
	    			null, 
	    			null);
			
			if (null != paymentcursor) {
				if (paymentcursor.getCount() > 0) {
					invoice.getPayments().loadFromCursor(paymentcursor);
				}
				paymentcursor.close();
			}
		}
	
		// The invoice cursor stays open through the whole loop and is closed only after every
		// invoice is filled.
		cursor.close();
		return dataClass;
	}

	
	/**
	 * Reads only the first layout item row, then fetches inventory by that item's ReferenceId. If
	 * the cursor is null, the wrapper is returned with neither part set.
	 */
	private DataClassInterface loadInventoryAndLayoutItem(Uri uri) {
		LayoutItemWithInventory layoutitem_inventory = new LayoutItemWithInventory();		
		 Cursor layoutitemCursor= getContext().getContentResolver().query(uri, LayoutProvider.ITEM_ALL_FIELDS, null, null, null);
		  LayoutItem layout_item = new LayoutItem();
		    
		    if (layoutitemCursor != null) {
		    	if (layoutitemCursor.getCount() > 0) {	    	
		    		// Moving next from the position before the first row lands on the first row,
		    		// the same as moveToFirst.
		    		layoutitemCursor.moveToNext();
		    		layout_item.loadFromCursor(layoutitemCursor);		    		
		    	}
		    	layoutitemCursor.close();
				// Set even when the cursor had no rows. layout_item is then a fresh LayoutItem,
				// and its ReferenceId is still used for the lookup below.
				layoutitem_inventory.setLayoutitem(layout_item);
				
				// Because this goes through loadInventoryItems, the kept item also carries
				// barcodes, prices and cost. Any rows after index 0 are dropped.
				Inventory invResult = (Inventory) loadInventoryItems(Uri.parse(InventoryProvider.CONTENT_BY_INVENTORYID+"/"+layout_item.getReferenceId().getDBValue()), null);			
				if (invResult != null && invResult.size() > 0) 
					{	
						
						layoutitem_inventory.setInventoryItem(invResult.get(0));				
					}
			}
		
		return layoutitem_inventory;
	}
	
	
	
	/**
	 * Returns an Inventory that is empty when the cursor is null or has no rows, and runs three
	 * more queries per loaded item: barcodes, price levels and cost. Ten items therefore cost 31
	 * queries. A null sortOrder leaves the provider's order.
	 */
	private DataClassInterface loadInventoryItems(Uri uri, String sortOrder) {
		// Load the inventory
		Cursor cursor = getContext().getContentResolver().query(uri, InventoryProvider.ALL_FIELDS, null,null,  sortOrder);

		Inventory dataClass = new Inventory();
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				dataClass.loadFromCursor(cursor);
			} 
			// The cursor is closed before the per-item loop, because the items already live in
			// dataClass and the loop needs only their ids.
			cursor.close();

			// Load all inventory barcodes
			for (InventoryItem item : dataClass) {
				Cursor subcursor = getContext().getContentResolver().query(
						Uri.parse(InventoryProvider.CONTENT_BY_BARCODE_INVENTORY_ID + "/" + item.getInventoryId().getDBValue()),
						InventoryProvider.ALL_BARCODE_FIELDS, null, null, null);
				if (null != subcursor) {
					if (subcursor.getCount() > 0) {
						item.getBarcodes().loadFromCursor(subcursor);
					} 
					subcursor.close();
				}

				// Load all inventory price levels
				subcursor = getContext().getContentResolver().query(
						Uri.parse(InventoryProvider.CONTENT_INVENTORYPRICE_BY_INVENTORY_ID + "/" + item.getInventoryId().getDBValue()),
						InventoryProvider.ALL_INVENTORYPRICE_FIELDS, null, null, null);
				if (null != subcursor) {
					if (subcursor.getCount() > 0) {
						item.getInventoryPrices().loadFromCursor(subcursor);
					} 
					subcursor.close();
				}
				
				// Load the cost
				subcursor = getContext().getContentResolver().query(
						Uri.parse(InventoryProvider.CONTENT_BY_COST_INVENTORY_ID + "/" + item.getInventoryId().getDBValue()),
						InventoryProvider.ALL_COST_FIELDS, null, null, null);
				if (subcursor != null) {
					if (subcursor.getCount() > 0) {
						// Only the cost cursor is moved to its first row before being handed over;
						// the barcode and price cursors are passed unpositioned.
						subcursor.moveToFirst();
						item.getCost().loadFromCursor(subcursor);
					} 
					subcursor.close();
				}
			}
		}  
		return dataClass;
	}
	
	/**
	 * Called when there is new data to deliver to the client.  The
	 * super class will take care of delivering it; the implementation
	 * here just adds a little more logic.
	 */
	@Override public void deliverResult(DataClassInterface olddataClass) {
		// Once the loader has been reset, a late result is released instead of being stored or
		// delivered. Here olddataClass is the new result.
		if (isReset() && null != olddataClass) {
			// An async query came in while the loader is stopped.  We
			// don't need the result.
			onReleaseResources(olddataClass);
		} else {
			// Keeps the previously cached result so it can be released after the new one is in
			// place.
			DataClassInterface oldClose = _dataClass;
			_dataClass = olddataClass;

			// While the loader is stopped the result is only cached, and onStartLoading delivers
			// it later.
			if (isStarted()) {
				// If the Loader is currently started, we can immediately
				// deliver its results.
				super.deliverResult(olddataClass);
			}
			
			// At this point we can release the resources associated with
			// 'oldData' if needed; now that the new result is delivered we
			// know that it is no longer in use.
			if (oldClose != null && oldClose != olddataClass) {
				// The identity check above keeps an object that is delivered twice, as
				// onStartLoading does with the cached result, from being released.
				onReleaseResources(oldClose);
			}
		}
	}

	@Override protected void onStartLoading() {
		// Hands back the cached result at once, then may still start a reload below.
		if (_dataClass != null) {
			deliverResult(_dataClass);
		}
		// takeContentChanged also clears the changed flag, so one content change triggers one
		// reload.
		if (takeContentChanged()) {
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();
		}
        else if (_dataClass == null) {
    		// Nothing is cached yet, as on the first start, so a load begins.
    		forceLoad();
        }
	}

	@Override protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	/**
	 * Stops any running load before releasing the cached result.
	 */
	@Override protected void onReset() {
		// Ensure the loader is stopped
		onStopLoading();

		// At this point we can release the resources associated with 'data'
        // if needed.
		if (_dataClass != null) {
			onReleaseResources(_dataClass);
		}
	}

	/**
	 * A canceled load's result is never delivered, so it is released here after the superclass has
	 * handled it.
	 */
	@Override public void onCanceled(DataClassInterface olddata) {
		super.onCanceled(olddata);
		
		onReleaseResources(olddata);
	}

	/**
	 * Only delegates to AsyncTaskLoader.forceLoad, which cancels a running load and starts a new
	 * loadInBackground.
	 */
	@Override public void forceLoad() {
		super.forceLoad();
	}
	
	/**
	 * Hook that deliverResult, onCanceled and onReset call for discarded results. Its body is
	 * empty, so those calls currently have no effect.
	 */
	protected void onReleaseResources(DataClassInterface olddata) {
		// do nothing at this time
	}

}

package com.seltedex.business;

import android.database.Cursor;
import android.database.SQLException;

import com.seltedex.enums.InvoiceStatus;
import com.seltedex.enums.InvoiceType;

import java.util.ArrayList;

/**
 * An array list of invoices
 */
public class Invoices implements DataClassInterface
{
	private static final String DEBUG_TAG = "com.seltedex.business.Invoices";
	/**
	 * Filtered results share these Invoice instances and the same Taxes, so edits through either
	 * list affect both.
	 */
	private ArrayList<Invoice> _invoices;
	private Taxes _taxes;

	/**
	 * Constructor
	 * 
	 * @param taxes
	 */
	public Invoices(Taxes taxes)
	{
		_invoices = new ArrayList<Invoice>();
		_taxes = taxes;
	}
	
	/**
	 * Loads the database values into this object
	 * 
	 * @param cursor
	 */
	public void loadFromCursor(Cursor cursor)
	{
		try
		{
			if(cursor != null)
				if(cursor.getCount() > 0)
				{
					// Moving to the first row reads the whole cursor from wherever it was
					// positioned. The list is not cleared, so loading twice duplicates invoices.
					boolean notAtLastItem = cursor.moveToFirst();
					while(notAtLastItem)
					{
						// Each invoice starts as InvoiceType.Unknown before its own loadFromCursor
						// runs.
						Invoice invoice = new Invoice(InvoiceType.Unknown, _taxes);
						invoice.loadFromCursor(cursor);
						addOne(invoice);
						
						notAtLastItem = cursor.moveToNext();
					}
				}
		}
		catch (Exception e)
		{
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load invoices. " + e.getMessage(), e);
			throw new SQLException("Unable to load invoices: " + e.getMessage());
		}		
	}
	
	/**
	 * Adds a single invoice object to the list
	 * 
	 * @param invoice
	 */
	public void addOne(Invoice invoice)
	{
		_invoices.add(invoice);
	}
	
	/**
	 * Returns all the invoices in the list
	 * 
	 * @return ArrayList<Invoice>
	 */
	public ArrayList<Invoice> getInvoices()
	{
		// Returns the live list, so changes made by callers change this object.
		return _invoices;
	}
	
	/**
	 * Filters the invoice array and only returns ones with the specified filter
	 * 
	 * @param invoiceStatus
	 * @return Invoices
	 */
	public Invoices getInvoicesByFilter(InvoiceStatus invoiceStatus)
	{
		Invoices filteredInvoices = new Invoices(_taxes);
		
		for(Invoice tempInvoice : _invoices)
			if(tempInvoice.getInvoiceStatus() == invoiceStatus)
				filteredInvoices.addOne(tempInvoice);
		
		return filteredInvoices;
	}
	
	/**
	 * Excludes invoices from the specified filter
	 * 
	 * @param invoiceStatus
	 * @return Invoices
	 */
	public Invoices getInvoicesWithExclusion(InvoiceStatus invoiceStatus)
	{
		Invoices filteredInvoices = new Invoices(_taxes);
		
		for(Invoice tempInvoice : _invoices)
			if(tempInvoice.getInvoiceStatus() != invoiceStatus)
				filteredInvoices.addOne(tempInvoice);
		
		return filteredInvoices;
	}
	
	/**
	 * Excludes invoices from the specified filter and the Ztaped filter
	 * 
	 * @param invoiceStatus
	 * @return Invoices
	 */
	public Invoices getCurrentInvoicesWithExclusion(InvoiceStatus invoiceStatus)
	{
		Invoices filteredInvoices = new Invoices(_taxes);
		
		for(Invoice tempInvoice : _invoices)
			if(tempInvoice.getInvoiceStatus() != invoiceStatus && tempInvoice.getInvoiceStatus() != InvoiceStatus.ZTaped)
				filteredInvoices.addOne(tempInvoice);
		
		return filteredInvoices;
	}

	/**
	 * Removes all the invoices from the array
	 */
	public void clear()
	{
		_invoices.clear();
	}
}

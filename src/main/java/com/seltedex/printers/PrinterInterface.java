/*
 * Declares the printer contract: connect using a Context, disconnect, and print a Report with
 * resources and a build number.
 */
package com.seltedex.printers;

import android.content.Context;
import android.content.res.Resources;

import com.seltedex.business.Report;

/**
 * Base interface for Printer classes.
 */
public interface PrinterInterface {

	public void connectToPrinter(Context c);
	public void disconnectFromPrinter();
	public void PrintReceipt(Report _reportinfo, Context c, Resources r, int buildnumber);
}

package com.starmicronics.stario;

/**
 * Stand-in for the receipt printer SDK's status: the printer's state when a checked block began or
 * ended (see StarIOPort).
 */
public class StarPrinterStatus {

	public boolean offline;
	public boolean coverOpen;
	public boolean receiptPaperEmpty;
}

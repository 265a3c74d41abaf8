/*
 * Keeps a set of synchronization options as bit flags packed into one int. Each option constant is
 * a distinct power of two, so options combine with bitwise OR. The setters OR a flag in and have
 * no way to clear it. The getters test a flag by masking. A static helper turns the delta or full
 * code into a readable description.
 */
package com.seltedex.loader;

public class SynchOptions {
	private static final String DEBUG_TAG = SynchOptions.class.getName();

	/**
	 * Default max limit on number of records in a single chunk
	 */

	public static final int DEFAULT_CHUNK_LIMIT = 25;

	/** Options for synch */
	public static final int UNKNOWN = 0x0000;
	public static final int SINGLEINVOICE = 0x0001;
	public static final int ALLINVOICES = 0x0002;
	public static final int ENDOFDAY = 0x0004;
	public static final int FULLINVENTORYDOWNLOAD = 0x0008;
	public static final int DELTAINVENTORYDOWNLOAD = 0x0010;
	public static final int DOWNLOADACCOUNTS = 0x0020;
	public static final int FULLACCOUNTSDOWNLOAD = 0x0040;
	public static final int DELTAACCOUNTSDOWNLOAD = 0x0080;
	public static final int RUNWAIVER = 0x0100;
	public static final int INVENTORYQUANTITYCHECK = 0x0200;
	public static final int CONNECTIONCHECK = 0x0400;

	/**
	 * These single-letter codes are what getSynchType compares against; only DELTA_SYNCH changes
	 * its answer.
	 */
	public static final String DELTA_SYNCH = "C";
	public static final String FULL_SYNCH = "F";

	/**
	 * Combined bitmask of every option turned on; for example, setDoEndOfDay followed by
	 * setRunWaiverProcess leaves 0x0004 | 0x0100 = 0x0104.
	 */
	private int _synchOptions;

	public SynchOptions() {
		_synchOptions = UNKNOWN;
	}

	/**
	 * Stores the mask as given with no check, so callers can pass several flags at once, e.g.
	 * ALLINVOICES | ENDOFDAY = 0x0006.
	 */
	public SynchOptions(int synchOption) {
		_synchOptions = synchOption;
	}

	/**
	 * @param changeTable
	 *            synch type code; DELTA_SYNCH means changed records only
	 * @return description of the synch type
	 */
	public static String getSynchType(String changeTable) {
		String returnVal = "Full record synchronization.";

		// The comparison ignores case, so "c" also counts as delta; every other code gives the
		// full description, and a null code throws NullPointerException.
		if (changeTable.equalsIgnoreCase(DELTA_SYNCH)) {
			returnVal = "Changed records only synchronization.";
		}

		return returnVal;
	}

	// Setters for the internal integer. "Set" by default turns on the option.
	public void setUploadSingleInvoice() {
		// OR is idempotent, so calling a setter twice leaves the mask unchanged.
		_synchOptions |= SINGLEINVOICE;
	}

	public void setUploadAllInvoices() {
		_synchOptions |= ALLINVOICES;
	}

	public void setDoEndOfDay() {
		_synchOptions |= ENDOFDAY;
	}

	public void setDoFullInventoryDownload() {
		_synchOptions |= FULLINVENTORYDOWNLOAD;
	}

	public void setDoDeltaInventoryDownload() {
		_synchOptions |= DELTAINVENTORYDOWNLOAD;
	}

	public void setDownloadAccounts() {
		_synchOptions |= DOWNLOADACCOUNTS;
	}

	public void setDoFullAccountsDownload() {
		_synchOptions |= FULLACCOUNTSDOWNLOAD;
	}

	public void setDoDeltaAccountsDownload() {
		_synchOptions |= DELTAACCOUNTSDOWNLOAD;
	}

	public void setRunWaiverProcess() {
		_synchOptions |= RUNWAIVER;
	}

	public void setInventoryQuantityCheck() {
		_synchOptions |= INVENTORYQUANTITYCHECK;
	}

	public void setConnectionCheck() {
		_synchOptions |= CONNECTIONCHECK;
	}

	// Getters. "Get" by default tests whether the value is set.
	public boolean getUploadSingleInvoice() {
		// Masking keeps only this flag's bit; with mask 0x0006, 0x0006 & 0x0001 is 0, so this
		// returns false, while the ALLINVOICES test gets 0x0002 and returns true.
		return (_synchOptions & SINGLEINVOICE) == SINGLEINVOICE;
	}

	public boolean getUploadAllInvoices() {
		return (_synchOptions & ALLINVOICES) == ALLINVOICES;
	}

	public boolean getDoEndOfDay() {
		return (_synchOptions & ENDOFDAY) == ENDOFDAY;
	}

	public boolean getDoFullInventoryDownload() {
		return (_synchOptions & FULLINVENTORYDOWNLOAD) == FULLINVENTORYDOWNLOAD;
	}

	public boolean getDoDeltaInventoryDownload() {
		return (_synchOptions & DELTAINVENTORYDOWNLOAD) == DELTAINVENTORYDOWNLOAD;
	}

	public boolean getDownloadAccounts() {
		return (_synchOptions & DOWNLOADACCOUNTS) == DOWNLOADACCOUNTS;
	}

	/**
	 * The full and delta account flags are separate bits, so both getters can return true at once.
	 */
	public boolean getDoFullAccountsDownload() {
		return (_synchOptions & FULLACCOUNTSDOWNLOAD) == FULLACCOUNTSDOWNLOAD;
	}

	public boolean getDoDeltaAccountsDownload() {
		return (_synchOptions & DELTAACCOUNTSDOWNLOAD) == DELTAACCOUNTSDOWNLOAD;
	}

	public boolean getRunWaiverProcess() {
		return (_synchOptions & RUNWAIVER) == RUNWAIVER;
	}

	// Need to download users whenever download inventory is set
	public boolean getDownloadUsers() {
		// This option has no bit of its own; it is true when either inventory flag is set, e.g.
		// for a mask of 0x0010.
		return (getDoFullInventoryDownload() || getDoDeltaInventoryDownload());
	}

	public boolean getInventoryQuantityCheck() {
		return (_synchOptions & INVENTORYQUANTITYCHECK) == INVENTORYQUANTITYCHECK;
	}
	
	public boolean getConnectionCheck() {
		// CONNECTIONCHECK is the highest flag, 0x0400, so all defined options fit in the low
		// eleven bits.
		return (_synchOptions & CONNECTIONCHECK) == CONNECTIONCHECK;
	}

}

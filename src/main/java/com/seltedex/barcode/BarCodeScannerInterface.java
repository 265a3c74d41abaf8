package com.seltedex.barcode;

import com.seltedex.MainActivity;

/**
 * A bar code scanner as MainActivity drives it: open starts a scan for the given request code,
 * and scanners that hold a device are acquired and given listeners while the activity runs.
 */
public interface BarCodeScannerInterface
{
	public void open(MainActivity activity, int requestCode);

	public void acquireScanner();

	public void addListeners();

	public void releaseScanner();

	public void removeListeners();

} //BarCodeScannerInterface

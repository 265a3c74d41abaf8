package com.seltedex.barcode;

import android.content.Intent;

import com.seltedex.MainActivity;

/**
 * Scans through the bar code scanner app: open starts its scan activity, and the result comes
 * back to MainActivity.onActivityResult under the request code, as the "SCAN_RESULT" extra. It
 * holds no device, so there is nothing to acquire or listen to.
 */
public class ZebraCrossingScanner implements BarCodeScannerInterface
{
	private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";

	@Override
	public void open(MainActivity activity, int requestCode)
	{
		Intent intent = new Intent(SCAN_ACTION);
		activity.startActivityForResult(intent, requestCode);
	} //open

	@Override
	public void acquireScanner()
	{
	} //acquireScanner

	@Override
	public void addListeners()
	{
	} //addListeners

	@Override
	public void releaseScanner()
	{
	} //releaseScanner

	@Override
	public void removeListeners()
	{
	} //removeListeners

} //ZebraCrossingScanner

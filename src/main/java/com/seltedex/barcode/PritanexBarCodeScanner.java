package com.seltedex.barcode;

import com.pritanex.Pritanex;
import com.pritanex.PritanexBarcode;
import com.pritanex.PritanexBarcodeListener;
import com.pritanex.PritanexDriverNotInstalledException;
import com.pritanex.PritanexNotOpenException;
import com.seltedex.MainActivity;
import com.seltedex.R;
import com.seltedex.business.Log;

/**
 * Scans with the sled's bar code reader through the com.pritanex SDK: open binds the sled's
 * service, the sled is acquired and listened to while the activity runs, and each scan goes to
 * MainActivity.searchForBarCode on the main thread. The sled's events arrive on other threads.
 */
public class PritanexBarCodeScanner implements BarCodeScannerInterface, PritanexBarcodeListener
{
	private static final String TAG = "PritanexBarCodeScanner";

	private final MainActivity mainActivity;

	public PritanexBarCodeScanner(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
	} //PritanexBarCodeScanner

	/**
	 * The request code is not used: scans come back through the listener, not onActivityResult.
	 */
	@Override
	public void open(MainActivity activity, int requestCode)
	{
		try
		{
			Pritanex.open(activity, activity.getString(R.string.app_name));
		}
		catch (PritanexDriverNotInstalledException e)
		{
			Log.e(TAG + ".open()", "Sled driver not installed", e);
		}
	} //open

	@Override
	public void acquireScanner()
	{
		try
		{
			Pritanex.getInstance().acquirePritanex();
		}
		catch (PritanexNotOpenException e)
		{
			Log.e(TAG + ".acquireScanner()", "Sled not open", e);
		}
	} //acquireScanner

	@Override
	public void addListeners()
	{
		PritanexBarcode.getInstance().addEventListener(this);
	} //addListeners

	@Override
	public void releaseScanner()
	{
		try
		{
			Pritanex.getInstance().releasePritanex();
		}
		catch (PritanexNotOpenException e)
		{
			Log.e(TAG + ".releaseScanner()", "Sled not open", e);
		}
	} //releaseScanner

	@Override
	public void removeListeners()
	{
		PritanexBarcode.getInstance().removeEventListener(this);
	} //removeListeners

	@Override
	public void barcodeScannedEvent(final String barcode, final int symbologyType)
	{
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mainActivity.searchForBarCode(barcode, String.valueOf(symbologyType));
			}
		});
	} //barcodeScannedEvent

	@Override
	public void barcodeTriggeredEvent()
	{
	} //barcodeTriggeredEvent

	@Override
	public void barcodeTimeoutEvent()
	{
	} //barcodeTimeoutEvent

	@Override
	public void barcodeScanningStopped()
	{
	} //barcodeScanningStopped

} //PritanexBarCodeScanner

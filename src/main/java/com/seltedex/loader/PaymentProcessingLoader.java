/*
 * Runs a payment connector's initialize step or transaction step on a loader's background thread
 * and returns that same connector as the load result. When both flags are true, only initialize
 * runs; when neither is, the connector comes back untouched. After a transaction on the
 * MercuryWebServices processor ends in Error, a second attempt goes through the secondary IP if
 * the connector reports that its primary address failed. Exceptions are logged and the connector
 * is still returned, so callers read the outcome from the connector itself.
 */
package com.seltedex.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.seltedex.business.Log;
import com.seltedex.enums.PaymentProcessingResult;
import com.seltedex.enums.PaymentProcessors;
import com.seltedex.paymentprocessing.MercuryConnector;
import com.seltedex.paymentprocessing.PaymentProcessingConnector;

public class PaymentProcessingLoader extends
		AsyncTaskLoader<PaymentProcessingConnector> {

	private static final String DEBUG_TAG = PaymentProcessingLoader.class
			.getName();

	private Object _magSwipeReader;
	private boolean _runInitialize;
	private boolean _runTransaction;
	private PaymentProcessingConnector _connector;

	public PaymentProcessingLoader(Context context,
			PaymentProcessingConnector connector, Object magSwipeReader,
			boolean runInitialize, boolean runTransaction) {
		super(context);
		_magSwipeReader = magSwipeReader;

		_connector = connector;
		_runInitialize = runInitialize;
		_runTransaction = runTransaction;
	}

	@Override
	public PaymentProcessingConnector loadInBackground() {
		try {
			if (_runInitialize == true) {
				_connector.runInitialize(_magSwipeReader);
			} else if (_runTransaction == true) {
				_connector.runTransaction(_magSwipeReader);

				// Retry on the secondary IP when the primary Mercury address failed
				if (_connector.getPaymentProcessor() == PaymentProcessors.MercuryWebServices && _connector.getPaymentToProcess().getPaymentProcessingResult() == PaymentProcessingResult.Error ) {
					// The cast relies on a MercuryWebServices connector being a MercuryConnector;
					// if it is not, the ClassCastException is caught and logged below.
					MercuryConnector m = (MercuryConnector)_connector;
					if (m.getPrimaryIPAddressFailed()) {
						m.runTransactionWithSecondaryIP(_magSwipeReader);
					}
				}
			}

			return _connector;
		} catch (Exception ex) {

			String exceptionMsg = "";

			// A null exception message is replaced with fixed text so the log line is never empty.
			if (ex.getMessage() == null) {
				exceptionMsg = "Problem with the talking to the Mag Swipe Reader";
			} else {
				exceptionMsg += ex.getMessage();
			}

			Log.e(DEBUG_TAG + ".loadInBackground", "loadInBackground Failed: "
					+ exceptionMsg, ex);
			return _connector;
		}
	}

	public Object getMagSwipeReader() {
		return _magSwipeReader;
	}

}

/*
 * Runs one content-provider query on an AsyncTask and makes the caller wait for it, returning a
 * data object loaded from the resulting cursor. query starts a TaskLoader with the Bundle and then
 * waits on get(). doInBackground reads the Bundle through BundleHandler, picks the projection and
 * selection for the query type, and fills a ComplexQuery or CheckInOut from the cursor. An
 * exception on either thread is logged and turns into a null result.
 */
package com.seltedex.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import com.seltedex.business.CheckInOut;
import com.seltedex.business.ComplexQuery;
import com.seltedex.business.DataClassInterface;
import com.seltedex.business.Log;
import com.seltedex.data.CheckInOutProvider;
import com.seltedex.enums.InvoiceTransmissionStatus;
import com.seltedex.enums.QueryType;

public class DataClassTaskLoader {
	private static final String DEBUG_TAG = DataClassTaskLoader.class.getName();

	/**
	 * @param context
	 *            context whose content resolver is used to get the data
	 * @param parms
	 *            parameter-information to query the data with
	 * @return DataClass that matches the queryType passed in the Bundle, or
	 *         null on failure
	 */
	public DataClassInterface query(Context context, Bundle parms) {
		DataClassInterface dc = null;
		TaskLoader loader = new TaskLoader(context);

		try {
			loader.execute(new Bundle[] { parms });
			// get() waits until doInBackground finishes, so query returns only after the result
			// exists; an interrupted or failed task lands in the catch and returns null.
			dc = loader.get();
		} catch (Exception ex) {
			Log.e(DEBUG_TAG + ".query",
					"Failed to read in dataclass in loader: " + ex.getMessage(), ex);
		}

		return dc;
	}

	private class TaskLoader extends AsyncTask<Bundle, Void, DataClassInterface> {
		private static final String DEBUG_TAG = "com.seltedex.loader.DataClassTaskLoader.TaskLoader";

		private Context _context;

		public TaskLoader(Context context) {
			_context = context;
		}

		@Override
		protected DataClassInterface doInBackground(Bundle... parms) {

			DataClassInterface dc = null;

			try {
				BundleHandler bundle = new BundleHandler();
				bundle.readBundle(parms[0]);

				Cursor cursor = null;

				// Each case closes its own cursor before breaking; an unsupported type falls to
				// default, which throws.
				switch (bundle.getQueryType()) {
				case QueryInvoiceCount: {
					String[] projection = { "COUNT(*) AS InvoiceCount" };

					cursor = _context.getContentResolver().query(bundle.getUri(),
							projection, null, null, null);

					dc = new ComplexQuery(bundle.getQueryType());

					// A null or empty cursor still yields an unloaded ComplexQuery, not null; only
					// an exception makes the result null.
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							dc.loadFromCursor(cursor);
						}
						cursor.close();
					}

					break;
				}

				case QueryCheckInOutByCheckInOutId: {

					cursor = _context.getContentResolver().query(bundle.getUri(),
							CheckInOutProvider.ALL_FIELDS, null, null, null);

					dc = new CheckInOut();

					if (cursor != null) {
						// Only this case moves the cursor to the first row before loading; the
						// count cases hand loadFromCursor the cursor at its starting position.
						cursor.moveToFirst();
						if (cursor.getCount() > 0) {
							dc.loadFromCursor(cursor);
						}
						cursor.close();
					}
					break;
				}
				case QueryPendingInvoiceCount: {
					String[] projection = { "COUNT(*) AS InvoiceCount", };

					// The selection limits the count to invoices whose TransmissionStatus text
					// equals the Pending value, written straight into the clause with no selection
					// arguments.
					String whereClause = "Invoice.TransmissionStatus = '"
							+ InvoiceTransmissionStatus
									.toString(InvoiceTransmissionStatus.Pending)
							+ "'";

					cursor = _context.getContentResolver().query(bundle.getUri(),
							projection, whereClause, null, null);

					dc = new ComplexQuery(bundle.getQueryType());

					if (cursor != null) {
						if (cursor.getCount() > 0) {
							dc.loadFromCursor(cursor);
						}
						cursor.close();
					}
					break;
				}

				default: {
					Log.d(DEBUG_TAG + ".loadInBackground",
							"Invalid QueryType: " + bundle.getQueryType().name());

					// Throwing here sends control to the catch below, which logs and returns null.
					throw new Exception("Invalid QueryType: "
							+ bundle.getQueryType().name());
				}
				}
			} catch (Exception ex) {
				Log.e(DEBUG_TAG + ".doInBackground",
						"Failed to read in dataclass in loader: " + ex.getMessage(), ex);
				dc = null;
			}

			return dc;
		}

	}
}

/*
 * Appends timestamped text lines to a log file whose name is fixed from the clock when the helper
 * is built. The constructor stores a directory and calls initialize to name the file. Each
 * WriteLog call opens that file, seeks to its end, writes one prefixed line and closes it, logging
 * I/O failures instead of throwing.
 */
package IDTech.MSR.uniMag;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

public class UniMagLogFileHelper {

	private static final String TAG = "IDT";

	private String mLogFilename = null;
	private String mSaveLogFilePath = null;
	
	UniMagLogFileHelper(String logFilePath){
		mSaveLogFilePath = logFilePath;
		initialize();
	}

	public void initialize() {

		Calendar c = Calendar.getInstance();
		
		int mHour = 0;
		int mMinute = 0;
		int mDay = 0;
		int second = 0;
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);

		// Fields are not zero-padded, so day 5 at 09:03:07 gives Log_5_9_3_7.txt; calling
		// initialize again switches later writes to a new file.
		mLogFilename = mSaveLogFilePath + File.separator + String.format("Log_%d_%d_%d_%d.txt", mDay, mHour, mMinute, second);

	}
	
	public void  WriteLog(String data)
	{
        Calendar c = Calendar.getInstance();
		
		int mHour = 0;
		int mMinute = 0;
		int mDay = 0;
		int second = 0;
		String _prefix = null;
		
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);
		
		_prefix = String.format("T_%d_%d_%d_%d:", mDay, mHour, mMinute, second);
		
		RandomAccessFile fisWriter = null;

		try {
			// Mode "rw" creates the file if absent; reopening per call means no handle is held
			// between writes.
			fisWriter = new RandomAccessFile(mLogFilename, "rw");
			// append to the end of the existing log
			fisWriter.seek(fisWriter.length());
			// writeBytes keeps only the low byte of each char.
			fisWriter.writeBytes(_prefix + data + "\r\n");
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Problem opening log file.", e);
		} catch (IOException e) {
			Log.e(TAG, "Problem writing to log file.", e);
			
		} finally {
			try {
				if (fisWriter != null) {
					fisWriter.close();
				}	
			
			} catch (IOException e) {
				Log.e(TAG, "Problem closing log file.", e);
			}
		}
		
		return;
	}
	
}

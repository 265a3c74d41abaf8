/*
 * Turns a Report's formatted lines into monospaced TextViews that imitate a 40-column receipt, and
 * hosts a dialog that shows them. PrintReceipt walks the lines once and in order: command lines
 * change the alignment, count blank lines or arm a right-aligned merge, and text lines become
 * views. The alignment lives in an instance field and is not reset between calls, so it carries
 * over on a reused instance. The nested dialog fetches the report to print from the application
 * object and stacks the views in its layout.
 */
package com.seltedex.printers;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltedex.R;
import com.seltedex.WindwardApplication;
import com.seltedex.business.Report;
import com.seltedex.business.ReportLine;
import com.seltedex.enums.ReportLineFormat;
import com.seltedex.enums.ScreenFlag;

import java.util.ArrayList;

/**
 * This class contains methods for formatting a Report into TextViews for an on-screen preview.
 */
public class PreviewPrinter {

	/**
	 * This method creates a Preview of the receipt that we're going to print.
	 * @param reportInformation the Report we want to Preview
	 */
	public ArrayList<TextView> PrintReceipt(Report reportInformation, Context c) {
		// The two-argument form picks 11 on sw360 screens and 15 otherwise; the dialog below calls
		// the three-argument form directly and uses 9 instead of 11.
		if (WindwardApplication.getScreenSize() == ScreenFlag.sw360)
			return PrintReceipt(reportInformation, c, 11);
		else
			return PrintReceipt(reportInformation, c, 15);
	}

	public ArrayList<TextView> PrintReceipt(Report reportInformation, Context c, int textSize) {
		printReceiptResults = new ArrayList<String>();
		// Counts consecutive linebreak commands; they are flushed only when a later non-linebreak
		// line arrives, so linebreaks at the very end of the report produce no views.
		int multipleLineBreaks = 0;
		ArrayList<TextView> reportinfo = new ArrayList<TextView>();
		boolean bFormatNextCommand = false;
		// Number of views added so far, kept equal to reportinfo.size(), so reportinfo.get(j) is
		// the view just added.
		int j = 0;
		for(ReportLine currLine : reportInformation.getReportLines())
		{
			if(multipleLineBreaks > 0 && currLine.getFormatEnum() != ReportLineFormat.linebreak)
			{
				// One linebreak only ends the current line, which a separate view already does, so
				// n linebreaks give n-1 blank rows: three in a row add two 40-space views.
				for(int i = 0; i < multipleLineBreaks - 1; i++)
				{
					TextView newLineBreak = new TextView(c);
					newLineBreak.setTextSize(textSize);
					newLineBreak.setTypeface(Typeface.MONOSPACE);
					newLineBreak.setText(printMask);
					reportinfo.add(newLineBreak);
					j++;
				}
				multipleLineBreaks = 0;
			}
			switch(currLine.getFormatEnum())
			{
			case nocommand:
				if(bFormatNextCommand)
				{
					//right-align this text onto the end of the previous line
					int lastItem = 0;
					// When j is 0 or 1, lastItem stays 0; with no view added yet, get(0) throws,
					// so a tabspace2 must follow at least one emitted row.
					if(j-1 > 0)
					{
						lastItem = j - 1;
					}
					StringBuilder tempLine = new StringBuilder(reportinfo.get(lastItem).getText().toString());
					tempLine.trimToSize();
					// A row that already fills 40 columns, such as a centered row padded with
					// spaces, is trimmed so the new text has columns left to land in.
					if(tempLine.length() >= printWidthInChars)
					{
						tempLine = new StringBuilder(tempLine.toString().trim());
					}
					int tempLineLength = tempLine.length();
					// alignRight pads the text to 40 columns and the cut starts at the previous
					// row's length, so only the free columns are kept: row "Total" and text
					// "12.50" give "Total", 30 spaces, "12.50". Overlapping text is clipped, so a
					// 38-character row keeps only "50", and a row still over 40 characters after
					// trimming makes substring throw.
					tempLine.append(alignRight(currLine.toString()).substring(tempLineLength, printWidthInChars));
					reportinfo.get(lastItem).setText(tempLine.toString());
					bFormatNextCommand = false;
					break;
				}
				//otherwise we can just print a normal ReportLine
				reportinfo.add(new TextView(c));
				reportinfo.get(j).setTextSize(textSize);
				reportinfo.get(j).setTextColor(Color.WHITE);
				reportinfo.get(j).setTypeface(Typeface.MONOSPACE);
				
				//Align the text
				switch(currAlign)
				{
				case None:
					reportinfo.get(j).setText(currLine.toString());
					break;
				case Right:
					reportinfo.get(j).setText(alignRight(currLine.toString()));
					break;
				case Left:
					reportinfo.get(j).setText(currLine.toString());
					break;
				case Center:
					reportinfo.get(j).setText(alignCenter(currLine.toString()));
					break;
				default:
					reportinfo.get(j).setText(currLine.toString());
					break;
				}
				reportinfo.get(j).setShadowLayer(1, 1, 1, Color.BLACK);
				j++;
				break;
			case linebreak:
				multipleLineBreaks ++;
				break;
			case tabspace2:
				// The flag stays set until the next nocommand line consumes it, even across other
				// commands in between.
				bFormatNextCommand = true;
				break;
			case centeralign:
				currAlign = AlignType.Center;
				break;
			case rightalign:
				currAlign = AlignType.Right;
				break;
			case leftalign:
				currAlign = AlignType.Left;
				break;
			case separator:
				reportinfo.add(new TextView(c));
				reportinfo.get(j).setTextSize(textSize);
				reportinfo.get(j).setTextColor(Color.WHITE);
				reportinfo.get(j).setTypeface(Typeface.MONOSPACE);
				// The newlines before and after make a separator take three text lines on screen.
				reportinfo.get(j).setText("\n----------------------------------------\n");
				reportinfo.get(j).setShadowLayer(1, 1, 1, Color.BLACK);
				j++;
				break;
			case endreport:
				reportinfo.add(new TextView(c));
				reportinfo.get(j).setTextSize(textSize);
				reportinfo.get(j).setTextColor(Color.WHITE);
				reportinfo.get(j).setTypeface(Typeface.MONOSPACE);
				reportinfo.get(j).setText("\n\n\n");
				reportinfo.get(j).setShadowLayer(2, 2, 1, Color.BLACK);
				j++;
				break;
			}
		}
		return reportinfo;
	}
	
	/**
	 * Reset to an empty list at the start of every PrintReceipt call and null before the first
	 * call, so getPrintReceiptResults needs PrintReceipt to run first.
	 */
	private ArrayList<String> printReceiptResults;

	private enum AlignType { None, Right, Left, Center }
	private AlignType currAlign = AlignType.None;

	/**
	 * Overwrites the middle of a copy of printMask: "HELLO" starts at (40 - 5) / 2 = 17, giving 17
	 * spaces, the text and 18 spaces. Input over 41 characters gives a negative start and makes
	 * replace throw.
	 */
	private String alignCenter(String input)
	{
		StringBuilder centeredLine = new StringBuilder(printMask);
		int startPosition = (printWidthInChars - input.length()) / 2;
		centeredLine.replace(startPosition, input.length() + startPosition, input);
		return centeredLine.toString();
	}

	/**
	 * Keeps the last 40 characters of 40 spaces plus the text, so short text ends at column 40 and
	 * text longer than 40 loses its start.
	 */
	private String alignRight(String input)
	{
		StringBuilder centeredLine = new StringBuilder(printMask);
		centeredLine.append(input);
		return centeredLine.substring(centeredLine.length() - printWidthInChars, centeredLine.length());
	}

	//Lines are laid out to a width of 40 characters.
	private static final int printWidthInChars = 40;
	/**
	 * Exactly printWidthInChars spaces; serves as the blank base for both alignments and as the
	 * text of blank rows.
	 */
	private static final String printMask = "                                        ";

	/**
	 * Gets the ArrayList of Strings that was reset by the most recent call to PrintReceipt().
	 * @return The ArrayList<String> of the most recent PrintReceipt() call
	 */
	public ArrayList<String> getPrintReceiptResults()
	{
		// Only shrinks the list's capacity; the contents are unchanged.
		printReceiptResults.trimToSize();
		return this.printReceiptResults;
	}
	
	/**
	 * PreviewPrinterDialog
	 * Is used to show a Preview as a Dialog on the screen.
	 */
	public static class PreviewPrinterDialog extends DialogFragment {
		public static final String TAG = "PreviewPrinterDialog";
		
		/**
		 * The hosting activity must implement this, because the Done button casts getActivity() to
		 * it; any other host throws ClassCastException on click.
		 */
		public interface PreviewDoneClick {
			public void finishPreviewPrinter();
		}
		
		private WindwardApplication _app;
		private Report _reportinfo;
		
		private static final String REPORT_INFO_KEY = "report_info_key";
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogCustom);
			// Back presses and outside touches do not dismiss the dialog, so closing goes through
			// finishPreviewPrinter.
			setCancelable(false);
			// Kept for onCreateView, which the fragment lifecycle runs after onCreate.
			_app = (WindwardApplication) getActivity().getApplication();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			
			View inflatedView = inflater.inflate(R.layout.layout_preview_printer, container);
			
			// The report comes from the application object, so it must be set there before the
			// dialog is shown.
			_reportinfo = _app.getReportToPrint();
			
			Button done = (Button) inflatedView.findViewById(R.id.bt_preview_done);
			done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((PreviewDoneClick) getActivity()).finishPreviewPrinter();
				}
			});
			
			LinearLayout ll_PreviewCanvas = (LinearLayout) inflatedView.findViewById(R.id.ll_preview_printer_canvas);
			PreviewPrinter print = new PreviewPrinter();
			int textSize = 15;
			if (WindwardApplication.getScreenSize() == ScreenFlag.sw360) textSize = 9;
			for (TextView currLine : print.PrintReceipt(_reportinfo, getActivity().getApplicationContext(), textSize))
			{
				// Each view gets its own LayoutParams, filling the width with a 15-pixel left
				// margin.
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				llParams.setMargins(15, 0, 0, 0);
				
				ll_PreviewCanvas.addView(currLine, llParams);
			}
			
			return inflatedView;
		}
	}
}

package com.seltedex.printers;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import com.seltedex.AppPreferences;
import com.seltedex.business.Log;

import java.util.ArrayList;

/**
 * Sends report text through a chooser of mail apps. The intent built by buildEmail or
 * buildBugReport is kept in _emailIntent until startActivity reads it.
 */
public class EmailPrinter extends RawPrinter {

	
	private Intent _emailIntent = null;
	private AppPreferences _appPrefs;
	/*
	 * LaunchEmail
	 * This method will create an Intent to send the report as an email.
	 * The user will be presented with a list of possible email apps that 
	 * can send email.
	 */
	public void launchEmail(Activity activity, String ourSubject, ArrayList<String> reportInformation, String addrTO)
	{
		
		//Build the email message
		String body = buildReport(activity, reportInformation);
		
		
		// This must run after buildReport, which creates _appPrefs; buildEmail reads _appPrefs for
		// the admin address.
		buildEmail(ourSubject, body, addrTO);
		
		Intent.createChooser(_emailIntent, "Select an Email Client:");
		
		startActivity(activity);
	}
	
	
	/*
	 * BuildEmail
	 * Private method used to create the _emailIntent for launchEmail.
	 * Falls back to the admin email address when no address is given.
	 */
	private void buildEmail(String ourSubject, String ourMessage, String addrTo)
	{
		
		//Create the email intent
		_emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		Log.d("AdminEmail", _appPrefs.getAdminEmail().toString());
		_emailIntent.setType("text/html");
		if (addrTo != null)
		{
			_emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { addrTo});
		} 
		else {
			_emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { _appPrefs.getAdminEmail().toString() });
		}
		
		_emailIntent.putExtra(Intent.EXTRA_SUBJECT, ourSubject);
		// Html.fromHtml turns the <tt> and <br> markup from buildReport into monospace spans and
		// line breaks, so the tags are not sent as literal text.
		_emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(ourMessage));
			
	}

	/*
	 * launchLogReport
	 * 
	 * This method builds a bug report Intent and launches it
	 */
	public void launchLogReport(Activity activity,String addrTO, String ourSubject, ArrayList<String> crashLog)
	{
		//Build the bug report 
		String body = buildReport(activity, crashLog);
	
		//Create the bug report intent
		buildBugReport(addrTO, ourSubject, body);
		
		Intent.createChooser(_emailIntent, "Select an Email Client:");
		startActivity(activity);
	}
	
	
	//Build the HTML report to be included in the message.
	private String buildReport(Activity activity, ArrayList<String> crashLog)
	{
		_appPrefs = new AppPreferences(activity);
		
		StringBuilder oneLongString = new StringBuilder();
		
		
		
		// Each input line becomes one <tt>…</tt><br> row, so an empty list gives an empty body.
		for (String currLine : crashLog)
		{
			//keep runs of spaces, but let single spaces between words stay breakable
			String report = currLine.replaceAll(" ", "&nbsp;").replaceAll("\\b&nbsp;\\b", " ");
			
			//build the line, wrap it in a <tt></tt><br> block
			oneLongString.append("<tt>");
			// Example: "Qty  2 each" becomes "Qty&nbsp;&nbsp;2 each". The two spaces survive HTML
			// collapsing, and the single space can still wrap.
			oneLongString.append(report);
			oneLongString.append("</tt><br>");
		}
		//return the report string
		return oneLongString.toString();
	}
	
	/*
	 * buildBugReport
	 * 
	 * launchLogReport sends us here to build the Intent to be used by the log report.
	 * 
	 */
	private void buildBugReport(String addrTo, String ourSubject, String ourMessage)
	{
		_emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// This address is used as given. Unlike buildEmail, there is no fallback to the admin
		// address.
		_emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { addrTo});
		
		_emailIntent.putExtra(Intent.EXTRA_SUBJECT, ourSubject);
		_emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(ourMessage));
		_emailIntent.setType("text/html");
	}
	
	private void startActivity(Activity activity)
	{
		activity.startActivity(Intent.createChooser(_emailIntent, "Select an Email Client:"));
	}
}

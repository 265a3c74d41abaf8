/*
 * Holds one report line: either an optional caption with text, or a format command with empty
 * text. The constructors are private, so lines are made only through addLine or chooseFormat.
 * toString renders a line as "caption: text", or as the bare text when there is no caption.
 */
package com.seltedex.business;

import com.seltedex.enums.ReportLineFormat;

public class ReportLine {

	private String _caption;
	private String _text;
	private ReportLineFormat _lineFormat;
		
	private static final String DEBUG_TAG = "com.seltedex.business.ReportLine";

	//No public default constructor
	private ReportLine() 
	{
		_caption = "";
		_text = "";
		_lineFormat = ReportLineFormat.nocommand;
	}
	
	private ReportLine(String text)
	{
		_caption = "";
		_text = text;
		_lineFormat = ReportLineFormat.nocommand;
	}
	
	private ReportLine(String caption, String text)
	{
		_caption = caption;
		_text = text;
		_lineFormat = ReportLineFormat.nocommand;
	}
	
	private ReportLine(ReportLineFormat format)
	{
		_caption = "";
		_text = "";
		_lineFormat = format;
	}
	
	public static ReportLine addLine(String text)
	{
		return new ReportLine(text);
	}

	public static ReportLine addLine(String caption, String text)
	{
		return new ReportLine(caption, text);
	}
	
	public static ReportLine chooseFormat(ReportLineFormat format)
	{
		return new ReportLine(format);
	}

	@Override
	public String toString()
	{
		String line = "";
		// A caption of only spaces counts as no caption. For example, caption "  " with text "5"
		// renders "5". The caption must not be null, because trim is called on it.
		if (_caption.trim().length() > 0)
		{
			line = _caption + ": " + _text;
		}
		else
		{
			line = _text;
		}
		
		return line;
	}
	
	public ReportLineFormat getFormatEnum()
	{
		return _lineFormat;
	}
}

/*
 * Lays out a Report as 40-column text rows for printing, and can wrap those rows in a JSON object
 * under "Receipt". createFormattedStringReport walks the report lines once, following the same
 * rules as the on-screen preview: commands set alignment, count blank lines or arm a right-aligned
 * merge into the previous row. The result is also kept in a field that
 * getFormattedReportAsStringArray returns, and alignment persists in the instance across calls.
 */
package com.seltedex.printers;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.seltedex.business.Report;
import com.seltedex.business.ReportLine;
import com.seltedex.enums.ReportLineFormat;
import com.seltedex.system5.JSONFunc;

import java.util.ArrayList;

/**
 * RawPrinter
 * <p/>
 * Formats a Report into plain text lines of 40 characters,
 * optionally wrapped as JSON.
 */
public class RawPrinter {

    /**
     * Builds a fresh list on each call and stores it in reportinfo, so the getter returns the
     * latest result.
     */
    public ArrayList<String> createFormattedStringReport (Report reportInformation) {
        reportinfo = new ArrayList<String>();
        // Blank lines are deferred: n consecutive linebreaks add n-1 "\n" rows once another line
        // arrives, so two linebreaks before a text line add one row, and linebreaks at the end of
        // the report add nothing.
        int multipleLineBreaks = 0;
        boolean bFormatNextCommand = false;
        // Counts rows added and matches reportinfo.size().
        int j = 0;
        for(ReportLine currLine : reportInformation.getReportLines())
        {

            if(multipleLineBreaks > 0 && currLine.getFormatEnum() != ReportLineFormat.linebreak)
            {
                for(int i = 0; i < multipleLineBreaks - 1; i++)
                {
                    reportinfo.add("\n");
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
                        // Index 0 is used when j is 0 or 1; with no row yet, get(0) throws, so a
                        // tabspace2 must come after a row.
                        if(j-1 > 0)
                        {
                            lastItem = j - 1;
                        }
                        StringBuilder tempLine = new StringBuilder(reportinfo.get(lastItem).toString());
                        tempLine.trimToSize();
                        // Full-width rows, such as centered ones padded to 40, are trimmed so the
                        // right text has free columns.
                        if(tempLine.length() >= printWidthInChars)
                        {
                            tempLine = new StringBuilder(tempLine.toString().trim());
                        }
                        int tempLineLength = tempLine.length();
                        // Right-aligns the text in 40 columns and keeps only the columns after the
                        // previous row: "Qty" plus "2" becomes "Qty", 36 spaces, "2". After a
                        // separator row (40 characters, nothing to trim) substring(40, 40) is
                        // empty and the text is dropped; rows longer than 40 after trimming make
                        // substring throw.
                        tempLine.append(alignRight(currLine.toString()).substring(tempLineLength, printWidthInChars));
                        reportinfo.set(lastItem, tempLine.toString());
                        bFormatNextCommand = false;
                        break;
                    }
                    //otherwise we can just print a normal ReportLine


                    //Align the text
                    switch(currAlign)
                    {
                        case None:
                            reportinfo.add(currLine.toString());
                            break;
                        case Right:
                            reportinfo.add(alignRight(currLine.toString()));
                            break;
                        case Left:
                            reportinfo.add(currLine.toString());
                            break;
                        case Center:
                            reportinfo.add(alignCenter(currLine.toString()));
                            break;
                        default:
                            reportinfo.add(currLine.toString());
                            break;

                    }

                    j++;
                    break;
                case linebreak:
                    multipleLineBreaks ++;
                    break;
                case tabspace2:
                    // Stays armed through any commands until the next nocommand line consumes it.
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
                    // This add advances j, since tabspace2 merges target the row at j-1.
                    reportinfo.add("----------------------------------------");
                    j++;
                    break;
                case endreport:
                    reportinfo.add("\n\n\n");
                    j++;
                    break;
            }
        }

        return reportinfo;
    }

    /**
     * null until the first createFormattedStringReport call.
     */
    private ArrayList<String> reportinfo;

    public ArrayList<String> getFormattedReportAsStringArray() {
        return reportinfo;
    }

    private enum AlignType { None, Right, Left, Center }

    /**
     * Centers by overwriting a copy of printMask at (40 - length) / 2: "TOTAL" starts at 17,
     * leaving 18 spaces after. Text over 41 characters gives a negative start and replace throws.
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
     * long text loses its start.
     */
    private String alignRight(String input)
    {
        StringBuilder centeredLine = new StringBuilder(printMask);
        centeredLine.append(input);
        return centeredLine.substring(centeredLine.length() - printWidthInChars, centeredLine.length());
    }

    /**
     * Not reset per call, so the last alignment command of one report still applies to the leading
     * lines of the next report formatted by the same instance.
     */
    private AlignType currAlign = AlignType.None;

    //Lines are laid out to a width of 40 characters.
    private static final int printWidthInChars = 40;
    private static final String printMask = "                                        ";

    public TJSONObject createFormattedStringReportJSON(Report report)
    {
        // Reuses the row layout, so this call also replaces what getFormattedReportAsStringArray
        // returns.
        ArrayList<String> reportArray = createFormattedStringReport(report);
        TJSONObject reportJSON = new TJSONObject();
        TJSONArray linesJSON = new TJSONArray();
        for(String line : reportArray)
        {
            // Rows keep their report order, each passed through JSONFunc.sanitize before being
            // added.
            linesJSON.add(JSONFunc.sanitize(line));
        }
        reportJSON.addPairs("Receipt", linesJSON);
        return reportJSON;
    }


}

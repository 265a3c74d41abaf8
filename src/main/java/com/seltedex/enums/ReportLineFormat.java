package com.seltedex.enums;

/**
 * The enum for report line format
 *
 */

public enum ReportLineFormat {

    /**
     *  Line formatted based on the paper size.
     */
    papersize,

    /**
     *  Center align the text.
     */
    centeralign,

    /**
     *  left align the text.
     */
    leftalign,

    /**
     *  right align the text.
     */
    rightalign,

    /**
     *  Insert a tab space.
     */
    tabspace,

    /**
     *  Insert a second tab space width.
     */
    tabspace2,

    /**
     *  bold on.
     */
    boldon,
    /**
     *  bold off.
     */
    boldoff,

    /**
     *  add a line break.
     */
    linebreak,

    /**
     *  Separator line.
     */
    separator,

    /**
     *  Insert the report's logo
     */
    reportlogo,

    /**
     *  End of report.
     */
    endreport,

    /**
     * The constant names are all lowercase, so valueOf matches only these exact spellings;
     * "BoldOn" would throw IllegalArgumentException.
     */
    nocommand,

    horizontaltab

}

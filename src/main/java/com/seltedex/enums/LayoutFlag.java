/*
 * Converts layout grid positions to the codes "UG", "LG", "NA" or "U" and back; unrecognised
 * codes, "U" included, read back as Unknown.
 */
package com.seltedex.enums;

public enum LayoutFlag {

    Unknown, UpperGrid, LowerGrid, NotActive;

    public static String toString(LayoutFlag flag)
    {
        String layoutTypeString;
        switch (flag)
        {
            case UpperGrid:        layoutTypeString = "UG";  break;
            case LowerGrid:       layoutTypeString = "LG";  break;
            case NotActive:   layoutTypeString = "NA"; break;
            default:
                layoutTypeString = "U";
        }

        return layoutTypeString;
    }

    public static LayoutFlag fromString(String flag)
    {
        LayoutFlag flagEnum = LayoutFlag.Unknown;

        // Matching is exact apart from case, so " UG" with a space or "ug2" gives Unknown, while
        // null throws NullPointerException.
        if (flag.equalsIgnoreCase("UG"))        flagEnum = LayoutFlag.UpperGrid;
        else if (flag.equalsIgnoreCase("LG"))  flagEnum = LayoutFlag.LowerGrid;
        else if (flag.equalsIgnoreCase("NA")) flagEnum = LayoutFlag.NotActive;

        return flagEnum;
    }
}

/*
 * Converts checklist phases to one- or two-letter codes and back. Unknown is written as "U", and
 * any unrecognised code, "U" included, reads back as Unknown, so every constant survives a round
 * trip.
 */
package com.seltedex.enums;

public enum ChecklistFlag {

    Unknown, Opening, Closing, NotActive;

    public static String toString(ChecklistFlag comType)
    {
        String comTypeString;
        switch (comType)
        {
            case Opening:        comTypeString = "O";  break;
            case Closing:       comTypeString = "C";  break;
            case NotActive:   comTypeString = "NA"; break;
            default:
                comTypeString = "U";
        }

        return comTypeString;
    }

    public static ChecklistFlag fromString(String checklistFlag)
    {
        ChecklistFlag checklistFlagEnum = ChecklistFlag.Unknown;

        // The comparison ignores case, so "na" gives NotActive, while a null string throws
        // NullPointerException.
        if (checklistFlag.equalsIgnoreCase("C"))        checklistFlagEnum = ChecklistFlag.Closing;
        else if (checklistFlag.equalsIgnoreCase("O"))  checklistFlagEnum = ChecklistFlag.Opening;
        else if (checklistFlag.equalsIgnoreCase("NA")) checklistFlagEnum = ChecklistFlag.NotActive;

        return checklistFlagEnum;
    }
}

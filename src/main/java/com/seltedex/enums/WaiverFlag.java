/*
 * Converts waiver activity between the constants and the codes "A" and "NA". Unknown is written as
 * "U" and parses back through the Unknown default, as does any other text.
 */
package com.seltedex.enums;

public enum WaiverFlag
{

    Unknown,
    Active,
    NotActive;

    public static String toString(WaiverFlag flag)
    {
        String result;
        switch (flag)
        {
            case Active:
                result = "A";
                break;
            case NotActive:
                result = "NA";
                break;

            default:
                result = "U";
                break;
        }
        return result;
    }

    public static WaiverFlag fromString(String flag)
    {
        WaiverFlag result = Unknown;
        // Case is ignored, and a null flag throws NullPointerException.
        if (flag.equalsIgnoreCase("A"))
        {
            result = Active;
        }
        else if (flag.equalsIgnoreCase("NA"))
        {
            result = NotActive;
        }

        return result;
    }
}

/*
 * Converts a task's state between the constants and the one-letter codes O, C and G. Unknown is
 * written as "U", and any unmatched code, "U" included, parses as Unknown, so all four constants
 * round-trip.
 */
package com.seltedex.enums;

public enum TaskStateFlag
{
    Unknown,
    Opening,
    Closing,
    General;

    public static String toString(TaskStateFlag flag)
    {
        String result;
        switch (flag)
        {
            case Opening:
                result = "O";
                break;
            case Closing:
                result = "C";
                break;
            case General:
                result = "G";
                break;
            default:
                result = "U";
                break;
        }
        return result;
    }

    public static TaskStateFlag fromString(String flag)
    {
        TaskStateFlag result = Unknown;

        // Case is ignored, and a null flag throws NullPointerException.
        if (flag.equalsIgnoreCase("C"))
        {
            result = Closing;
        }
        else if (flag.equalsIgnoreCase("O"))
        {
            result = Opening;
        }
        else if (flag.equalsIgnoreCase("G"))
        {
            result = General;
        }

        return result;
    }

}

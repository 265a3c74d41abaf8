/*
 * Converts invoice states to single-letter codes and back, and builds a quoted list of the codes
 * for finished invoices. Canceled uses "X" while "C" means Completed. Unknown is written as "U",
 * and any unrecognised letter reads back as Unknown.
 */
package com.seltedex.enums;

public enum InvoiceStatus {

    Unknown, Active, Held, Canceled, Completed, PaidOut, ZTaped;

    public static String toString(InvoiceStatus statusFlag)
    {
        String status;
        switch (statusFlag)
        {
            case Active:         status = "A";  break;
            case Held:           status = "H";  break;
            case Canceled:       status = "X";  break;
            case Completed:      status = "C";  break;
            case PaidOut:        status = "P";  break;
            case ZTaped:         status = "Z";  break;
            default:
                status = "U";
        }
        return status;
    }

    public static InvoiceStatus fromString(String status)
    {
        InvoiceStatus statusFlag = InvoiceStatus.Unknown;

        if (status.equalsIgnoreCase("A"))       statusFlag = InvoiceStatus.Active;
        else if (status.equalsIgnoreCase("H")) statusFlag = InvoiceStatus.Held;
        else if (status.equalsIgnoreCase("X")) statusFlag = InvoiceStatus.Canceled;
        else if (status.equalsIgnoreCase("C")) statusFlag = InvoiceStatus.Completed;
        else if (status.equalsIgnoreCase("P")) statusFlag = InvoiceStatus.PaidOut;
        else if (status.equalsIgnoreCase("Z")) statusFlag = InvoiceStatus.ZTaped;

        return statusFlag;
    }

    //Quoted, comma separated status codes for use in a SQL IN clause
    public static String getUploadableSQLInstring(boolean includeHelds)
    {
        // Completed, PaidOut and ZTaped are always listed, giving 'C', 'P', 'Z'; when includeHelds
        // is true the result becomes 'C', 'P', 'Z', 'H'.
        String returnString = "";
        // The codes come from toString, so changing a letter there also changes this SQL fragment;
        // Active and Canceled are never included.
        returnString = returnString + "'" + toString(InvoiceStatus.Completed)+ "', '" + toString(InvoiceStatus.PaidOut)+ "', '" + toString(InvoiceStatus.ZTaped) + "'";

        if(includeHelds)
        {
            returnString = returnString + ", '" + toString(InvoiceStatus.Held)+ "'";
        }

        return returnString;
    }
}

/*
 * Converts invoice kinds to single letters and back: Sale is "S", Refund is "R", PaidOut is "P"
 * and Unknown is "U", which is also what any unrecognised code reads back as.
 */
package com.seltedex.enums;

public enum InvoiceType {

    Unknown, Sale, Refund, PaidOut;

    public static String toString(InvoiceType typeFlag)
    {
        String status;
        switch (typeFlag)
        {
            case Sale:            status = "S";  break;
            case Refund:          status = "R";  break;
            case PaidOut:         status = "P";  break;
            default:
                status = "U";
        }
        return status;
    }

    public static InvoiceType fromString(String type)
    {
        InvoiceType typeFlag = InvoiceType.Unknown;

        // Matching ignores case, so "r" yields Refund, while a null argument throws
        // NullPointerException.
        if (type.equalsIgnoreCase("S"))      typeFlag = InvoiceType.Sale;
        else if (type.equalsIgnoreCase("R")) typeFlag = InvoiceType.Refund;
        else if (type.equalsIgnoreCase("P")) typeFlag = InvoiceType.PaidOut;

        return typeFlag;
    }
}

/*
 * Converts payment processor choices to short codes and back, and the two methods mirror each
 * other. NotEnabled is written as "NE", and any code other than D, M or NI parses back as
 * NotEnabled.
 */
package com.seltedex.enums;

public enum PaymentProcessors
{
    NotEnabled,
    DataCapNetEpay,
    MercuryWebServices,
    NonIntegrated;

    public static String toString(PaymentProcessors flag)
    {
        // Starting at "NE" lets NotEnabled and default keep it without assigning.
        String result = "NE";
        switch (flag)
        {
            case NotEnabled:
                break;
            case DataCapNetEpay:
                result = "D";
                break;
            case MercuryWebServices:
                result = "M";
                break;
            case NonIntegrated:
                result = "NI";
                break;
            default:
                break;
        }
        return result;
    }

    public static PaymentProcessors fromString(String flag)
    {
        // Covers "NE" and every unmatched code. A null flag throws NullPointerException.
        PaymentProcessors result = PaymentProcessors.NotEnabled;
        if (flag.equalsIgnoreCase("D"))
        {
            result = DataCapNetEpay;
        }
        else if (flag.equalsIgnoreCase("M"))
        {
            result = MercuryWebServices;
        }
        else if (flag.equalsIgnoreCase("NI"))
        {
            result = NonIntegrated;
        }

        return result;
    }
}

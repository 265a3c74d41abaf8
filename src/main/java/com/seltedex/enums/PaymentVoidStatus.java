/*
 * Translates a payment's void state to a one-letter code and back. NotApplicable is written as
 * "NA", and every code other than Y, N or O, case ignored, parses as NotApplicable, so all four
 * constants round-trip.
 */
package com.seltedex.enums;

public enum PaymentVoidStatus
{
    NotApplicable,
    Voided,
    NotVoided,
    OriginalVoided;

    public static String toString(PaymentVoidStatus flag)
    {
        // Defaulting to "NA" lets NotApplicable skip an assignment.
        String result = "NA";
        switch (flag)
        {
            case NotApplicable:
                break;
            case Voided:
                result = "Y";
                break;
            case NotVoided:
                result = "N";
                break;
            case OriginalVoided:
                result = "O";
                break;
            default:
                break;
        }
        return result;
    }

    public static PaymentVoidStatus fromString(String flag)
    {
        PaymentVoidStatus result = NotApplicable;
        if (flag.equalsIgnoreCase("Y"))
        {
            result = Voided;
        }
        else if (flag.equalsIgnoreCase("N"))
        {
            result = NotVoided;
        }
        else if (flag.equalsIgnoreCase("O"))
        {
            result = OriginalVoided;
        }
        return result;
    }
}

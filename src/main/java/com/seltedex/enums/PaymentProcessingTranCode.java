/*
 * Maps payment transaction kinds to and from their text codes: toString produces a code and
 * fromString parses one back. The mapping is not one-to-one. toString writes the two void kinds as
 * a ByRecordNo code when usingTokens is true, and fromString folds both forms back onto the same
 * constant, so a round trip loses the token choice. Unmatched text parses as Unknown, and Unknown
 * formats as "NA".
 */
package com.seltedex.enums;

public enum PaymentProcessingTranCode
{
    Unknown,
    Sale,
    Refund,
    VoidSale,
    VoidRefund,
    SecureDeviceInit;

    public static String toString(PaymentProcessingTranCode flag, boolean usingTokens)
    {
        String result;
        // Unknown has no case of its own, so it reaches default and yields "NA". A null flag makes
        // the switch throw NullPointerException.
        switch (flag)
        {
            case Sale:
                result = "Sale";
                break;
            // Refund is written as "Return", not as its constant name.
            case Refund:
                result = "Return";
                break;
            // Only the two void kinds depend on usingTokens. For example, VoidSale with true gives
            // "VoidSaleByRecordNo", and with false gives "VoidSale".
            case VoidSale:
                if (usingTokens == true)
                {
                    result = "VoidSaleByRecordNo";
                }
                else
                {
                    result = "VoidSale";
                }
                break;
            case VoidRefund:
                if (usingTokens == true)
                {
                    result = "VoidReturnByRecordNo";
                }
                else
                {
                    result = "VoidReturn";
                }
                break;
            case SecureDeviceInit:
                result = "SecureDeviceInit";
                break;
            default:
                result = "NA";
                break;
        }
        return result;
    }

    public static PaymentProcessingTranCode fromString(String flag)
    {
        PaymentProcessingTranCode result = Unknown;
        // Matching ignores case and compares whole strings. A null flag throws
        // NullPointerException, and "NA" or any other text returns Unknown.
        if (flag.equalsIgnoreCase("Sale"))
        {
            result = Sale;
        }
        else if (flag.equalsIgnoreCase("Return"))
        {
            result = Refund;
        }
        else if (flag.equalsIgnoreCase("VoidSale"))
        {
            result = VoidSale;
        }
        else if (flag.equalsIgnoreCase("VoidReturn"))
        {
            result = VoidRefund;
        }
        else if (flag.equalsIgnoreCase("VoidSaleByRecordNo"))
        {
            result = VoidSale;
        }
        else if (flag.equalsIgnoreCase("VoidReturnByRecordNo"))
        {
            result = VoidRefund;
        }
        else if (flag.equalsIgnoreCase("SecureDeviceInit"))
        {
            result = SecureDeviceInit;
        }
        return result;
    }

}

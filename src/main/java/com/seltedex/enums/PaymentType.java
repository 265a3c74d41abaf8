/*
 * Encodes payment methods as one-character codes and as display names, with a parse method for
 * each form, and classifies which methods count as credit cards. The code pair toString/fromString
 * and the name pair getName/fromName are each inverse for every constant but Unknown. Unknown
 * formats as "?" or "Unknown" and parses back as Unknown only because neither text is matched.
 * Comparisons ignore case, so "v" parses as Visa, and a null argument throws NullPointerException.
 */
package com.seltedex.enums;

public enum PaymentType
{
    Unknown,
    Cash,
    Cheque,
    Visa,
    MasterCard,
    AmericanExpress,
    Diners,
    DebitCard,
    Coupon,
    Discover,
    Change,
    JCB;

    /**
     * Every code must stay distinct, because fromString returns the first branch that matches.
     * Adding a constant means adding a code here, a branch in fromString, and a name and branch in
     * getName and fromName.
     */
    public static String toString(PaymentType type)
    {
        String status;
        switch (type)
        {
            case Cash:
                status = "C";
                break;
            case Cheque:
                status = "K";
                break;
            case Visa:
                status = "V";
                break;
            case MasterCard:
                status = "M";
                break;
            case AmericanExpress:
                status = "A";
                break;
            case Diners:
                status = "N";
                break;
            case DebitCard:
                status = "D";
                break;
            case Coupon:
                status = "U";
                break;
            case Discover:
                status = "I";
                break;
            case Change:
                // Change uses "$", the only non-letter code. Cheque uses "K", Diners "N", Discover
                // "I" and Coupon "U".
                status = "$";
                break;
            case JCB:
                status = "J";
                break;
            default:
                status = "?";
                break;
        }
        return status;
    }

    public static PaymentType fromString(String type)
    {
        // Any text that matches no branch, "?" included, leaves Unknown.
        PaymentType typeFlag = Unknown;
        if (type.equalsIgnoreCase("C"))
        {
            typeFlag = Cash;
        }
        else if (type.equalsIgnoreCase("$"))
        {
            typeFlag = Change;
        }
        else if (type.equalsIgnoreCase("V"))
        {
            typeFlag = Visa;
        }
        else if (type.equalsIgnoreCase("M"))
        {
            typeFlag = MasterCard;
        }
        else if (type.equalsIgnoreCase("D"))
        {
            typeFlag = DebitCard;
        }
        else if (type.equalsIgnoreCase("A"))
        {
            typeFlag = AmericanExpress;
        }
        else if (type.equalsIgnoreCase("I"))
        {
            typeFlag = Discover;
        }
        else if (type.equalsIgnoreCase("N"))
        {
            typeFlag = Diners;
        }
        else if (type.equalsIgnoreCase("U"))
        {
            typeFlag = Coupon;
        }
        else if (type.equalsIgnoreCase("K"))
        {
            typeFlag = Cheque;
        }
        else if (type.equalsIgnoreCase("J"))
        {
            typeFlag = JCB;
        }
        return typeFlag;
    }


    /**
     * Several display names differ from the constant names: Cheque is shown as "Check", Diners as
     * "Diners Card", Discover as "Discover Card" and Change as "Cash Change".
     */
    public static String getName(PaymentType flag)
    {
        String name;
        switch (flag)
        {
            case Cash:
                name = "Cash";
                break;
            case Cheque:
                name = "Check";
                break;
            case Visa:
                name = "Visa";
                break;
            case MasterCard:
                name = "MasterCard";
                break;
            case AmericanExpress:
                name = "American Express";
                break;
            case Diners:
                name = "Diners Card";
                break;
            case DebitCard:
                name = "Debit Card";
                break;
            case Coupon:
                name = "Coupon";
                break;
            case Discover:
                name = "Discover Card";
                break;
            case Change:
                name = "Cash Change";
                break;
            case JCB:
                name = "JCB";
                break;
            default:
                name = "Unknown";
                break;
        }
        return name;
    }

    /**
     * Only the exact strings produced by getName are recognized, case aside. For example, "Cheque"
     * or "Diners" returns Unknown.
     */
    public static PaymentType fromName(String name)
    {
        PaymentType typeFlag = Unknown;
        if (name.equalsIgnoreCase("Cash"))
        {
            typeFlag = Cash;
        }
        else if (name.equalsIgnoreCase("Cash Change"))
        {
            typeFlag = Change;
        }
        else if (name.equalsIgnoreCase("Visa"))
        {
            typeFlag = Visa;
        }
        else if (name.equalsIgnoreCase("MasterCard"))
        {
            typeFlag = MasterCard;
        }
        else if (name.equalsIgnoreCase("Debit Card"))
        {
            typeFlag = DebitCard;
        }
        else if (name.equalsIgnoreCase("American Express"))
        {
            typeFlag = AmericanExpress;
        }
        else if (name.equalsIgnoreCase("Discover Card"))
        {
            typeFlag = Discover;
        }
        else if (name.equalsIgnoreCase("Diners Card"))
        {
            typeFlag = Diners;
        }
        else if (name.equalsIgnoreCase("Coupon"))
        {
            typeFlag = Coupon;
        }
        else if (name.equalsIgnoreCase("Check"))
        {
            typeFlag = Cheque;
        }
        else if (name.equalsIgnoreCase("JCB"))
        {
            typeFlag = JCB;
        }

        return typeFlag;
    }

    /**
     * Visa, MasterCard, AmericanExpress, Diners, Discover and JCB give true. DebitCard, Cash,
     * Cheque, Coupon, Change and Unknown give false through default.
     */
    public static boolean isCreditCard(PaymentType flag)
    {
        boolean result = false;
        switch (flag)
        {
            case Visa:
                result = true;
                break;
            case MasterCard:
                result = true;
                break;
            case AmericanExpress:
                result = true;
                break;
            case Diners:
                result = true;
                break;
            case Discover:
                result = true;
                break;
            case JCB:
                result = true;
                break;
            default:
                break;

        }
        return result;
    }
}

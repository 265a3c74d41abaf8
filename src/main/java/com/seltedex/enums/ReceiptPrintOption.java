package com.seltedex.enums;

/**
 *
 * emailReceipt:    Email the receipt.
 * printReceipt:    Print the receipt.
 * printAndEmail:   Email the receipt, then print it.
 * skip:            Finish the invoice without printing or emailing a receipt.
 * unknown:         No valid choice.
 *
 */

public enum ReceiptPrintOption
{
    printReceipt,
    emailReceipt,
    printAndEmail,
    skip,
    unknown;

    /**
     * The numbers 0 to 3 follow the declaration order. Any other number, including a negative one,
     * gives unknown.
     */
    public static ReceiptPrintOption integerToEnum(int number)
    {
        ReceiptPrintOption printReceipt;
        switch (number)
        {
            case 0:
                printReceipt = ReceiptPrintOption.printReceipt;
                break;
            case 1:
                printReceipt = emailReceipt;
                break;
            case 2:
                printReceipt = printAndEmail;
                break;
            case 3:
                printReceipt = skip;
                break;
            default:
                printReceipt = unknown;
        }
        return printReceipt;
    }


    /**
     * The results equal ordinal(); for example, skip gives 3, and integerToEnum(3) gives skip.
     * Both unknown and null give 4, because == does not throw on null.
     */
    public static int EnumToInteger(ReceiptPrintOption receiptChoice)
    {
        int number;
        if (receiptChoice == printReceipt)
        {
            number = 0;
        }
        else if (receiptChoice == emailReceipt)
        {
            number = 1;
        }
        else if (receiptChoice == printAndEmail)
        {
            number = 2;
        }
        else if (receiptChoice == skip)
        {
            number = 3;
        }
        else
        {
            number = 4;
        }
        return number;
    }

}

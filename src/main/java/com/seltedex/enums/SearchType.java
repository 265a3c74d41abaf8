/*
 * Names the search kinds and converts each to a readable title and back. SEARCHKEY holds the fixed
 * text "SearchType". Both conversions use the same four titles, so every constant round-trips,
 * with unknown written as "Unknown" and recovered only through the default.
 */
package com.seltedex.enums;

public enum SearchType
{
    searchInventory,
    searchCustomer,
    searchInvoiceByScan,
    searchInvoice,
    unknown;


    /**
     * Public, static and not final, so it can be reassigned from anywhere.
     */
    public static String SEARCHKEY = "SearchType";

    public static String toString(SearchType flag)
    {
        String status;
        switch (flag)
        {
            case searchInvoiceByScan:
                status = "Search Invoice By Scan";
                break;
            case searchCustomer:
                status = "Search Customer";
                break;
            case searchInventory:
                status = "Search Inventory";
                break;
            case searchInvoice:
                status = "Search Invoice";
                break;
            default:
                status = "Unknown";
                break;
        }
        return status;
    }

    public static SearchType fromString(String type)
    {
        SearchType typeFlag = unknown;
        // Whole-string matching means "Search Invoice" cannot capture "Search Invoice By Scan",
        // whatever the branch order. A null type throws NullPointerException.
        if (type.equalsIgnoreCase("Search Inventory"))
        {
            typeFlag = searchInventory;
        }
        else if (type.equalsIgnoreCase("Search Customer"))
        {
            typeFlag = searchCustomer;
        }
        else if (type.equalsIgnoreCase("Search Invoice"))
        {
            typeFlag = searchInvoice;
        }
        else if (type.equalsIgnoreCase("Search Invoice By Scan"))
        {
            typeFlag = searchInvoiceByScan;
        }

        return typeFlag;
    }
}

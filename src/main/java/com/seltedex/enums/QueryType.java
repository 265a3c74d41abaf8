/*
 * Lists query kinds as plain constants with no codes or conversion methods attached, so callers
 * compare constants directly rather than text. Unknown is declared first and so has ordinal 0.
 */
package com.seltedex.enums;

public enum QueryType {

    Unknown,
    QueryLayoutByDefaultFlag,
    QueryLayoutItemByLayoutId,
    QueryAllInvoices,
    QueryAllTaxes,
    QueryAccountByAccountId,
    QueryAllInventory,
    QueryAllEmployees,
    QueryWaiverByDefaultFlag,
    QueryWaiverSectionByWaiverId,
    QueryCashOnHand,
    QueryAllLayouts,
    QueryInvoiceCount,
    QueryAllChecklists,
    QueryChecklistByDefaultFlag,
    QueryLatestCheckListCompleted,
    QueryLatestInventoryCountHeader,
    QueryLatestInventoryCount,
    QueryCheckInOutByCheckInOutId,
    QueryLayoutByLayoutId,
    QueryAllMainCategories,
    QueryAllSubCategories,
    QuerySearchInventory,
    QueryInventoryPrices,
    QuerySearchCustomer,
    QueryByInventoryIdAndPriceLevel,
    QueryInventoryItemsByBarCode,
    QueryAccountsWithUploadableInvoices,
    QueryAccountsWithAnyInvoices,
    QueryLayoutAndInventoryItem,
    QueryInventoryLimit100,
    QueryAllInvoicesByTransmissionStatus,
    QueryPendingInvoiceCount,
    /**
     * Java allows the trailing comma after the last constant, and it adds no member.
     */
    QueryInvoiceHeadersAndDataEntries,

}

package com.seltedex.enums;

/**
 * Printer Type
 *
 * Preview:  Invoices and reports are previewed on the screen instead of
 *           physically printing them.
 *
 * Star:     The receipt type printer is used.
 */

public enum PrinterType
{
    /**
     * The constant names are lowercase, so name() and valueOf use "preview" and "star".
     */
    preview,
    star
}

/*
 * Marks an inventory count as opening, closing, update or unknown.
 */
package com.seltedex.enums;

public enum InventoryCountFlag {
  opening, closing, update, unknown;
}

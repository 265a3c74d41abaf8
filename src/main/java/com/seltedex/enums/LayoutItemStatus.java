package com.seltedex.enums;

/**
 * Marks a layout item as active, deleted or of unknown status.
 */
public enum LayoutItemStatus {
  Unknown, ActiveItem, DeletedItem;
}

package com.seltedex.enums;

/**
 * Records whether something is checked in, checked out or unknown.
 */
public enum CheckInOutFlag {
  Unknown, CheckedIn, CheckedOut
}

/*
 * Maps scanner choices to short codes and back. Unmatched values fall back to NotStarted, whose
 * code is "NS", so each constant round-trips.
 */
package com.seltedex.enums;

public enum BarCodeScanners
{
  NotStarted, PritanexScanner, ZebraCrossing;

  public static String toString(BarCodeScanners scannerType)
  {
    String scannerTypeString = "NS";
    switch (scannerType)
    {
      case PritanexScanner:             scannerTypeString = "GBCS";  break;
      case ZebraCrossing:             scannerTypeString = "ZCBS";  break;
    }

    return scannerTypeString;
  }

  public static BarCodeScanners fromString(String scannerType)
  {
    BarCodeScanners scannerEnum = BarCodeScanners.NotStarted;

    // Matching ignores case, so "gbcs" also yields PritanexScanner, while a null argument throws
    // NullPointerException.
    if (scannerType.equalsIgnoreCase("GBCS"))      scannerEnum = BarCodeScanners.PritanexScanner;
    else if (scannerType.equalsIgnoreCase("ZCBS")) scannerEnum = BarCodeScanners.ZebraCrossing;

    return scannerEnum;
  }
}

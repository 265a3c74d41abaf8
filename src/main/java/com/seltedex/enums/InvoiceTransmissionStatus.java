/*
 * Converts upload states to "N", "Y" or "P" and back; NonUploaded is both the fallback code
 * written and the result for any unrecognised code.
 */
package com.seltedex.enums;

public enum InvoiceTransmissionStatus {
  NonUploaded, Uploaded, Pending;

  public static String toString(InvoiceTransmissionStatus statusFlag)
  {
    String status;
    switch (statusFlag)
    {
      case NonUploaded:     status = "N";  break;
      case Uploaded:        status = "Y";  break;
      case Pending:         status = "P";  break;
      default:
        status = "N";
    }
    return status;
  }

  public static InvoiceTransmissionStatus fromString(String status)
  {
    InvoiceTransmissionStatus statusFlag = InvoiceTransmissionStatus.NonUploaded;

    // Only "Y" and "P" are tested, ignoring case, so "N", "" and "x" all fall through to
    // NonUploaded.
    if (status.equalsIgnoreCase("Y"))       statusFlag = InvoiceTransmissionStatus.Uploaded;
    else if (status.equalsIgnoreCase("P"))  statusFlag = InvoiceTransmissionStatus.Pending;

    return statusFlag;
  }
}

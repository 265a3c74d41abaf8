/*
 * Converts commission modes to and from two encodings: letter codes through toString and
 * fromString, and numeric codes 0 to 4 through toInteger and fromInteger. The numeric code is
 * returned as a String but read back from an int. Both readers fall back to NoCommission for
 * anything unrecognised, so each pair round-trips every constant.
 */
package com.seltedex.enums;

public enum CommissionType
{
  CommissionByInvoice, CommissionByInvoiceLine, CommisionByCustomer, SplitCommission, NoCommission;

  public static String toString(CommissionType comType)
  {
    String returnString;
    switch (comType)
    {
      case CommissionByInvoice:        returnString = "CBI"; break;
      case CommissionByInvoiceLine:    returnString = "CBIL"; break;
      case CommisionByCustomer:        returnString = "CBC";  break;
      case SplitCommission:            returnString = "SC";  break;
      case NoCommission:               returnString = "NC";  break;

      // No listed constant reaches this branch; without a default, the compiler would reject
      // returnString as possibly unassigned.
      default: returnString = "NC";    break;
    }

    return returnString;
  }

  public static CommissionType fromString(String comType)
  {
    // The NoCommission preset means an unknown code such as "XYZ" gives the same result as the
    // explicit "NC" branch.
    CommissionType returnEnum = CommissionType.NoCommission;
    if (comType.equalsIgnoreCase("NC"))        returnEnum = CommissionType.NoCommission;
    else if (comType.equalsIgnoreCase("CBI"))  returnEnum = CommissionType.CommissionByInvoice;
    else if (comType.equalsIgnoreCase("CBIL")) returnEnum = CommissionType.CommissionByInvoiceLine;
    else if (comType.equalsIgnoreCase("CBC"))  returnEnum = CommissionType.CommisionByCustomer;
    else if (comType.equalsIgnoreCase("SC"))   returnEnum = CommissionType.SplitCommission;

    return returnEnum;
  }

  //Numeric code of the commission type, returned as a string
  public static String toInteger(CommissionType comType)
  {
    String comNumber = "4";
    switch (comType)
    {
      case CommissionByInvoice: comNumber = "0"; break;
      case CommissionByInvoiceLine: comNumber = "1"; break;
      case CommisionByCustomer: comNumber = "2"; break;
      case SplitCommission: comNumber = "3"; break;
      case NoCommission: comNumber = "4"; break;
      default:
        break;
    }
    return comNumber;
  }

  /**
   * This takes an int although toInteger returns a String, so the "3" from
   * toInteger(SplitCommission) must become 3 to map back to SplitCommission.
   */
  public static CommissionType fromInteger(int typeID)
  {
    CommissionType returnEnum = CommissionType.NoCommission;
    switch (typeID)
    {
      case 0: returnEnum = CommissionType.CommissionByInvoice; break;
      case 1: returnEnum = CommissionType.CommissionByInvoiceLine; break;
      case 2: returnEnum = CommissionType.CommisionByCustomer; break;
      case 3: returnEnum = CommissionType.SplitCommission; break;
      case 4: returnEnum = CommissionType.NoCommission; break;
      // Values outside 0 to 4, such as -1 or 7, keep the NoCommission preset.
      default:
        break;
    }
    return returnEnum;
  }
}

/*
 * Maps key kinds to integer codes 0 to 6 and back. The codes equal each constant's declaration
 * position but are spelled out in the switches, so reordering the constants would not change them.
 * Out-of-range integers read back as Unknown.
 */
package com.seltedex.enums;

public enum KeyType {
  Unknown, Sale, Misc, DiscountPercent, DiscountAmount, DiscountItemPercent, SubLayout;

  public static int toInteger(KeyType keyType)
  {
      int returnType;
      switch (keyType)
      {
          case Unknown:               returnType = 0; break;
          case Sale:                  returnType = 1; break;
          case Misc:                  returnType = 2; break;
          case DiscountPercent:       returnType = 3; break;
          case DiscountAmount:        returnType = 4; break;
          case DiscountItemPercent:   returnType = 5; break;
          case SubLayout:             returnType = 6; break;

          // No listed constant reaches this branch; it is needed so that returnType counts as
          // definitely assigned.
          default: returnType = 0; break;
      }

      return returnType;
  }

  public static KeyType fromInteger(int type)
  {
      KeyType typeFlag = KeyType.Unknown;

      switch (type)
      {
          case 0: typeFlag = KeyType.Unknown;       break;
          case 1: typeFlag = KeyType.Sale;          break;
          case 2: typeFlag = KeyType.Misc;          break;
          case 3: typeFlag = KeyType.DiscountPercent; break;
          case 4: typeFlag = KeyType.DiscountAmount;  break;
          case 5: typeFlag = KeyType.DiscountItemPercent; break;
          case 6: typeFlag = KeyType.SubLayout;       break;
          // Any integer outside 0 to 6, such as -1 or 42, yields Unknown, the same result as code
          // 0.
          default:
              typeFlag = KeyType.Unknown;
      }

      return typeFlag;
  }
}

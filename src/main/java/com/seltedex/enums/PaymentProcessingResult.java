/*
 * Converts payment outcomes to one-letter codes and back. "NA" stands for NotApplicable when
 * writing, and NotApplicable is the result when reading anything unrecognised.
 */
package com.seltedex.enums;

    public enum PaymentProcessingResult
    {
        NotApplicable, Approved, Declined, Error, Success;

        public static String toString(PaymentProcessingResult flag)
        {
            String result;
            switch (flag)
            {
                case Approved:        result = "A";    break;
                case Declined:       result = "D";    break;
                case Error:   result = "E";    break;
                case Success:   result = "S";    break;
                default:
                    // NotApplicable is the only constant that reaches this branch, and the default
                    // also gives result a definite value.
                    result = "NA";
            }

            return result;
        }

        public static PaymentProcessingResult fromString(String flag)
        {
            PaymentProcessingResult flagEnum = PaymentProcessingResult.NotApplicable;

            // "NA" has no branch of its own; like "X" or an empty string, it keeps the
            // NotApplicable preset.
            if (flag.equalsIgnoreCase("A"))        flagEnum = PaymentProcessingResult.Approved;
            else if (flag.equalsIgnoreCase("D"))  flagEnum = PaymentProcessingResult.Declined;
            else if (flag.equalsIgnoreCase("E"))  flagEnum = PaymentProcessingResult.Error;
            else if (flag.equalsIgnoreCase("S"))  flagEnum = PaymentProcessingResult.Success;

            return flagEnum;
        }
    }

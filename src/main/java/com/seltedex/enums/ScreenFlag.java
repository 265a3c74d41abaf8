/*
 * Converts screen width classes to text and back, using each constant's own name as its text.
 * Unknown is written as "U", which fromString does not match but still returns as Unknown through
 * its default.
 */
package com.seltedex.enums;

public enum ScreenFlag {

    Unknown,
    sw360,
    sw600,
    sw720,
    sw720land;


    public static String toString(ScreenFlag flag) {
        String result;
        switch (flag) {
            case sw360:
                result = "sw360";
                break;
            case sw600:
                result = "sw600";
                break;
            case sw720:
                result = "sw720";
                break;
            case sw720land:
                result = "sw720land";
                break;
            default:
                result = "U";
                break;
        }
        return result;
    }


    public static ScreenFlag fromString(String flag) {
        ScreenFlag result = Unknown;

        // Comparison ignores case, so "SW600" gives sw600. A null flag throws
        // NullPointerException.
        if (flag.equalsIgnoreCase("sw360")) {
            result = sw360;
        } else if (flag.equalsIgnoreCase("sw600")) {
            result = sw600;
        } else if (flag.equalsIgnoreCase("sw720")) {
            result = sw720;
        } else if (flag.equalsIgnoreCase("sw720land")) {
            result = sw720land;
        }

        return result;
    }


}

/*
 * Pairs each client error condition with a numeric-string code and a readable message, which
 * getCode and getDesc expose; the constants carry no other behavior.
 */
package com.dsi.client.lib;

enum ErrCodes {
    TIMEOUT_ONSERVERRESPONSE("3010", "Timeout Waiting for Server Response!"),
    CONNECTS_ALLFAILED("3051", "No Connection to any Server!"), 
    XML_PARSEERROR("3050",
            "XML Parse Error"), LOGIN_FAILED("2010", "Login Failure"),
    BAD_SERVERMSG("3054", "Bad Message Packet From NETePay!"), READER_NOT_CONNECTED(
            "3068", "Card reader is not available"), BAD_SWIPE("3069",
            "Unable to read swipe"), SWIPE_TIMEOUT("3070",
            "Timeout waiting for swipe");

    /**
     * Both values are fixed per constant by the constructor and never change afterwards.
     */
    private final String code, desc;

    ErrCodes(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

}

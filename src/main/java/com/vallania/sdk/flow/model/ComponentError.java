/*
 * An immutable error code and message for a failed flow step, built through factories that take
 * the message from a fixed table, from the caller, or from both.
 */
package com.vallania.sdk.flow.model;

public class ComponentError {

    private final int errorCode;
    private final String message;

    /**
     * Private, so every error is made through one of the factories.
     */
    private ComponentError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public static ComponentError create(int code) {
        return new ComponentError(code, getDefaultMessage(code));
    }

    /**
     * msg is used as given, even null.
     */
    public static ComponentError createCustomMsg(int code, String msg) {
        return new ComponentError(code, msg);
    }

    public static ComponentError createCustomInternalMsg(int code, String msg) {
        // E.g. code 20108 with "timeout" gives "Network error: timeout".
        return new ComponentError(code, getDefaultMessage(code) + ": " + msg);
    }

    public static String getDefaultMessage(int code) {
        // The codes leave gaps, such as 20109 and 20111 to 20113; any code not listed, gaps
        // included, gets "Unknown error".
        switch (code) {
            case 20104: return "Server error";
            case 20105: return "No fill";
            case 20106: return "Internal error";
            case 20107: return "Invalid ad unit";
            case 20108: return "Network error";
            case 20110: return "App disabled";
            case 20114: return "Too many requests";
            case 20115: return "Parse ad response error";
            case 20125: return "Ad format mismatch";
            case 20126: return "Ad unit disabled";
            case 20127: return "Region blocked";
            case 20128: return "Device blocked";
            case 20129: return "Executor busy";
            case 20130: return "Bid failed";
            case 20131: return "Bid expired";
            case 20132: return "Invalid bid";
            default: return "Unknown error";
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}

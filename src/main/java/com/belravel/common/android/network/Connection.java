package com.belravel.common.android.network;

import java.io.InputStream;

/**
 * Result of one request or resource load. code holds either an HTTP status from the response or
 * one of the CODE_ values below, which are set on local failures; callers tell success from
 * failure by code and dataValid.
 */
public class Connection {

    /** TIMED OUT CONNECTING TO THE SERVER */
    public static final int CODE_TIMEOUT = 100;
    /** MALFORMED XML RESPONSE */
    public static final int CODE_MALFORMED_XML = 101;
    /** UNKNOWN ERROR */
    public static final int CODE_UNKNOWN = 102;
    /** UNKNOWN HOST - PROBABLY NO INTERNET CONNECTION */
    public static final int CODE_UNKNOWN_HOST = 103;
    /** THERE IS A PROBLEM WITH THE SOCKET */
    public static final int CODE_SOCKET = 104;

    /** CONTENTS OF THE HTTP HEADER DATE FIELD */
    public long dateHeaderTime;
    /** CONTENTS OF THE HTTP HEADER EXPIRE FIELD */
    public long expireHeaderTime;

    /**
     * Null after any setErrorCode call.
     */
    public InputStream stream;
    /**
     * Holds the whole body only when dataValid is true.
     */
    public byte[] data;
    public int code;
    /**
     * False by default, so a Connection returned early without reaching a download reads as having
     * no usable body.
     */
    public boolean dataValid;

    /** THE EXCEPTION THAT CAUSED THE ERROR */
    public Exception exception;

    /**	Sets the error code and makes data and stream null
     *
     * @param code the error code from the connection failure
     */
    public void setErrorCode(int code) {
        // Same as the two-argument form with no exception attached.
        setErrorCode(code, null);
    }

    /**	Sets the error codes and the exception and makes data and stream null
     *
     * @param code the error code
     * @param exception the exception
     */
    public void setErrorCode(int code, Exception exception) {
        // Clears data, stream and dataValid together, so a caller checking dataValid never sees a
        // body left over from a failed step.
        this.code = code;
        this.exception = exception;
        this.data = null;
        this.stream = null;
        this.dataValid = false;
    }

    /**
     * The support email address
     */
    public static String SUPPORT_EMAIL_ADDRESS = "support@app.example";

    /** Returns a short string for the error code
     *
     * @param code the error code
     *
     * @return a short string for the error code
     */
    public static String errorString(int code) {
        String s = null;

        // Only timeout and malformed XML get letters; every other code, including HTTP statuses,
        // prints as its number, e.g. 404 gives "404".
        switch(code) {
            case CODE_TIMEOUT: s = "T"; break;
            case CODE_MALFORMED_XML: s = "M"; break;
            default: s = String.valueOf(code); break;
        }

        return s;
    }

    /** Returns a title for the error code
     *
     * @param code the code to get a title for
     *
     * @return a title for the error code
     */
    public static String errorPopupTitle(int code) {
        String msg = null;

        switch(code) {
            case CODE_TIMEOUT: msg = "Connection Timed Out"; break;
            case CODE_UNKNOWN_HOST: msg = "No Internet Connection"; break;
            case CODE_UNKNOWN: msg = "Network Error"; break;
            case CODE_SOCKET: msg = "Connection Error"; break;
            // Covers HTTP statuses and CODE_MALFORMED_XML alike, e.g. 404 gives "Error 404".
            default: msg = "Error "+code; break;
        }

        return msg;
    }

    /** Returns an error confirmation message
     *
     * @param code the code to get a message for
     *
     * @return an error confirmation message
     */
    public static String errorPopupMessage(int code) {
        String msg = null;

        switch(code) {
            // SUPPORT_EMAIL_ADDRESS is read on each call, so a value assigned to it later shows in
            // later messages.
            case CODE_TIMEOUT: msg = "Timeout due to slow network.  You may be experiencing 3G/4G or Wi-Fi network congestion. Please check your signal strength and try again."; break;
            case CODE_MALFORMED_XML: msg = "Problem with the data feed.  If you are on a wifi network that requires a login password, open your browser and verify that you have internet access.  If the problem persists, please report \"Error 101\", along with where in the app you saw this error, to "+ SUPPORT_EMAIL_ADDRESS + "."; break;
            case CODE_UNKNOWN_HOST: msg = "You do not appear to have an active internet connection.  You may have Airplane mode enabled, Wi-Fi disabled, or there may be a problem with your network's DNS service."; break;
            case CODE_UNKNOWN: msg = "Network error occurred. Please try again shortly.  If the problem persists please report the error to "+ SUPPORT_EMAIL_ADDRESS + "."; break;
            case CODE_SOCKET: msg = "There is a problem with your internet connection.  If the error persists you may want to restart your connection."; break;
            // 503 is an HTTP status, not a CODE_ value, and gets its own wording.
            case 503: msg = "Server temporarily unavailable. Please try again shortly.  If the problem persists please report \"Error 503\" to "+ SUPPORT_EMAIL_ADDRESS + "."; break;
            default: msg = "Problem loading data.  If the problem persists, please report \"Error " + code + "\", along with where in the app you saw this error, to "+ SUPPORT_EMAIL_ADDRESS + "."; break;
        }

        return msg;
    }

    /**	Returns an error confirmation message for a {@link Connection}
     *
     * @param conn the connection to get an error message for
     *
     * @return an error confirmation message for the connection
     */
    public static String errorPopupMessage(Connection conn) {
        String msg = null;

        // Unlike the int form, this appends the exception message for unknown host, socket and
        // unlisted codes when an exception was recorded.
        switch(conn.code) {
            case CODE_TIMEOUT: msg = "Timeout due to slow network.  You may be experiencing 3G/4G or Wi-Fi network congestion. Please check your signal strength and try again."; break;
            case CODE_MALFORMED_XML: msg = "Problem with the data feed.  If you are on a wifi network that requires a login password, open your browser and verify that you have internet access.  If the problem persists, please report \"Error 101\", along with where in the app you saw this error, to "+ SUPPORT_EMAIL_ADDRESS + "."; break;
            case CODE_UNKNOWN_HOST: msg = "Problem with your wireless carrier's DNS service."+(conn.exception != null ? ("\n\nError message: "+conn.exception.getMessage()) : ""); break;
            case CODE_UNKNOWN: msg = "Undetermined network error. Please try again shortly.  If the problem persists please report the error to "+ SUPPORT_EMAIL_ADDRESS + "."; break;
            case CODE_SOCKET: msg = "There is a problem with your internet connection."+(conn.exception != null ? ("\n\nError message: "+conn.exception.getMessage()) : ""); break;
            case 503: msg = "Server temporarily unavailable. Please try again shortly.  If the problem persists please report \"Error 503\" to "+ SUPPORT_EMAIL_ADDRESS + "."; break;
            default: msg = "Problem loading data.  If the problem persists, please report \"Error " + conn.code + "\", along with where in the app you saw this error, to "+ SUPPORT_EMAIL_ADDRESS + "." + (conn.exception != null ? ("\n\nError message: "+conn.exception.getMessage()) : ""); break;
        }

        return msg;
    }
}

/*
 * Checked exception that carries a message, a request id and an error code. The shorter
 * constructors pass down to the three-argument one and fill any omitted field with an empty
 * string, and toString puts all three fields on one line.
 */
package com.android.logupload;

public class ApiRequestException extends java.lang.Exception {
    private static final long serialVersionUID = 1;
    private java.lang.String errorCode;
    private java.lang.String requestId;

    public ApiRequestException(java.lang.String message) {
        this(message, "");
    }

    public java.lang.String getErrorCode() {
        return this.errorCode;
    }

    public java.lang.String getRequestId() {
        return this.requestId;
    }

    public ApiRequestException(java.lang.String message, java.lang.String requestId) {
        this(message, requestId, "");
    }

    /**
     * The one- and two-argument constructors both end here, so a field the caller left out holds
     * an empty string rather than null.
     */
    public ApiRequestException(java.lang.String message, java.lang.String requestId, java.lang.String errorCode) {
        super(message);
        this.errorCode = errorCode;
        this.requestId = requestId;
    }

    @Override
    public java.lang.String toString() {
        return "[TencentCloudSDKException]code: " + getErrorCode() + " message:" + getMessage() + " requestId:" + getRequestId();
    }
}

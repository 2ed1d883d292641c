/* Stand-in for the Facebook SDK's FacebookRequestError (not served): the error of a GraphResponse. */
package com.facebook;

public final class FacebookRequestError {

    private final int errorCode;
    private final String errorType;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorType, String errorMessage) {
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The stand-in has no user-facing title.
     */
    public String getErrorUserTitle() {
        return null;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: errorCode: " + errorCode + ", errorType: " + errorType
                + ", errorMessage: " + errorMessage + "}";
    }
}

/*
 * Carries the action that failed and the device's status byte as a ResponseStatus; this is the
 * type passed to ResponseListener.onError.
 */
package com.welnovan.sdk.config;

public final class ResponseError {
    private WelnovanAction mAction;
    private ResponseStatus mErrorStatus;

    ResponseError(WelnovanAction aAction, ResponseStatus aErrorStatus) {
        mErrorStatus = aErrorStatus;
        mAction = aAction;
    }

    public WelnovanAction getAction() {
        return mAction;
    }

    public ResponseStatus getErrorStatus() {
        return mErrorStatus;
    }
}

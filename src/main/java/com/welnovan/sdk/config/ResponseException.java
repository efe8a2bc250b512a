/*
 * Checked exception carrying a ResponseStatus; it passes no message to Exception, so getMessage
 * returns null.
 */
package com.welnovan.sdk.config;

class ResponseException extends Exception {
    private ResponseStatus errorStatus;

    ResponseException(ResponseStatus aErrorStatus) {
        errorStatus = aErrorStatus;
    }

    ResponseStatus getErrorStatus() {
        return errorStatus;
    }
}

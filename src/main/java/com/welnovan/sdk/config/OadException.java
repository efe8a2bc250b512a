/*
 * Wraps one OadError.Error, using its toString as the message and returning it from getErrorCode.
 */
package com.welnovan.sdk.config;

class OadException extends Exception {
    private final OadError.Error mError;

    OadException(OadError.Error error) {
        super(error.toString());

        mError = error;
    }

    OadError.Error getErrorCode() {
        return mError;
    }
}

package com.welnovan.sdk.cloud;

/**
 * Errors of the WELNOVAN cloud, as reported to listeners.
 */
public enum WelnovanCloudError {
    UNAUTHORIZED,
    TIMEOUT,
    NODATA,
    SERVER_ERROR;

    /**
     * Maps the cause of a failed request to its error. The client apis set the error's name as the
     * cause's message; any other cause is a server error.
     */
    public static WelnovanCloudError from(Throwable cause) {
        if (cause != null && cause.getMessage() != null) {
            for (WelnovanCloudError error : values()) {
                if (error.name().equals(cause.getMessage())) {
                    return error;
                }
            }
        }
        return SERVER_ERROR;
    }
}

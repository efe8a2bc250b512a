package com.welnovan.sdk.common;

/**
 * Thrown in various scenarious when there is no way to verify provided API key.
 * To resolve, make sure that you are on the internet when starting app the first time.
 * Also be sure that you have entered valid API key into manifest file.
 */
@SuppressWarnings("serial")
public class UnverifiedApiKeyException extends IllegalArgumentException {

    /**
     * Happens when there is no way to verify API key against welnovan cloud servers.
     * Tipycally there is no connection to internet or welnovan servers.
     */
    public static class NoInternetConnectionException extends IllegalStateException {
        public NoInternetConnectionException() {
            super(
                    "Your provided API key can not be verified." +
                      " There is no connection to internet." +
                      " Make sure that you are connected to the internet on your first start up.");
        }
    }

    /**
     * Thrown if welnovan cloud can not verify provided API key as valid.
     */
    public UnverifiedApiKeyException() {
        super(
                "Your provided API key can not be verified." +
                        " Make sure you entered a correct API key.");
    }
}

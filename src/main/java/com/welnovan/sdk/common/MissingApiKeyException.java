package com.welnovan.sdk.common;

/**
 * Thrown if API key is not provided via metadata in manifest file.
 */
@SuppressWarnings("serial")
public final class MissingApiKeyException extends IllegalStateException {
	/**
	 * The text names the manifest metadata key the SDK reads, so it must match that key.
	 */
	public MissingApiKeyException() {
		super("You must provide an API key via a metadata field named 'com.welnovan.sdk.API_KEY' in your manifest file to use welnovan SDK." +
				" See JavaDoc of '" + WelnovanController.class.getName() + "' for more information.");
	}
}

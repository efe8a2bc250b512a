package nfctag;

/**
 * Receives the text that NfcTagReader read from a tag, on the main thread.
 */
public interface TagReadCallback {
    void onTagRead(String tag);
}

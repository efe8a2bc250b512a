package nfctag;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads the first NDEF text record of a tag off the main thread and hands its text to the callback
 * on the main thread; a tag without one calls nothing.
 */
public class NfcTagReader {
    private static final String TAG = "NfcTagReader";
    private final Tag tag;
    private final TagReadCallback callback;

    public NfcTagReader(Tag tag, TagReadCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    public void execute() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String text = readText();
            if (text != null) {
                mainHandler.post(() -> callback.onTagRead(text));
            }
        }, TAG).start();
    }

    private String readText() {
        Ndef ndef = Ndef.get(tag);
        if (ndef == null) {
            return null;
        }
        NdefMessage message = ndef.getCachedNdefMessage();
        try {
            if (message == null) {
                ndef.connect();
                try {
                    message = ndef.getNdefMessage();
                } finally {
                    ndef.close();
                }
            }
            for (NdefRecord record : message == null ? new NdefRecord[0] : message.getRecords()) {
                if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                        && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    // Text record payload: status byte (bit 7 set = UTF-16, bits 0-5 = language code
                    // length), the language code, then the text.
                    byte[] payload = record.getPayload();
                    int languageLength = payload[0] & 0x3F;
                    return new String(payload, 1 + languageLength, payload.length - 1 - languageLength,
                            (payload[0] & 0x80) != 0 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
                }
            }
        } catch (IOException | FormatException | RuntimeException e) {
            Log.e(TAG, "Could not read the tag", e);
            return null;
        }
        return null;
    }
}

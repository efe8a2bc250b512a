/*
 * Exposes NFC to React Native under the name "Nfc". It reports whether an enabled adapter exists,
 * and it picks usable tags out of incoming intents. It also turns foreground dispatch for an
 * activity on and off, and hands over a tag id stored in shared preferences. The static helpers
 * take an Activity or Intent, so they are called from native activity code rather than from
 * JavaScript. getDiscoveredTag reads the stored id and then deletes it, so each stored id is
 * delivered at most once.
 */
package com.f24.ensplus.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import platform.ValviRoPreferences;

public class NfcModule extends ReactContextBaseJavaModule {
    private static final String MIME_TEXT_PLAIN = "text/plain";

    public NfcModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Nfc";
    }

    @ReactMethod
    public void isReadingAvailable(Promise promise) {
        NfcManager nfcManager =
                (NfcManager) getReactApplicationContext().getSystemService(Context.NFC_SERVICE);
        NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
        // A null adapter means the device has no NFC hardware, and an adapter that is present but
        // switched off also counts as unavailable.
        boolean isAvailable = nfcAdapter != null && nfcAdapter.isEnabled();
        promise.resolve(isAvailable);
    }

    public static Tag getNfcTagFromIntent(Intent intent) {
        String action = intent.getAction();
        // An NDEF-discovered intent is accepted only when its MIME type is text/plain; any other
        // type falls through to the final null.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            String type = intent.getType();
            if (MIME_TEXT_PLAIN.equals(type)) {
                return tag;
            }
        } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            String[] techList = tag.getTechList();
            String searchedTech = Ndef.class.getName();
            for (String tech : techList) {
                if (searchedTech.equals(tech)) {
                    return tag;
                }
            }
        }
        return null;
    }

    /**
     * Sends NFC intents to this activity while it is in the foreground; with a null adapter it
     * does nothing.
     */
    public static void setupForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        if (adapter == null) return;
        final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        // With SINGLE_TOP, an instance already on top of the task receives the tag intent instead
        // of a new instance being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The pending intent must be mutable so the system can add the tag extras to it when a tag
        // is found.
        final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, PendingIntent.FLAG_MUTABLE);
        IntentFilter[] filters = new IntentFilter[1];
        // One inner array with one entry, so a tag matches the tech filter if it supports
        // MifareClassic.
        String[][] techList = new String[][]{new String[]{MifareClassic.class.getName()}};
        filters[0] = new IntentFilter();
        filters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filters[0].addCategory(Intent.CATEGORY_DEFAULT);
        try {
          filters[0].addDataType(MIME_TEXT_PLAIN);
        } catch (IntentFilter.MalformedMimeTypeException e) {
          // Turns the checked exception into an unchecked one; with the fixed text/plain constant
          // it is not expected to occur.
          throw new RuntimeException("Check your mime type.");
        }
        adapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
    }

    public static void stopForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        if (adapter != null) {
            adapter.disableForegroundDispatch(activity);
        }
    }

    @ReactMethod
    public void getDiscoveredTag(Promise promise) {      
        SharedPreferences preferences = ValviRoPreferences.getPreferences(getReactApplicationContext());
        String discoveredTagId = preferences.getString("discovered_tag_key", null);
        // Resolves with null when nothing is stored; the key is removed only after a value was
        // returned, and commit writes synchronously, so an immediate second call resolves null.
        promise.resolve(discoveredTagId);
        if (discoveredTagId != null) {
          SharedPreferences.Editor editor = ValviRoPreferences.getPreferencesEditor(getReactApplicationContext());
          editor.remove("discovered_tag_key");
          editor.commit();
        }
    }
}

/*
 * Exercises the NFC side through the JS bridge, through NfcTagReader and through the manifest
 * filters. Bridge tests start a JsBridge host with NfcTagPackage, call Nfc methods and compare the
 * recorded messages to JS in order. The reader test builds a mock tag and waits for the reader's
 * log from its worker. The filter test checks the tech-filter XML and which discovered-tag intents
 * NfcModule turns into a tag.
 */
package com.f24.ensplus.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.bridge.JsBridge;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.btdalarm.mobile.R;
import nfctag.NfcTagPackage;
import nfctag.NfcTagReader;
import platform.ValviRoPreferences;

@RunWith(RobolectricTestRunner.class)
public class NfcModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a mock tag with a fixed id and the single given technology, whose per-tech extras
     * bundle is empty.
     */
    private static Intent discovered(String action, int tech) {
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{tech}, new Bundle[]{new Bundle()}, 0L);
        return new Intent(action).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** An intent the manifest delivers to the app (its activity has a filter for it). */
    private Intent delivered(Intent intent) {
        // Fails unless some activity in the manifest resolves the intent, so the later positive
        // checks only use intents the system would really deliver.
        assertFalse(app.getPackageManager().queryIntentActivities(intent, 0).isEmpty());
        return intent;
    }

    @Test
    public void theDiscoveredTagReachesJsOnce() throws Exception {
        // A stored tag key is what getDiscoveredTag hands to JS.
        ValviRoPreferences.getPreferencesEditor(app).putString("discovered_tag_key", "worker-42").commit();
        JsBridge bridge = JsBridge.start(new ReactApplicationContext(app), new NfcTagPackage());
        bridge.call("Nfc", "getDiscoveredTag");
        bridge.call("Nfc", "getDiscoveredTag");
        // The first call resolves the stored key and the second resolves null, so a discovered tag
        // is handed to JS only once.
        assertEquals("[resolve Nfc.getDiscoveredTag \"worker-42\", resolve Nfc.getDiscoveredTag null]",
                JsBridge.take().toString());
    }

    @Test
    public void readingIsAvailableOnlyWithTheReaderOn() throws Exception {
        // Without the NFC feature the shadow has no default adapter to switch on and off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        JsBridge bridge = JsBridge.start(new ReactApplicationContext(app), new NfcTagPackage());
        // Drops anything the host sent while starting, so only the two availability answers are
        // recorded.
        JsBridge.clear();
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        bridge.call("Nfc", "isReadingAvailable");
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        bridge.call("Nfc", "isReadingAvailable");
        assertEquals("[resolve Nfc.isReadingAvailable true, resolve Nfc.isReadingAvailable false]",
                JsBridge.take().toString());
    }

    @Test
    public void anEmptyTextRecordEndsLikeAnUnreadableTag() throws Exception {
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(
                new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], new byte[0])));
        Tag tag = Tag.createMockTag(new byte[]{4, 2}, new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 0L);
        List<String> read = new ArrayList<>();
        new NfcTagReader(tag, read::add).execute();
        // The reader reports on another thread, so the test polls its log tag for up to 200 × 10
        // ms = 2 s.
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("NfcTagReader").isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Runs anything the reader posted back to the main thread, so a late callback would show
        // up in the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not read the tag", ShadowLog.getLogsForTag("NfcTagReader").get(0).msg);
        // Nothing was passed on, even though the tag held a message.
        assertTrue(read.isEmpty());
    }

    @Test
    public void acceptsWhatTheManifestFiltersLetIn() throws Exception {
        List<String> techs = new ArrayList<>();
        XmlResourceParser xml = app.getResources().getXml(R.xml.nfc_tech_filter);
        // Collects every text node of the filter XML, which here are the technology class names.
        for (int e = xml.next(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
            if (e == XmlPullParser.TEXT) techs.add(xml.getText().trim());
        }
        // Ndef is the only technology listed, so a tag that offers only Mifare Classic does not
        // match.
        assertEquals(Collections.singletonList(Ndef.class.getName()), techs);
        assertNotNull(NfcModule.getNfcTagFromIntent(delivered(discovered(NfcAdapter.ACTION_TECH_DISCOVERED, TagTechnology.NDEF))));
        assertNotNull(NfcModule.getNfcTagFromIntent(delivered(discovered(NfcAdapter.ACTION_NDEF_DISCOVERED, TagTechnology.NDEF)
                .setType("text/plain"))));

        // The negative cases skip delivered(), because no manifest filter lets them in.
        assertNull(NfcModule.getNfcTagFromIntent(discovered(NfcAdapter.ACTION_TECH_DISCOVERED, TagTechnology.MIFARE_CLASSIC)));
        assertNull(NfcModule.getNfcTagFromIntent(discovered(NfcAdapter.ACTION_NDEF_DISCOVERED, TagTechnology.NDEF)
                .setType("text/html")));
    }
}

// Stand-in for Nearby Messages' MessageFilter (not served): the iBeacon ids and Eddystone UIDs a
// subscription asks for; a null part matches any value.
package com.google.android.gms.nearby.messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MessageFilter {
    private final List<Object[]> iBeaconIds;
    private final List<String[]> eddystoneUids;

    private MessageFilter(Builder builder) {
        iBeaconIds = Collections.unmodifiableList(new ArrayList<>(builder.iBeaconIds));
        eddystoneUids = Collections.unmodifiableList(new ArrayList<>(builder.eddystoneUids));
    }

    public static class Builder {
        private final List<Object[]> iBeaconIds = new ArrayList<>();
        private final List<String[]> eddystoneUids = new ArrayList<>();

        public Builder includeIBeaconIds(UUID proximityUuid, Short major, Short minor) {
            iBeaconIds.add(new Object[]{proximityUuid, major, minor});
            return this;
        }

        public Builder includeEddystoneUids(String hexNamespace, String hexInstance) {
            eddystoneUids.add(new String[]{hexNamespace, hexInstance});
            return this;
        }

        /**
         * An empty builder still builds here; Nearby's build() throws unless some include method
         * was called.
         */
        public MessageFilter build() {
            return new MessageFilter(this);
        }
    }
}

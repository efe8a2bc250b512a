// Stand-in for Nearby Messages' NearbyPermissions (not served): permission bits of MessagesOptions.
package com.google.android.gms.nearby.messages;

public class NearbyPermissions {
    public static final int DEFAULT = -1;
    public static final int BLE = 2;

    private NearbyPermissions() {}
}

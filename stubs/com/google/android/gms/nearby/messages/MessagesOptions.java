// Stand-in for Nearby Messages' MessagesOptions (not served): the permissions a client asks for.
package com.google.android.gms.nearby.messages;

public class MessagesOptions {
    private final int permissions;

    private MessagesOptions(int permissions) {
        this.permissions = permissions;
    }

    public static class Builder {
        private int permissions = NearbyPermissions.DEFAULT;

        public Builder setPermissions(int permissions) {
            this.permissions = permissions;
            return this;
        }

        public MessagesOptions build() {
            return new MessagesOptions(permissions);
        }
    }
}

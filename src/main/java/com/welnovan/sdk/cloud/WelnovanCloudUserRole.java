package com.welnovan.sdk.cloud;

/**
 * Represents users who are authenticated in the cloud. Whereas the different roles can be
 * distinguished:
 *
 * {@code USER} is a regular user where no administrative tasks are possible.
 * {@code GROUP_ADMIN} is a administrative user but not as powerful as a {@code ADMIN} user.
 * {@code ADMIN} has the most authority that is possible.
 * {@code UNKNOWN} is applied whereas no role or error is available.
 */
public enum WelnovanCloudUserRole {

    USER,
    GROUP_ADMIN,
    ADMIN,
    UNKNOWN;

    static WelnovanCloudUserRole from(String value) {
        for (WelnovanCloudUserRole role : WelnovanCloudUserRole.values()) {
            // The match is exact and case-sensitive; null or an unknown name falls through to
            // UNKNOWN.
            if (role.toString().equals(value)) {
                return role;
            }
        }
        // default case
        return UNKNOWN;
    }
}

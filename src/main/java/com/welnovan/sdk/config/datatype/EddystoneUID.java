/*
 * Stores an Eddystone namespace and instance as hex strings. equals compares them ignoring case,
 * and validate requires exactly 20 hex characters for the namespace and 12 for the instance,
 * flagging each one separately.
 */
package com.welnovan.sdk.config.datatype;

public final class EddystoneUID extends DataTypeBase {
    private String instance;
    private String namespace;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (! (obj instanceof EddystoneUID)) {
            return false;
        }

        EddystoneUID eddystoneUID = (EddystoneUID) obj;

        // Case is ignored, so "ABCDEF..." and "abcdef..." match; two null fields also match.
        if (! isEqualString(this.namespace, eddystoneUID.getNamespace(), true)) {
            return false;
        }
        if (! isEqualString(this.instance, eddystoneUID.getInstance(), true)) {
            return false;
        }

        return true;
    }

    public String getInstance() {
        return instance;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    @Override
    public int validate() {
        int errors = 0;

        // A null field fails here, so a fresh instance reports both flags.
        if (! isValidHexString(this.namespace, 20)) {
            errors |= Validation.ERROR_EDDYSTONE_NAMESPACE;
        }
        if (! isValidHexString(this.instance, 12)) {
            errors |= Validation.ERROR_EDDYSTONE_INSTANCE;
        }

        return errors;
    }
}

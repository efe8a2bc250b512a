/*
 * Holds one fixed integer id constant that callers use by name rather than as a literal.
 */
package app.resids;

/**
 * Resource ids.
 */
public final class RawIds {
    public static final int rawId = 2131886339;

}

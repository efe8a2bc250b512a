/*
 * Holds one fixed integer id constant that callers use by name rather than as a literal.
 */
package app.resids;

/**
 * Resource ids.
 */
public final class StringIds {
    public static final int textId = 2131099939;

}

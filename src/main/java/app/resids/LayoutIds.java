/*
 * Holds one fixed integer id constant that callers use by name rather than as a literal.
 */
package app.resids;

/**
 * Resource ids.
 */
public final class LayoutIds {
    public static final int layoutId = 2131230955;

}

/*
 * Groups fixed integer id constants so callers can use them by name; editing a value here changes
 * it for every reader.
 */
package app.resids;

/**
 * Resource ids.
 */
public final class AttributeIds {
    public static final int primaryAttr = 2130968623;

    public static final int secondaryAttr = 2130968967;

    public static final int tertiaryAttr = 2130969035;

}

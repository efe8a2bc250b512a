/*
 * Groups fixed integer id constants so callers can use them by name; editing a value here changes
 * it for every reader.
 */
package app.resids;

/**
 * Resource ids.
 */
public final class DrawableIds {
    public static final int drawableIdA = 2131558490;

    public static final int drawableIdB = 2131558491;

    public static final int drawableIdC = 2131558498;

}

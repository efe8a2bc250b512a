/*
 * Holds one fixed integer resource id as a public constant.
 */
package resources;

public final class ResourceIds {

    public static final int resourceId = 2131362216;
}

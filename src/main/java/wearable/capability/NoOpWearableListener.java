/*
 * Declares a final class that implements a_2 and adds no members.
 */
package wearable.capability;

public final class NoOpWearableListener implements com.google.android.gms.wearable.a_2 {
}

/*
 * A final class with no members, so it carries no state or behavior.
 */
package com.welnovan.sdk.common;

public final class EmptyMarker {
}

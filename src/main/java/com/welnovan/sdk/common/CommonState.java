/*
 * Names three states, ON, OFF and UNDEFINED, with no further behavior.
 */
package com.welnovan.sdk.common;

public enum CommonState {
	ON,
	OFF,
	UNDEFINED
}

/*
 * Unchecked exception with no message, used as the rejection cause when a location request fails.
 */
package com.f24.ensplus.location;

class LocationException extends RuntimeException {

}

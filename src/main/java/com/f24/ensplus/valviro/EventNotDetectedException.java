/*
 * Checked exception that only passes a message on to Exception.
 */
package com.f24.ensplus.valviro;

public class EventNotDetectedException extends Exception {
    public EventNotDetectedException(String message) {
        super(message);
    }
}

/*
 * Checked exception with a message only, caught in ValviRoService around detector starts to report
 * a missing sensor.
 */
package com.f24.ensplus.valviro;

public class MissingSensorException extends Exception {

    public MissingSensorException(String message) {
        super(message);
    }
}

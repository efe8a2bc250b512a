package com.f24.ensplus.valviro.mandown;

/**
 * Thrown when the stored sensor readings can't give an orientation (missing or unusable readings).
 */
public class InvalidSensorDataException extends RuntimeException {
}

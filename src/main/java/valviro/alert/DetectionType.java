/*
 * Lists the detection kinds: man down, no movement, cable pull and fall.
 */
package valviro.alert;

public enum DetectionType {
  MAN_DOWN,
  NO_MOVEMENT,
  CABLE_PULL,
  FALL
}

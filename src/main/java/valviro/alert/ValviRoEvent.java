/*
 * Names of the events sent to the event task service; each is passed as its enum name.
 */
package valviro.alert;

public enum ValviRoEvent {
  MAN_DOWN_DETECTED,
  CANCEL_MAN_DOWN,
  PAUSE,
  TRIGGER_MAN_DOWN,
  EARPHONE_PLUG_OUT_DETECTED,
  NO_MOVEMENT_DETECTED,
  TRIGGER_NO_MOVEMENT,
  LOW_BATTERY_LEVEL,
  STOP,
  PING_FAILED,
  CANCEL_PING_FAILED,
  TRIGGER_FALL,
  FALL_DETECTED,
  NETWORK_CONNECTED
}

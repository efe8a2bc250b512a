/*
 * Lists the two monitor kinds: man down and no movement.
 */
package valviro.alert;

public enum MonitorType
{
    MAN_DOWN,
    NO_MOVEMENT
}

/*
 * Lists charger and earphone plug-in and plug-out events.
 */
package valviro.alert;

public enum PlugEvent {
    CHARGER_PLUG_IN,
    CHARGER_PLUG_OUT,
    EARPHONE_PLUG_IN,
    EARPHONE_PLUG_OUT
}

package valviro.alert;

/**
 * Receives the events the detectors raise (man down, cancel man down, no movement).
 */
public interface ManDownEventListener
{
    void onEvent(ValviRoEvent event);
}

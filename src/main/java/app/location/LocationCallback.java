package app.location;

/**
 * The trackers call exactly one of these for each getLastLocation2 request.
 */
public interface LocationCallback {
    void onLocation(GpsFix fix);
    void onFailure();
}

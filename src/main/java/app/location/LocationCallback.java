package app.location;

/**
 * The trackers call exactly one of these for each getLastLocation request.
 */
public interface LocationCallback {
    void onLocation(GpsFix fix);
    void onFailure();
}

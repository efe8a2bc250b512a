package app.location;

/**
 * GpsTrackerProvider picks the implementation: the fused provider if Play Services is available,
 * otherwise the platform LocationManager.
 */
public interface GpsTracker {

    /**
     * Enable/disable tracking for location changes. If set to true, location changes will be broadcast if they
     * exceed a minimum distance of MINIMUM_GPS_TRACKING_DISTANCE from last location. If set to false, no location
     * changes will be sent.
     *
     * @param track enable/disable tracking
     */
    void setTracking(boolean track);

    /**
     * Fetch the last or current location that this tracker has collected data for
     */
    void getLastLocation(LocationCallback location);

    /**
     * Stop receiving location updates
     */
    void stopUpdates();

}

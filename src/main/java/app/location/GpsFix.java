package app.location;

/**
 * One position reported by a tracker, in degrees.
 */
public class GpsFix {

    private final double latitude;
    private final double longitude;

    public GpsFix(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

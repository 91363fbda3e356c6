package unnamed;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One location fix: where and the street address found for it ("" when none was found).
 */
public class LocationResult {

    public final Location location;

    public final double latitude;
    public final double longitude;

    private final String address;

    public LocationResult(Location location, String address) {
        this.location = location;
        this.address = address;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** accuracy in metres */
    public float getRadius() {
        return location.getAccuracy();
    }

    /** when the fix was taken, as yyyy-MM-dd HH:mm:ss */
    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(location.getTime()));
    }

    public String getAddress() {
        return address;
    }
}

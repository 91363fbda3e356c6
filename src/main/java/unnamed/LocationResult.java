package unnamed;

import android.location.Location;

/**
 * One location fix: where and the street address found for it ("" when none was found).
 */
public class LocationResult {

    public final Location location;

    private final String address;

    public LocationResult(Location location, String address) {
        this.location = location;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

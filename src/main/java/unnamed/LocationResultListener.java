package unnamed;

/**
 * Hears the place the user picked on the map: {longitude, latitude, locAddrStr}.
 */
public interface LocationResultListener {
    void onLocationResult(JsonMap result);
}

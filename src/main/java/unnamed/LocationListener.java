package unnamed;

/**
 * Told of each location fix LocationManager2 gets.
 */
public interface LocationListener {

    void locFinish(LocationResult result);
}

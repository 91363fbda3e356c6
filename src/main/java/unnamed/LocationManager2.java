package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's location service: while a listener is registered it follows the device's location (network and GPS
 * providers) and tells every listener each new fix with its street address, looked up off the main thread.
 */
public class LocationManager2 {

    private static LocationManager2 instance;

    /** the fixes come from Android's own location providers (not the Baidu map SDK's) */
    public static String mapType = "MAP_TYPE_GOOGLE";

    private final List<LocationListener> listeners = new ArrayList<LocationListener>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** looks the addresses up one at a time, so results post in the order the fixes came */
    private final ExecutorService lookups = Executors.newSingleThreadExecutor();

    private Context context;

    private final android.location.LocationListener systemListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            tell(location, null);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static synchronized LocationManager2 getInstance() {
        if (instance == null) {
            instance = new LocationManager2();
        }
        return instance;
    }

    /** context null: the application's */
    public synchronized void addListener(Context context, LocationListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() == 1) {
            this.context = context != null ? context.getApplicationContext() : MyApplication.getInstance();
            LocationManager lm = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            try {
                for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                    if (lm.getAllProviders().contains(provider)) {
                        lm.requestLocationUpdates(provider, 5000, 0, systemListener, Looper.getMainLooper());
                    }
                }
            } catch (SecurityException e) {
                Log.e(AppConstants.LOG_TAG, "no location permission", e);
            }
        }
    }

    /** tells the listener, already added, the newest fix the providers hold from before (however old), if any */
    public synchronized void tellLastKnown(LocationListener listener) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : lm.getAllProviders()) {
                Location fix = lm.getLastKnownLocation(provider);
                if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                    last = fix;
                }
            }
        } catch (SecurityException e) {
            Log.e(AppConstants.LOG_TAG, "no location permission", e);
        }
        if (last != null) {
            tell(last, listener);
        }
    }

    /** tells the fix with its address to the listener, or to every listener when it is null */
    private void tell(final Location location, final LocationListener only) {
        lookups.execute(new Runnable() {
            @Override
            public void run() {
                final LocationResult result = new LocationResult(location, lookUpAddress(location));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
                            if (only == null || l == only) {
                                l.locFinish(result);
                            }
                        }
                    }
                });
            }
        });
    }

    public synchronized void removeListener(LocationListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(systemListener);
        }
    }

    public static boolean isLocatedByGps(LocationResult result) {
        return LocationManager.GPS_PROVIDER.equals(result.location.getProvider());
    }

    public static boolean isLocatedByNetwork(LocationResult result) {
        return LocationManager.NETWORK_PROVIDER.equals(result.location.getProvider());
    }

    /** some listener follows the location now */
    public synchronized boolean isLocating() {
        return !listeners.isEmpty();
    }

    private String lookUpAddress(Location location) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                    sb.append(a.getAddressLine(i));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, "address lookup failed", e);
        }
        return "";
    }
}

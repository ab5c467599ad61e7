/*
 * Background thread that checks location permission and then seeds lastLocation from the network
 * provider's last known fix. It then runs its own Looper, so requestLocationUpdates delivers fixes
 * to a LocationListenerAdapter on this thread at most every 5 s or 1 m of movement. Updates are
 * removed through stopUpdates once the looper stops.
 */
package app.router.net;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import androidx.core.content.ContextCompat;

public class LocationTracker extends Thread {

    public Context context = null;
    public boolean enabled = false;
    public LocationManager locationManager = null;
    public String tag = "TVUGPS";
    public String provider = LocationManager.NETWORK_PROVIDER;
    public LocationListener locationListener = null;
    public Handler handler = null;
    public Location lastLocation = null;

    public LocationTracker(Context context) {
        this.context = context;
    }

    @Override
    public void start() {

        super.start();
    }

    /**
     * Each field is null-checked, so repeated calls do nothing further.
     */
    public void stopUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(this.locationListener);
            this.locationManager = null;
        }
        if (locationListener != null) {
            locationListener = null;
        }
    }

    @Override
    public void run() {
        // Fine permission is tried first and coarse alone is enough; with neither, the thread ends
        // before touching the location manager.
        int check = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (check != PackageManager.PERMISSION_GRANTED) {
            check = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (check != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getLastKnownLocation may return null, which updateLocation ignores.
        updateLocation(this.locationManager.getLastKnownLocation(this.provider));
        this.locationListener = new LocationListenerAdapter(this);

        // prepare must come before the Handler and the update request, because both bind to this
        // thread's looper.
        Looper.prepare();
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String commonTag = tag;
                msg.toString();
            }
        };
        // An IllegalArgumentException from the request is swallowed, so the looper still runs but
        // receives no fixes.
        try {
            this.locationManager.requestLocationUpdates(
                    this.provider, 5000, 1.0F, this.locationListener
            );
        } catch (IllegalArgumentException ignored) {
        }
        // Blocks until this thread's looper is quit; only then are updates removed.
        Looper.loop();
        stopUpdates();
    }

    /**
     * Null fixes are skipped, so lastLocation keeps its previous value.
     */
    public final void updateLocation(Location location) {
        if (location == null) {
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        float accuracy = location.getAccuracy();
        this.lastLocation = location;
    }

    public static boolean setEnabled(LocationTracker tracker, boolean enabled) {
        tracker.enabled = enabled;
        return enabled;
    }
}

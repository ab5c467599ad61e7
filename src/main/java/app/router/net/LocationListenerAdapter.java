/*
 * Forwards location callbacks to a LocationTracker: new fixes go to updateLocation, and provider
 * enable or disable events set the tracker's enabled flag. Status changes have no effect. The
 * tracker creates one adapter in run and registers it for updates.
 */
package app.router.net;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class LocationListenerAdapter implements LocationListener {

    public final LocationTracker tracker;

    public LocationListenerAdapter(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.tracker.updateLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        String commonTag = this.tracker.tag;
    }

    @Override
    public void onProviderEnabled(String provider) {
        String commonTag = this.tracker.tag;
        LocationTracker.setEnabled(this.tracker, true);
    }

    @Override
    public void onProviderDisabled(String provider) {
        String commonTag = this.tracker.tag;
        LocationTracker.setEnabled(this.tracker, false);
    }
}

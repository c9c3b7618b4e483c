/*
 * Reads a last known location once, in the constructor, and keeps it for the getters; it never
 * asks for fresh updates. The GPS and network providers are each checked if enabled, and the fix
 * with the later timestamp wins. If no location permission is granted, no LocationManager is
 * available or no provider yields a fix, location stays null. In that case canGetLocation returns
 * false and both coordinate getters return 0.0.
 */
package com.nortazo.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import timber.log.Timber;

/**
 * Reads the device's last known position once, when created: the newest fix of the GPS and
 * network providers that are enabled, if a location permission has been granted.
 */
public class GPSTracker {

    private Location location;

    public GPSTracker(Context context) {
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            Timber.d("GPSTracker: no location permission");
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        // A SecurityException or IllegalArgumentException from a provider call ends the loop, but
        // any fix found before it is kept.
        try {
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                Location last = locationManager.getLastKnownLocation(provider);
                // The newer fix wins. For example, a GPS fix timed at 1000 ms and a network fix
                // timed at 5000 ms leave the network fix stored.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Timber.e("GPSTracker: %s", e.getMessage());
        }
        Timber.d("GPSTracker: location %s", location);
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }
}

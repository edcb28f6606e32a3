/*
 * Finds the device's last known location, turns it into a JSON address with the platform Geocoder,
 * and runs the fine-location permission flow. The singleton's init must run first, to store the
 * context and the fused location client; before that, getCurrentLocation returns silently.
 * requestPermission stores one listener, and the hosting activity must forward permission results
 * to onRequestPermissionsResult so that listener hears the outcome under request code 444.
 * getCurrentLocation reads the last location through Play Services, then geocodes it on a pool
 * thread and hands JSON or an error string to a GeoLocationListener.
 */
package com.elvero.connecteam.app_v2.managers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoLocationManager {

    private static volatile GeoLocationManager instance;
    private Context mContext;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Holds only the listener from the latest requestPermission call, so an earlier caller whose
     * request is still pending never receives its result.
     */
    GeoLocationPermissionListener mPermissionListener;

    private GeoLocationManager() {
    }

    public static GeoLocationManager getInstance() {
        if (instance == null) {
            synchronized (GeoLocationManager.class) {
                if (instance == null) {
                    instance = new GeoLocationManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null context leaves the earlier state untouched; a later call replaces both the context
     * and the client.
     */
    public void init(Context context) {
        if (context == null) return;
        mContext = context;
        mFusedLocationClient =
                LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Checks fine location only and needs init to have set mContext.
     */
    public boolean isGeoLocationPermissionExists() {
        int permissionState = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        return (permissionState == PackageManager.PERMISSION_GRANTED);
    }

    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionListener == null) return;
        // Only code 444, the one askLocationPermission passes, is handled, so the activity may
        // forward every result here. Only the first entry is read, because a single permission is
        // requested.
        if (requestCode == 444) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults != null
                    && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPermissionListener.onPermissionGranted();
            } else {
                mPermissionListener.onPermissionDenied("GPS_DENIED");
            }
        }
    }

    /**
     * When the permission is already held, onPermissionGranted runs synchronously before this
     * method returns.
     */
    public void requestPermission(Activity activity, int permissionMessage, GeoLocationPermissionListener permissionListener) {
        mPermissionListener = permissionListener;
        if (!PermissionsManager.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            askLocationPermission(activity, permissionMessage);
        } else {
            if (mPermissionListener != null) mPermissionListener.onPermissionGranted();
        }
    }

    private void askLocationPermission(Activity activity, int permissionMessage) {
        // Dismissing the rationale dialog with Cancel reports a denial to the listener.
        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mPermissionListener != null)
                    mPermissionListener.onPermissionDenied("GPS_DENIED");
            }
        };
        // Shows permissionMessage through PermissionsManager; the system's answer comes back
        // through onRequestPermissionsResult with code 444.
        PermissionsManager.getInstance().checkForPermissions(
                activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                permissionMessage,
                444,
                cancelClickListener);
    }

    /**
     * The listener is never called when init was skipped, when no last location exists, or when
     * geocoding finds no address. A missing permission gives GPS_DENIED, and a geocoding failure
     * GEOCODE_FAILED.
     */
    public void getCurrentLocation(final GeoLocationListener listener, String requestId) {

        if (mContext == null) return;

        if (!isGeoLocationPermissionExists()) {
            if (listener != null) {
                listener.setErrorLocation("GPS_DENIED");
            }
            return;
        }

        if (ContextCompat.checkSelfPermission(
                mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
        {
            if (listener != null) {
                listener.setErrorLocation("GPS_DENIED");
            }
            return;
        }

        // Uses the cached last location and requests no fresh fix; the success callback runs on
        // the main thread.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(final Location location) {
                        // Got last known location. In some rare situations this can be null.
                        // Geocoding blocks on the network, so it runs off the main thread.
                        if (location != null) AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // An IOException from the Geocoder is rethrown unchecked by
                                    // sneakyThrow and caught below as GEOCODE_FAILED. Both
                                    // listener methods are called on this pool thread, so any UI
                                    // work in them must be posted to the main thread.
                                    handleNewLocation(listener, location);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (listener != null) {
                                        listener.setErrorLocation("GEOCODE_FAILED");
                                    }
                                }
                            }
                        });
                    }
                });
    }


    /**
     * Takes the accuracy in metres and treats both bounds as inclusive: 80 gives HIGH, 500 gives
     * MEDUIM (spelled exactly as returned), 501 gives LOW.
     */
    private String getResultAccuracy(double locationAccuracy) {
        if (locationAccuracy <= 100)
            return "HIGH";
        else if (locationAccuracy <= 500)
            return "MEDUIM";
        else
            return "LOW";

    }

    private void handleNewLocation(GeoLocationListener listener, Location location) {
        Log.d("GeoLocationManager", location.toString());

        if (mContext == null) return;

        JSONObject res = requestReverseGeocodeLocation(location);

        if (res != null && listener != null) {
            listener.setLocation(res);
        }
    }

    /**
     * setLocation gets the geocoded JSON; setErrorLocation gets GPS_DENIED or GEOCODE_FAILED.
     */
    public interface GeoLocationListener {

        void setLocation(JSONObject location);

        void setErrorLocation(String errorStatus);
    }

    /**
     * onPermissionDenied gets GPS_DENIED both when the system refuses and when the rationale
     * dialog is cancelled.
     */
    public interface GeoLocationPermissionListener {

        void onPermissionGranted();

        void onPermissionDenied(String errorStatus);
    }

    /**
     * Blocks on the Geocoder, so it must not run on the main thread. It asks for up to five
     * results but uses only the first, returns null when there are none, and throws the
     * IOException or JSONException unchecked even though no throws clause declares them.
     */
    public JSONObject requestReverseGeocodeLocation(double lat, double lng) {
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(lat, lng, 5);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }

        if (addresses != null && addresses.size() > 0) {
            JSONObject locationData = new JSONObject();
            JSONObject addressData = new JSONObject();
            Address addressInfo = addresses.get(0);

            try {
                // The address object skips only null parts; an empty string is still stored here,
                // while the formatted address below leaves it out.
                if (addressInfo.getSubThoroughfare() != null) {
                    addressData.put("subThoroughfare", addressInfo.getSubThoroughfare());
                }
                if (addressInfo.getThoroughfare() != null) {
                    addressData.put("thoroughfare", addressInfo.getThoroughfare());
                }
                if (addressInfo.getPostalCode() != null) {
                    addressData.put("postalCode", addressInfo.getPostalCode());
                }
                if (addressInfo.getLocality() != null) {
                    addressData.put("locality", addressInfo.getLocality());
                }
                if (addressInfo.getCountryName() != null) {
                    addressData.put("country", addressInfo.getCountryName());
                }
                locationData.put("address", addressData);
                // Seven decimals, e.g. 32.0853 becomes "32.0853000", always with a dot, whatever
                // locale LocaleManager.setLocale made the default.
                locationData.put("latitude", String.format(Locale.US, "%.7f", lat));
                locationData.put("longitude", String.format(Locale.US, "%.7f", lng));

                //uses thoroughfare info in addition the sub-Thoroughfare
                StringBuilder sb = new StringBuilder();
                // Builds the formatted address as thoroughfare, subThoroughfare, locality,
                // country, postal code, joined by ", " and skipping empty parts, e.g. "Main St",
                // "12", "Springfield", no country, "12345" gives "Main St, 12, Springfield,
                // 12345".
                if (!TextUtils.isEmpty(addressInfo.getThoroughfare())) {
                    sb.append(addressInfo.getThoroughfare());
                }

                if (!TextUtils.isEmpty(addressInfo.getSubThoroughfare())) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(addressInfo.getSubThoroughfare());
                }

                // Set to true only when subThoroughfare is non-empty, e.g. "Main St" alone gives
                // false.
                locationData.put("isAccurate", !TextUtils.isEmpty(addressInfo.getSubThoroughfare()));

                if (!TextUtils.isEmpty(addressInfo.getLocality())) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(addressInfo.getLocality());
                }

                if (!TextUtils.isEmpty(addressInfo.getCountryName())) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(addressInfo.getCountryName());
                }

                if (!TextUtils.isEmpty(addressInfo.getPostalCode())) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(addressInfo.getPostalCode());
                }

                // When every part is empty, the formatted_address key is left out entirely.
                if (sb.length() > 0) {
                    locationData.put("formatted_address", sb.toString());
                }

            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
            return locationData;
        }
        return null;
    }

    /**
     * Adds the raw accuracy and its band to the geocoded data, e.g. an accuracy of 250 gives
     * resultAccuracy MEDUIM.
     */
    private JSONObject requestReverseGeocodeLocation(Location location) {

        JSONObject locationData = requestReverseGeocodeLocation(location.getLatitude(), location.getLongitude());

        if (locationData != null) {
            try {
                locationData.put("accuracy", location.getAccuracy());
                locationData.put("resultAccuracy", getResultAccuracy(location.getAccuracy()));
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
            return locationData;
        }

        return null;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e) to satisfy the
        // compiler; the method never returns.
        throw (T) thrown;
    }
}

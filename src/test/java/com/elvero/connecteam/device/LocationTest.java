/*
 * Calls the location module as JS does. A Robolectric shadow replaces the platform geocoder so
 * reverse geocoding has a fixed answer. The permission test routes the module's request through a
 * real activity and answers it by calling onRequestPermissionsResult, as the system would after
 * the user chooses.
 */
package com.elvero.connecteam.device;

import static com.elvero.connecteam.device.DeviceJs.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;

import com.elvero.connecteam.app_v2.activities.AppLoaderActivity;
import com.elvero.connecteam.app_v2.modules.GeoLocationModule;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The platform geocoder, finding one address wherever it is asked. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setThoroughfare("Main St");
            address.setSubThoroughfare("12");
            address.setLocality("Springfield");
            address.setPostalCode("12345");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void jsGetsTheAddressOfACoordinateWithADotDecimalSeparatorInAnyLocale() {
        Locale before = Locale.getDefault();
        // German formats decimals with a comma, so this checks the module formats coordinates
        // independently of the default locale.
        Locale.setDefault(Locale.GERMAN);
        DeviceJs.JsPromise promise = new DeviceJs.JsPromise();
        try {
            GeoLocationModule location = module("GeoLocationModule");
            location.reverseGeocodeLocation(32.0853, 34.7818, promise);
        } finally {
            // Restored in finally even if the call throws; the promise is read afterwards, so the
            // module must settle it within the call.
            Locale.setDefault(before);
        }

        ReadableMap result = (ReadableMap) promise.value;
        // The address parts are joined with ", " in the order thoroughfare, number, locality,
        // postal code.
        assertEquals("Main St, 12, Springfield, 12345", result.getString("formatted_address"));
        // 32.0853 is written with seven decimals and a dot: "32.0853000".
        assertEquals("32.0853000", result.getString("latitude"));
        assertTrue(result.getBoolean("isAccurate"));
        assertEquals("Springfield", result.getMap("address").getString("locality"));
    }

    @Test
    public void withoutThePermissionJsIsDeniedAndAskingAnswersAsTheUserDoes() {
        // The permission request needs a live activity, which becomes the module's host.
        AppLoaderActivity activity = Robolectric.buildActivity(AppLoaderActivity.class).setup().get();
        GeoLocationModule location = module("GeoLocationModule", activity);

        DeviceJs.JsPromise current = new DeviceJs.JsPromise();
        location.getCurrentLocation("1", current);
        // Without the permission, getting the location rejects at once instead of asking.
        assertEquals("GPS_DENIED", current.errorCode);

        DeviceJs.JsPromise asked = new DeviceJs.JsPromise();
        location.requestPermission(asked);
        assertEquals(444, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Delivering the user's denial to the activity must settle the promise from the pending
        // request with the same code.
        activity.onRequestPermissionsResult(444, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("GPS_DENIED", asked.errorCode);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceJs.JsPromise granted = new DeviceJs.JsPromise();
        location.requestPermission(granted);
        // With the permission already held, the request resolves true.
        assertEquals(true, granted.value);
    }
}

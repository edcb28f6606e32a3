package com.elvero.connecteam.app_v2.logic.fences;

import android.location.Location;

import com.google.android.gms.location.Geofence;

import java.util.Map;
import java.util.Objects;

/**
 * A circular fence: an id, its centre and its radius in meters.
 */
public class GeoFenceEntry {
    private final String id;
    private final double latitude;
    private final double longitude;
    private final float radius;

    public GeoFenceEntry(String id, double latitude, double longitude, float radius) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    /**
     * A map with id, latitude, longitude and radius, as JS sends it; null when one is missing or
     * not a number.
     */
    public static GeoFenceEntry fromObject(Object o) {
        if (!(o instanceof Map)) {
            return null;
        }
        Map<?, ?> map = (Map<?, ?>) o;
        Object id = map.get("id");
        Double latitude = toDouble(map.get("latitude"));
        Double longitude = toDouble(map.get("longitude"));
        Double radius = toDouble(map.get("radius"));
        if (id == null || latitude == null || longitude == null || radius == null) {
            return null;
        }
        // JS numbers arrive as doubles, so an id of 7 reads "7", not "7.0".
        String idStr = id instanceof Number ? String.valueOf(((Number) id).longValue()) : id.toString();
        return new GeoFenceEntry(idStr, latitude, longitude, radius.floatValue());
    }

    /**
     * A number, or a string that holds one (the location module sends coordinates as strings).
     */
    public static Double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public float distanceTo(double lat, double lng) {
        float[] results = new float[1];
        Location.distanceBetween(lat, lng, latitude, longitude, results);
        return results[0];
    }

    /**
     * A point on the edge counts as inside.
     */
    public boolean contains(double lat, double lng) {
        return distanceTo(lat, lng) <= radius;
    }

    Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GeoFenceEntry)) {
            return false;
        }
        GeoFenceEntry other = (GeoFenceEntry) o;
        return id.equals(other.id) && latitude == other.latitude && longitude == other.longitude && radius == other.radius;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, latitude, longitude, radius);
    }
}

// Stand-in for React Native's Arguments: builds bridge maps and arrays and converts them to and
// from Java collections and Bundles.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts Java values, Bundles and collections into bridge maps and arrays through toBridge,
 * which recurses into nested containers, and turns bridge maps and arrays back into Bundles and
 * lists through toBundle and toList.
 */
public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /** Nested Maps and Bundles become maps; Lists and Java arrays become arrays. */
    public static WritableNativeMap makeNativeMap(Map<String, Object> map) {
        WritableNativeMap result = new WritableNativeMap();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                result.putValue(entry.getKey(), toBridge(entry.getValue()));
            }
        }
        return result;
    }

    public static WritableNativeMap makeNativeMap(Bundle bundle) {
        WritableNativeMap result = new WritableNativeMap();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                result.putValue(key, toBridge(bundle.get(key)));
            }
        }
        return result;
    }

    public static WritableNativeArray makeNativeArray(List<?> list) {
        WritableNativeArray result = new WritableNativeArray();
        if (list != null) {
            for (Object value : list) {
                result.pushValue(toBridge(value));
            }
        }
        return result;
    }

    public static WritableMap fromBundle(Bundle bundle) {
        return makeNativeMap(bundle);
    }

    public static WritableArray fromList(List<?> list) {
        return makeNativeArray(list);
    }

    /** Any Java array, of objects or of primitives. */
    public static WritableArray fromArray(Object array) {
        WritableNativeArray result = new WritableNativeArray();
        // Elements are read by reflection, so long, char and arbitrary object arrays are converted
        // too, whereas React Native's fromArray accepts only certain array types and throws for
        // the rest.
        for (int i = 0; i < Array.getLength(array); i++) {
            result.pushValue(toBridge(Array.get(array, i)));
        }
        return result;
    }

    /** Numbers become doubles (JS numbers), maps Bundles, arrays ArrayLists. */
    public static Bundle toBundle(ReadableMap map) {
        if (map == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        ReadableMapKeySetIterator keys = map.keySetIterator();
        while (keys.hasNextKey()) {
            String key = keys.nextKey();
            switch (map.getType(key)) {
                case Null:
                    bundle.putString(key, null);
                    break;
                case Boolean:
                    bundle.putBoolean(key, map.getBoolean(key));
                    break;
                case Number:
                    bundle.putDouble(key, map.getDouble(key));
                    break;
                case String:
                    bundle.putString(key, map.getString(key));
                    break;
                case Map:
                    bundle.putBundle(key, toBundle(map.getMap(key)));
                    break;
                case Array:
                    bundle.putSerializable(key, toList(map.getArray(key)));
                    break;
            }
        }
        return bundle;
    }

    /** Numbers become doubles, maps Bundles, arrays ArrayLists. */
    public static ArrayList<Object> toList(ReadableArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            switch (array.getType(i)) {
                case Null:
                    list.add(null);
                    break;
                case Boolean:
                    list.add(array.getBoolean(i));
                    break;
                case Number:
                    list.add(array.getDouble(i));
                    break;
                case String:
                    list.add(array.getString(i));
                    break;
                case Map:
                    list.add(toBundle(array.getMap(i)));
                    break;
                case Array:
                    list.add(toList(array.getArray(i)));
                    break;
            }
        }
        return list;
    }

    /** A Java value as the bridge holds it. */
    @SuppressWarnings("unchecked")
    static Object toBridge(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Number || value instanceof String
                || value instanceof ReadableMap || value instanceof ReadableArray) {
            return value;
        }
        if (value instanceof CharSequence || value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Bundle) {
            return makeNativeMap((Bundle) value);
        }
        if (value instanceof Map) {
            WritableNativeMap map = new WritableNativeMap();
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                map.putValue(String.valueOf(entry.getKey()), toBridge(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Iterable) {
            WritableNativeArray array = new WritableNativeArray();
            for (Object item : (Iterable<Object>) value) {
                array.pushValue(toBridge(item));
            }
            return array;
        }
        if (value.getClass().isArray()) {
            return fromArray(value);
        }
        throw new IllegalArgumentException("Could not convert " + value.getClass() + " to a bridge value");
    }

    /** A bridge value as plain Java: maps become HashMaps, arrays ArrayLists. */
    static Object toJava(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        }
        if (value instanceof Boolean) {
            return ReadableType.Boolean;
        }
        if (value instanceof Number) {
            return ReadableType.Number;
        }
        if (value instanceof String) {
            return ReadableType.String;
        }
        if (value instanceof ReadableMap) {
            return ReadableType.Map;
        }
        return ReadableType.Array;
    }
}

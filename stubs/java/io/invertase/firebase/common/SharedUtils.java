// Stand-in for the React Native Firebase plug-in's SharedUtils (not served by a Maven registry):
// only the member the app calls, which turns a Java map into a bridge map for JS.
package io.invertase.firebase.common;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;

public class SharedUtils {
    /** Nested maps and lists become bridge maps and arrays; a null map gives an empty one. */
    public static WritableMap mapToWritableMap(Map<String, Object> map) {
        return Arguments.makeNativeMap(map);
    }
}

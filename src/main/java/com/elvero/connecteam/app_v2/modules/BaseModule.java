package com.elvero.connecteam.app_v2.modules;

import android.content.Intent;
import android.content.IntentFilter;

import com.elvero.connecteam.app_v2.utils.Utils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the native modules that JS calls. A page ID that JS passes becomes the action of an
 * in-process broadcast; its data travels as a HashMap under "data", where the receivers read it.
 */
public abstract class BaseModule extends ReactContextBaseJavaModule {
    public static final String DATA_KEY = "data";

    public BaseModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * The "data" extra is always set, null for no data, so receivers can read it from the extras.
     */
    protected Intent getIntent(String pageID, ReadableMap data) {
        Intent intent = new Intent(pageID);
        intent.putExtra(DATA_KEY, Utils.toMap(data));
        return intent;
    }

    /**
     * A filter matching exactly the given page IDs.
     */
    protected static IntentFilter createIntentFilter(String... pageIDs) {
        IntentFilter filter = new IntentFilter();
        for (String pageID : pageIDs) {
            filter.addAction(pageID);
        }
        return filter;
    }

    /**
     * Each page ID exposed to JS under its own name, so JS passes back the same string as pageID.
     */
    protected static Map<String, Object> createConstants(String... pageIDs) {
        Map<String, Object> constants = new HashMap<>();
        for (String pageID : pageIDs) {
            constants.put(pageID, pageID);
        }
        return constants;
    }
}

package com.elvero.connecteam.app_v2.utils;

import android.content.Context;
import android.util.Log;

/**
 * A request that callers wrap so its error path can run it again: OnError calls Do once more, up
 * to MAX_RETRIES times per instance, then gives up.
 */
public abstract class RetryableMethod {
    static final int MAX_RETRIES = 3;
    private int mRetries = 0;

    public abstract void Do();

    public void OnError(Context context) {
        if (mRetries >= MAX_RETRIES) {
            Log.e("RetryableMethod", "giving up after " + mRetries + " retries");
            return;
        }
        mRetries++;
        Do();
    }
}

/*
 * Holds the process-wide Application in a static field. setApplication must run first, because
 * getApplication fails its assertion while the field is still null.
 */
package com.elvero.connecteam.app_v2.utils;

import android.app.Application;

import com.facebook.infer.annotation.Assertions;

public class ApplicationHolder {
    private static Application sApplication = null;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return Assertions.assertNotNull(sApplication);
    }
}

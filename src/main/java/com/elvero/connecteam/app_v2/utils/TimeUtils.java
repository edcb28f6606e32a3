/*
 * Records two startup moments in static fields, as milliseconds since the epoch. Each getter
 * returns 0 until its setter has run, and each later setter call overwrites the earlier time.
 */
package com.elvero.connecteam.app_v2.utils;

import java.util.Date;

public class TimeUtils {
    private static long appStartedAt = 0;
    private static long reactStartedLoadingAt = 0;

    public static void setAppStartedAt() {
        Date date = new Date();
        TimeUtils.appStartedAt = date.getTime();
    }

    public static void setReactStartedLoadingAt() {
        Date date = new Date();
        TimeUtils.reactStartedLoadingAt = date.getTime();
    }

    public static long getAppStartedAt() {
        return TimeUtils.appStartedAt;
    }

    public static long getReactStartedLoadingAt() {
        return TimeUtils.reactStartedLoadingAt;
    }
}

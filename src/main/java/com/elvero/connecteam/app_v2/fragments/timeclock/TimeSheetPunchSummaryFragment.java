/*
 * Launches the TimeSheetPunchSummary React Native module with the map from the data argument. Its
 * getPageData matches the inherited one.
 */
package com.elvero.connecteam.app_v2.fragments.timeclock;

import android.os.Bundle;

import java.util.HashMap;

public class TimeSheetPunchSummaryFragment extends TimeSheetDaySummaryFragment {

    @Override
    protected String getModuleName() {
        return "TimeSheetPunchSummary";
    }
    @Override
    public HashMap<String, Object> getPageData() {
        // Same contract as the parent: arguments must exist, and a missing key gives null.
        Bundle extras = getArguments();
        HashMap<String, Object> data = (HashMap<String, Object>) extras.getSerializable("data");
        return data;
    }
}

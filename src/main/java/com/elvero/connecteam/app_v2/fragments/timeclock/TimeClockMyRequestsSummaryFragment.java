/*
 * Toolbar fragment that hosts the TimeClockRequestSummary React Native module and hands it the map
 * stored under the data argument.
 */
package com.elvero.connecteam.app_v2.fragments.timeclock;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.fragments.ToolbarEnabledFragment;

import java.util.HashMap;

public class TimeClockMyRequestsSummaryFragment extends ToolbarEnabledFragment {

    public TimeClockMyRequestsSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    protected String getModuleName() {
        return "TimeClockRequestSummary";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        Bundle extras = getArguments();
        // Arguments must be set beforehand, because a null bundle throws NullPointerException. A
        // missing key yields null, and a non-HashMap value fails the cast.
        HashMap<String, Object> data = (HashMap<String, Object>) extras.getSerializable("data");
        return data;
    }
}

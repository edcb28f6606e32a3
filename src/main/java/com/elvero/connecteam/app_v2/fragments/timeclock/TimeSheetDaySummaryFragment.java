/*
 * Toolbar fragment that hosts the TimeSheetDaySummary React Native module and passes it the map
 * stored under the data argument. Its subclasses override the module name.
 */
package com.elvero.connecteam.app_v2.fragments.timeclock;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.fragments.ToolbarEnabledFragment;

import java.util.HashMap;

public class TimeSheetDaySummaryFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "TimeSheetDaySummary";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        Bundle extras = getArguments();
        // Arguments are required: a null bundle throws NullPointerException, and a missing data
        // key yields null page data.
        HashMap<String, Object> data = (HashMap<String, Object>) extras.getSerializable("data");
        return data;
    }

}

/*
 * Toolbar fragment that hosts the TimeSheet React Native module and passes it the map stored under
 * the data argument.
 */
package com.elvero.connecteam.app_v2.fragments.timeclock;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.fragments.ToolbarEnabledFragment;

import java.util.HashMap;

public class TimeSheetFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "TimeSheet";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        Bundle extras = getArguments();
        // Without arguments this throws NullPointerException. A missing data key returns null.
        HashMap<String, Object> data = (HashMap<String, Object>) extras.getSerializable("data");
        return data;
    }

}

/*
 * Reuses the day-summary fragment's handling of the data argument but launches the
 * TimeSheetAbsenceSummary React Native module.
 */
package com.elvero.connecteam.app_v2.fragments.timeclock;

public class TimeSheetAbsenceSummaryFragment extends TimeSheetDaySummaryFragment {

    @Override
    protected String getModuleName() {
        return "TimeSheetAbsenceSummary";
    }
}

/*
 * Screen for a single user in admin mode. Its page data is the map stored under "data" by
 * updateArguments. The toolbar title is formatted from that map's "user" entry. The enabled right
 * button sends a React event instead of acting natively.
 */
package com.elvero.connecteam.app_v2.fragments.admin;

import android.os.Bundle;
import android.view.View;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.fragments.ToolbarEnabledFragment;
import com.elvero.connecteam.app_v2.logic.ReactManager;

import java.util.HashMap;

public class AdminUsersInstanceFragment extends ToolbarEnabledFragment {
    @Override
    public HashMap<String, Object> getPageData() {
        // This is an unchecked cast. The fragment must be created through newInstance or
        // updateArguments, otherwise getArguments() is null and this throws.
        return (HashMap<String, Object>) getArguments().getSerializable("data");
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button only forwards the event name with an empty payload through
                // ReactManager.
                ReactManager.getInstance().sendEvent("onMoreOptionButtonPressed", "");
            }
        };
    }

    @Override
    public String getToolbarTitle() {
        // getString needs an attached fragment, so a detached one returns null instead of a title.
        if (!isAdded()) return null;

        HashMap<String, Object> data = getPageData();
        // For example, {"user": {"firstname": "X"}} passes "X" and "" to the format string. A key
        // that is present but holds null passes null through, because only key presence is
        // checked.
        HashMap<String, Object> user = data.containsKey("user") ? (HashMap<String, Object>) data.get("user") : null;

        if (user != null) {
            return String.format(getString(R.string.user_instance_title),
                    user.containsKey("firstname") ? user.get("firstname") : "",
                    user.containsKey("lastname") ? user.get("lastname") : "");
        }

        // When there is no user entry, the title is empty rather than null.
        return "";
    }

    public static AdminUsersInstanceFragment newInstance(HashMap<String, Object> data) {
        AdminUsersInstanceFragment fragment = new AdminUsersInstanceFragment();

        fragment.updateArguments(data);
        return fragment;
    }

    /**
     * This replaces the whole arguments bundle, so any earlier keys are dropped. setArguments
     * throws IllegalStateException once the fragment's state has been saved.
     */
    public void updateArguments(HashMap<String, Object> data) {
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        setArguments(args);
    }

    @Override
    protected String getModuleName() {
        return "AdminUsersInstanceView";
    }

    @Override
    public int getToolbarTitleStringId() {
        return R.string.admin_user_instance;
    }

    @Override
    public int getRightActionBtnResource() {
        return R.drawable.ic_more_horiz_black_24dp;
    }

    @Override
    public boolean isRightMenuBtnEnabled() {
        return true;
    }
}

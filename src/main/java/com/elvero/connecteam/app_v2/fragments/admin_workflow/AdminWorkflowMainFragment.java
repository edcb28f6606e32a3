/*
 * Admin workflow main screen hosting a React module. The map passed to newInstance is stored under
 * "data" in the arguments and served as the page data.
 */
package com.elvero.connecteam.app_v2.fragments.admin_workflow;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.fragments.ReactBaseFragment;

import java.util.HashMap;

public class AdminWorkflowMainFragment extends ReactBaseFragment {

    @Override
    public HashMap<String, Object> getPageData() {
        // This depends on newInstance having set the arguments. Each value in the map must be
        // serializable for the fragment's state to be saved.
        return (HashMap<String, Object>) getArguments().getSerializable("data");
    }

    public static AdminWorkflowMainFragment newInstance(HashMap<String, Object> data) {
        AdminWorkflowMainFragment fragment = new AdminWorkflowMainFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getModuleName() {
        return "AdminWorkflowMainView";
    }
}

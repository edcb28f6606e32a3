/*
 * Abstract base that gives React screens toolbar defaults. It replaces the current fragment and
 * has no title text, no title resource, no right menu button, no action icon and no click
 * listener.
 */
package com.elvero.connecteam.app_v2.fragments;

import android.view.View;

public abstract class ToolbarEnabledFragment extends ReactBaseFragment {

    public boolean shouldReplaceFragment() {
        return true;
    }

    /**
     * Toolbar title resource used when getToolbarTitle gives no text; 0 for none.
     */
    public int getToolbarTitleStringId() {
        return 0;
    }

    public String getToolbarTitle() {
        return null;
    }

    public boolean isRightMenuBtnEnabled() {
        return false;
    }

    public int getRightActionBtnResource() {
        return 0;
    }

    public View.OnClickListener getOnClickListener() {
        return null;
    }
}

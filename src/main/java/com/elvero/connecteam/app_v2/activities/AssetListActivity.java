/*
 * Shows the asset flow screen: its fragment is built from the activity's data and passed to
 * refresh before being returned as the module fragment.
 */
package com.elvero.connecteam.app_v2.activities;

import androidx.fragment.app.Fragment;

import com.elvero.connecteam.app_v2.fragments.AssetFlowFragment;

public class AssetListActivity extends ReactNativeNavigationWithDeepLinkActivity {

    @Override
    public Fragment getModuleFragment() {
        AssetFlowFragment assetFlowFragment = AssetFlowFragment.newInstance(getData());
        refresh(assetFlowFragment);
        return assetFlowFragment;
    }
}

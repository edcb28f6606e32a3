/*
 * Gives lesson screens a toolbar in the theme colour that serves as the support action bar. Both
 * setContentView overloads install the layout and then run setupActionBar, which needs
 * R.id.toolbar in that layout. setContentViewNoActionBar skips that setup and hides any toolbar.
 * Subclasses read mToolbar, mTitleView and mFooter directly.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.connecteam.app_v2.utils.LocaleUtils;
import com.elvero.connecteam.app_v2.views.custom.MobiTextView;

public abstract class MobiLessonBaseActivity extends ReactBaseActivity {
    protected MobiTextView mTitleView;
    protected RelativeLayout mFooter;

    protected Toolbar mToolbar;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupActionBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupActionBar();
    }


    /**
     * Bypasses setupActionBar, so mToolbar stays as it was and no navigation icon, padding or
     * theme colour is applied.
     */
    public void setContentViewNoActionBar(View view) {
        super.setContentView(view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }
    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Top padding equal to the status bar height lets the toolbar background extend under the
     * status bar. The built-in title is hidden because mTitleView shows the title instead, and the
     * home button shows the back arrow as up.
     */
    protected void setupActionBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.back_arrow);

        mToolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        ThemeDataSourceManager themeDataSourceManager = ThemeDataSourceManager.getInstance(this);
        mToolbar.setBackgroundColor(themeDataSourceManager.primaryColor(this));

        mTitleView = findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setElevation(0);
        }

    }
    /**
     * Looks up the title view lazily so it also works before setupActionBar, and applies the
     * locale's bold font each time text is set.
     */
    protected void setActionbarTitle(String pstrTitle) {
        if (mTitleView == null)
            mTitleView = findViewById(R.id.toolbar_title);

        if (mTitleView != null) {
            mTitleView.setText(pstrTitle);
            mTitleView.setCustomFont(getApplicationContext(), LocaleUtils.getBoldFontFamilyAccordingToLocal(this));
        }
    }


    /**
     * Reads the platform's status_bar_height dimension by name; returns 0 when that resource does
     * not exist.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * Linear scan of the system's declared features matching by exact name; entries with a null
     * name are skipped.
     */
    public static final boolean isFeatureAvailable(Context context,String feature) {
        PackageManager pm = context.getPackageManager();
        FeatureInfo[] infos = pm.getSystemAvailableFeatures();
        for (FeatureInfo info : infos) {
            if(info.name != null && info.name.equals(feature)) return true;
        }
        return false;
    }
}

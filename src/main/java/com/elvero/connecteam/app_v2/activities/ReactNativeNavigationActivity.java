package com.elvero.connecteam.app_v2.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.fragments.ReactBaseFragment;
import com.elvero.connecteam.app_v2.fragments.ToolbarEnabledFragment;

import java.util.HashMap;

/**
 * A screen that hosts one React fragment (getModuleFragment) built from the intent's "data", and
 * stacks the pages its broadcasts open on top of it.
 */
public abstract class ReactNativeNavigationActivity extends ReactBaseActivity {
    protected HashMap<String, Object> mData;

    public abstract Fragment getModuleFragment();

    protected boolean isToolbarVisible() {
        return true;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getData() {
        if (mData == null) {
            mData = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
        }
        return mData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_react_base);
        findViewById(R.id.toolbar).setVisibility(isToolbarVisible() ? View.VISIBLE : View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, getModuleFragment())
                .commitNow();
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateToolbar);
        updateToolbar();
    }

    /**
     * Shows the title and the right menu button of the page in front, as that page describes them.
     */
    private void updateToolbar() {
        Fragment fragment = getCurrentActiveFragment();
        if (!isToolbarVisible() || !(fragment instanceof ToolbarEnabledFragment)) {
            return;
        }
        ToolbarEnabledFragment page = (ToolbarEnabledFragment) fragment;
        Toolbar toolbar = findViewById(R.id.toolbar);
        String title = page.getToolbarTitle();
        if (TextUtils.isEmpty(title) && page.getToolbarTitleStringId() != 0) {
            title = getString(page.getToolbarTitleStringId());
        }
        toolbar.setTitle(title);
        toolbar.getMenu().clear();
        if (page.isRightMenuBtnEnabled()) {
            MenuItem item = toolbar.getMenu().add("");
            item.setIcon(page.getRightActionBtnResource());
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(menuItem -> {
                page.getOnClickListener().onClick(toolbar);
                return true;
            });
        }
    }

    /**
     * Sends a shown React fragment its current launch options again, and refreshes it.
     */
    protected void refresh(Fragment fragment) {
        if (fragment instanceof ReactBaseFragment && fragment.isAdded()) {
            ((ReactBaseFragment) fragment).onNewIntent();
            ((ReactBaseFragment) fragment).refresh();
        }
    }

    /**
     * Shows the fragment on top of the current one; back returns to it.
     */
    protected void addFragment(Fragment fragment) {
        addFragment(fragment, null);
    }

    protected void addFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Replaces the current page with the fragment; back brings the page back.
     */
    protected void pushFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    protected int getCurrentStackFragmentCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    protected Fragment getCurrentActiveFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentById(R.id.main_container);
    }
}

/*
 * React Native "VideoPlayerView" screen with a toolbar. getPageData casts the attached context, so
 * the fragment must be hosted by a ReactNativeNavigationActivity when its launch options are
 * built.
 */
package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;

import com.elvero.connecteam.app_v2.activities.ReactNativeNavigationActivity;

import java.util.HashMap;

public class VideoPlayerFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "VideoPlayerView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return ((ReactNativeNavigationActivity)getContext()).getData();
    }

    public static VideoPlayerFragment newInstance() {
        VideoPlayerFragment f = new VideoPlayerFragment();
        Bundle args = new Bundle();

        f.setArguments(args);
        return f;
    }
}

/*
 * Builds the splash view in code, with no layout: a single ImageView that centres the theme's
 * logo, scaled down to fit when it is larger than the view and never enlarged.
 */
package com.elvero.connecteam.app_v2.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;

/**
 * The splash shown while SplashActivity waits to show login: the theme's logo, if it has one.
 */
public class SplashFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView logoView = new ImageView(getContext());
        logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Bitmap logo = ThemeDataSourceManager.getInstance(getContext()).themeLogo(getContext());
        // With no logo the view is left empty, without any placeholder image.
        if (logo != null) {
            logoView.setImageBitmap(logo);
        }
        return logoView;
    }
}

/*
 * Same lesson host, but its view is set without action bar setup and any toolbar is hidden.
 */
package com.elvero.connecteam.app_v2.activities;

import android.os.Bundle;

public class FullScreenContentActivity extends ContentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupActivityView(){
        setContentViewNoActionBar(content.getView(this));
    }
}

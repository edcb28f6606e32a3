/*
 * Contract for a serializable content unit shown by a host: initiate gives it a context and an
 * IContentCallBack, and getView supplies its View. The host forwards lifecycle events, the OS back
 * button, activity results, permission results and location or camera events to it. It also tells
 * the host whether to allow rotation and whether to show the action bar.
 */
package com.elvero.connecteam.app_v2.info.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import java.io.Serializable;

public interface IContent extends Serializable {
    public void initiate(Context context, IContentCallBack callBack);

    public View getView(Context context);

    public void onResume();

    public void onPause();

    public void onStart();

    public void onStop();

    public void onDestroy();

    public boolean shouldAllowRotation();

    public void onOSBackBtnPressed();

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public boolean displayActionbar();

    void onGetLocation();

    void onGetCamera();

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}

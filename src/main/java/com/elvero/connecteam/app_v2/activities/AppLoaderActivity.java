/*
 * Shows a splash logo while the shared React Native instance loads, then hands off to
 * AppRootActivity. onCreate registers a local broadcast receiver, then starts or recreates the
 * React context with a listener on the shared instance manager. It also sets the splash image from
 * the theme logo or, when there is none, from a background download of a default image. When the
 * receiver gets the finish-index-load action, onReactLoadFinish sets mReactLoaded and, unless the
 * activity is finishing or destroyed, starts AppRootActivity and finishes. onDestroy undoes both
 * registrations made in onCreate.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.logic.ReactManager;
import com.elvero.connecteam.app_v2.modules.IndexLoadModule;
import com.elvero.connecteam.app_v2.utils.TimeUtils;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class AppLoaderActivity extends ReactBaseActivity {
    private BroadcastReceiver mNavigationBroadcastReceiver;
    private final String defaultImageUrl ="https://cdn.example/shared/logo/app-logo400x400.jpg";
    /**
     * Set by onReactLoadFinish and read by launchReactContextIfFinishingBooting, so a finish
     * signal that has already been recorded still leads to the hand-off.
     */
    private boolean mReactLoaded = false;
    // Added to the shared instance manager in onCreate and removed from it in onDestroy.
    private ReactInstanceManager.ReactInstanceEventListener mReactFinishLoadListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_loader);
        // Registered before the load is started below, so a finish broadcast sent once loading
        // completes already has a receiver.
        registerNavigationBroadCastReceiver();
        initReactPrerequisites();
        initializeReactNativeBundle();
        setSplashImage();
        launchReactContextIfFinishingBooting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both removals mirror the additions in onCreate. Without them, the local broadcast
        // manager and the shared instance manager would keep this destroyed activity reachable.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNavigationBroadcastReceiver);
        ReactManager.getInstance().getReactInstanceManager(this.getApplication()).removeReactInstanceEventListener(mReactFinishLoadListener);
    }

    /**
     * check if we got the finish index load message before onCreate.
     * In that case, we need to launch startup activity
     */
    protected void launchReactContextIfFinishingBooting() {
        if (mReactLoaded) {
            launchAppRootActivity();
        }
    }

    /**
     * Launch AppRootActivity and close this activity
     */
    void launchAppRootActivity() {
        Intent appRootIntent = new Intent(this, AppRootActivity.class);
        startActivity(appRootIntent);
        finish();
    }

    /**
     * Starts creating the React context in the background, or recreates it if creation already started.
     */
    void initializeReactNativeBundle() {
        ReactManager reactManager = ReactManager.getInstance();
        ReactInstanceManager instanceManager = reactManager.getReactInstanceManager(this.getApplication());
        mReactFinishLoadListener = onReactFinishLoad();
        // The first loader creates the context. A later one, finding creation already started,
        // forces a rebuild instead. The loading start time is recorded only on first creation.
        if (!instanceManager.hasStartedCreatingInitialContext()) {
            TimeUtils.setReactStartedLoadingAt();
            // The listener is added before creation begins, so the initialization event cannot be
            // missed.
            instanceManager.addReactInstanceEventListener(mReactFinishLoadListener);
            instanceManager.createReactContextInBackground();
        } else {
            // Each loader adds its own listener, which its onDestroy removes.
            instanceManager.addReactInstanceEventListener(mReactFinishLoadListener);
            instanceManager.recreateReactContextInBackground();
        }
    }

    void initReactPrerequisites() {
    }

    /**
     * Listener for when background load of react native is completed (not necessarily when activity is shown to the user)
     */
    ReactInstanceManager.ReactInstanceEventListener onReactFinishLoad() {
        return new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext reactContext) {
            }
        };
    }

    void setSplashImage(){
        ImageView imgView = findViewById(R.id.imageView1);
        // Uses the theme logo when one exists. Otherwise the image view keeps its laid-out content
        // until the default image download finishes.
        Bitmap themeLogoBitmap = ThemeDataSourceManager.getInstance(this).themeLogo(this);
        if (themeLogoBitmap != null)
            imgView.setImageBitmap(themeLogoBitmap);
        else
            new DownloadImageTask(imgView,defaultImageUrl).execute();


    }
    /**
     * Downloads and decodes one image off the main thread, then sets it on the view. The view is
     * held weakly so a pending task does not keep a closed activity's views alive; if the view is
     * gone by then, the result is dropped.
     */
    private static class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {
        WeakReference<ImageView> bmImage;
        String url;

        public DownloadImageTask(ImageView bmImage, String url) {
            this.bmImage = new WeakReference<ImageView>(bmImage);
            this.url = url;
        }

        protected Bitmap doInBackground(Void... urls) {
            // Any failure in opening, reading or decoding is logged and leaves this null, and
            // onPostExecute still sets it on the view.
            Bitmap bitmap = null;
            try (InputStream in = new URL(this.url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("AppLoaderActivity", "DownloadImageTask", e);
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            ImageView imageView = bmImage.get();
            if (imageView != null)
                imageView.setImageBitmap(result);
        }
    }

    /**
     * Called when we finish loading react native
     */
    void onReactLoadFinish() {
        mReactLoaded = true;
        // Once launchAppRootActivity has called finish, isFinishing is true, so a repeated
        // broadcast only records the flag and does not start AppRootActivity a second time.
        if (!isFinishing() && !isDestroyed())
            launchAppRootActivity();
    }

    public void registerNavigationBroadCastReceiver() {
        mNavigationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only the finish-index-load action is acted on; any other action the filter
                // admits is ignored.
                switch (action) {
                    case "ON_FINISH_INDEX_LOAD":
                        onReactLoadFinish();
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mNavigationBroadcastReceiver, IndexLoadModule.getBroadcastIntentFilter());
    }
}

/*
 * Hosts a content page whose JavaScript drives the app through PageBridge. PageBridge posts each
 * call to the main thread before it reaches the callback. Location and file requests are parked in
 * fields: the Chrome client stores the pending WebView callback and asks mCallBack for location or
 * camera. The host then calls onGetLocation or onGetCamera, and later forwards
 * onRequestPermissionsResult or onActivityResult, which answer the parked callback and clear it.
 * initiate installs the clients and the bridge and sets mCallBack; onOSBackBtnPressed also uses
 * mCallBack, so initiate must run first.
 */
package com.elvero.connecteam.app_v2.views.custom.SmartContentWebView;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.elvero.connecteam.app_v2.fragments.AuthRequestDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web view of a content page. The page calls the app through the JavaScript object "Android"
 * (onDone, safeBack, handleBackPressed and the reminder calls). Its location and file requests go
 * to the callback, and the host answers through onGetLocation/onGetCamera. A redirect-link page
 * opens the links it goes to in the app that handles them.
 */
public class SmartContentWebView extends WebView {

    /**
     * These request codes tie permission and activity results back to this view. The host has to
     * forward results that carry them.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 7101;
    private static final int FILE_CHOOSER_REQUEST = 7102;

    private ISmartContentWebViewCallBack mCallBack;
    /**
     * Set by the geolocation prompt and kept until onGetLocation or the permission result answers
     * it. A null callback means no request is pending.
     */
    private String mGeolocationOrigin;
    private GeolocationPermissions.Callback mGeolocationCallback;
    /**
     * mFilePathCallback waits for the picker result. mFileChooserIntent waits for onGetCamera to
     * launch it and is cleared once launched.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private Intent mFileChooserIntent;

    public SmartContentWebView(Context context) {
        super(context);
    }

    public SmartContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initiate(ISmartContentWebViewCallBack callBack) {
        mCallBack = callBack;

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The page is loaded from the file it was saved to.
        settings.setAllowFileAccess(true);
        settings.setGeolocationEnabled(true);
        // Each PageBridge method marked @JavascriptInterface becomes callable from the page as
        // Android.methodName(...).
        addJavascriptInterface(new PageBridge(), "Android");

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // On a redirect-link page, every non-file URL goes to the system through
                // ACTION_VIEW and is not loaded here. file: URLs stay in the view because the page
                // itself is a file. Returning false lets the web view load the URL normally.
                if (mCallBack.isRedirectUrlType() && !url.startsWith("file:")) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
                // The dialog's login or cancel answers the pending auth request. The cast requires
                // this view to sit inside a FragmentActivity.
                AuthRequestDialogFragment.newInstance(new AuthRequestDialogFragment.Callback() {
                    @Override
                    public void login(String username, String password) {
                        handler.proceed(username, password);
                    }

                    @Override
                    public void cancel() {
                        handler.cancel();
                    }
                }).show(((FragmentActivity) getContext()).getSupportFragmentManager(), "authRequest");
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Only the latest prompt is kept; a second prompt before an answer replaces the
                // stored origin and callback.
                mGeolocationOrigin = origin;
                mGeolocationCallback = callback;
                mCallBack.getLocation();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells WebView the app will answer filePathCallback.
                // onActivityResult is where it gets its value.
                mFilePathCallback = filePathCallback;
                mFileChooserIntent = fileChooserParams.createIntent();
                mCallBack.getCamera();
                return true;
            }
        });
    }

    /**
     * Answers the page's pending location request, asking for the permission first if needed.
     */
    public void onGetLocation() {
        // Nothing to do when no prompt is pending or it has already been answered.
        if (mGeolocationCallback == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            answerGeolocation(true);
        } else {
            // The result arrives in the activity's onRequestPermissionsResult, which must pass it
            // on to this view's method of the same name.
            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_REQUEST && mGeolocationCallback != null) {
            // An empty grantResults, as happens when the request is interrupted, counts as a
            // denial.
            answerGeolocation(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void answerGeolocation(boolean allow) {
        // retain is false, so the grant covers only this request and the page asks again next
        // time. Clearing the callback prevents a second answer.
        mGeolocationCallback.invoke(mGeolocationOrigin, allow, false);
        mGeolocationCallback = null;
    }

    /**
     * Opens the picker for the page's pending file request; the result comes to onActivityResult.
     */
    public void onGetCamera() {
        // The picker is launched once. Clearing the intent makes a repeated onGetCamera do nothing
        // until the page asks again.
        if (mFileChooserIntent != null) {
            ((Activity) getContext()).startActivityForResult(mFileChooserIntent, FILE_CHOOSER_REQUEST);
            mFileChooserIntent = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && mFilePathCallback != null) {
            // parseResult gives null for a cancelled pick, which tells the page no file was
            // chosen. Clearing the callback keeps it from being answered twice.
            mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            mFilePathCallback = null;
        }
    }

    /**
     * Back goes back in the page's history first; at its start the content decides.
     */
    public void onOSBackBtnPressed() {
        if (canGoBack()) {
            goBack();
        } else {
            mCallBack.handleBackPressed();
        }
    }

    public void onDestroy() {
        // A destroyed WebView cannot be used again, so call this only once the host is finished
        // with the view.
        destroy();
    }

    /**
     * Called by the page on a background thread; each call is handed to the main thread.
     */
    private class PageBridge {
        @JavascriptInterface
        public void onDone() {
            post(() -> mCallBack.onDone());
        }

        @JavascriptInterface
        public void safeBack() {
            post(() -> mCallBack.safeBack());
        }

        @JavascriptInterface
        public void handleBackPressed() {
            post(() -> mCallBack.handleBackPressed());
        }

        @JavascriptInterface
        public void createSingleReminder(String reminderJson) {
            try {
                // The string is parsed on the bridge thread. Malformed JSON is logged and dropped
                // without reaching the callback; only a valid JSONObject is posted.
                final JSONObject reminder = new JSONObject(reminderJson);
                post(() -> mCallBack.createSingleReminder(reminder));
            } catch (JSONException e) {
                Log.e("SmartContentWebView", "createSingleReminder: bad reminder " + reminderJson);
            }
        }

        @JavascriptInterface
        public void removeSingleReminder(int type, String key) {
            post(() -> mCallBack.removeSingleReminder(type, key));
        }

        @JavascriptInterface
        public void delayTodayReminderByDay(int days, String key) {
            post(() -> mCallBack.delayTodayReminderByDay(days, key));
        }
    }
}

/*
 * Shows an identification screen for an incoming call, over the lock screen and turning the screen
 * on. onCreate reads caller and company details from intent extras, fills in the name and title,
 * loads the avatar and company logo with Picasso, and reports an identification event. The avatar
 * falls back to initials when its URL is empty or loading fails. A local receiver finishes the
 * activity when a broadcast arrives whose action is the telephony idle or off-hook state string,
 * and onDestroy unregisters it.
 */
package com.elvero.connecteam.app_v2.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.logic.chat_notifications.loaders.RoundingBitmapUtility;
import com.elvero.connecteam.app_v2.networking.MobiLessonRequestManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class CallerInfoActivity extends Activity {

    private final String TAG = "CallerInfoActivity";

    /**
     * Used by the broadcast receiver to post finish onto the main looper.
     */
    Handler handlerMainThread;
    String phoneNum;
    String callerName;
    String title;
    String avatarUrl;
    String companyLogoUrl;
    String companyName;
    LocalBCListener localBCListener;
    TextView callerNameView;
    TextView companyNameTextView;
    ImageView companyLogoImageView;
    TextView callerTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        this.setContentView(R.layout.caller_info_activity_layout);
        handlerMainThread = new Handler(getMainLooper());

        phoneNum = getIntent().getStringExtra("number");
        callerName = getIntent().getStringExtra("name");
        title = getIntent().getStringExtra("title");
        avatarUrl = getIntent().getStringExtra("avatarUrl");

        // A missing title leaves the view as laid out, while an empty one hides it.
        if (title != null) {
            callerTitleView = findViewById(R.id.callerTitleView);
            if (TextUtils.isEmpty(title)) {
                callerTitleView.setVisibility(View.GONE);
            } else {
                callerTitleView.setVisibility(View.VISIBLE);
                callerTitleView.setText(title);
            }
        }

        callerNameView = findViewById(R.id.callerNameView);
        callerNameView.setText(callerName);

        handleUserAvatar(callerName, avatarUrl);
        handleCompanyInformation();

        // Sent on every creation of this screen.
        MobiLessonRequestManager.performReportEventRequest(this, "actionHit", "", "",
                "caller-identification:caller-identified", "");

        // setShowWhenLocked exists only from this API level; on older ones the window flag above
        // is what applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            this.setShowWhenLocked(true);
        }

        // The telephony state strings serve as action names here, so a sender must broadcast with
        // exactly these values as the action.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(TelephonyManager.EXTRA_STATE_IDLE);
        localIntentFilter.addAction(TelephonyManager.EXTRA_STATE_OFFHOOK);
        localBCListener = new LocalBCListener();
        LocalBroadcastManager.getInstance(this).registerReceiver(localBCListener, localIntentFilter);
    }

    @Override
    protected void onDestroy() {
        // Registration is the last step of onCreate, so the listener may be null if creation did
        // not get that far.
        if (null != localBCListener) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localBCListener);
        }
        super.onDestroy();
    }

    private class LocalBCListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts once the activity is already closing.
            if (CallerInfoActivity.this.isFinishing()) return;

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;

            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(action) ||
                    TelephonyManager.EXTRA_STATE_IDLE.equals(action)) {

                // finish is posted to the main-thread handler, so it runs after this onReceive
                // returns.
                handlerMainThread.post(() -> CallerInfoActivity.this.finish());
            }
        }
    }

    private void handleCompanyInformation() {
        companyName = getIntent().getStringExtra("companyName");
        companyNameTextView = findViewById(R.id.companyNameText);
        companyNameTextView.setText(companyName);
        companyLogoUrl = getIntent().getStringExtra("companyLogoUrl");
        companyLogoImageView = findViewById(R.id.companyIconView);
        // With no logo URL the logo view keeps its laid-out visibility; it is made visible only
        // after a successful load.
        if (TextUtils.isEmpty(companyLogoUrl)) {
            return;
        }
        try {
            Picasso.get()
                    .load(companyLogoUrl)
                    .into(companyLogoImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            companyLogoImageView.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e("CallerInformation", "Picasso load image URL", e);
                        }
                    });
        } catch (Exception ex) {
            Log.e("CallerInformation", "Picasso init loading image URL", ex);

        }

    }

    private void handleUserAvatar(String name, String avatarUrl) {
        // Initials replace the image when there is no URL, when Picasso reports an error, or when
        // starting the load throws.
        if (TextUtils.isEmpty(avatarUrl)) {
            setUserInitialsView(name);
        } else {
            ImageView imageView = findViewById(R.id.avatarImageView);
            Transformation transformation = new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    Bitmap roundedBitmap = new RoundingBitmapUtility(CallerInfoActivity.this, source).buildRoundedBitmap();
                    // Picasso requires the source to be recycled when a different bitmap is
                    // returned; when rounding gives null, the source itself is returned.
                    if (null != roundedBitmap) {
                        source.recycle();
                        return roundedBitmap;
                    }
                    return source;
                }

                @Override
                public String key() {
                    // Picasso uses this key to cache the transformed bitmap separately from the
                    // unrounded one.
                    return "company-circle";
                }
            };
            try {
                Picasso.get()
                        .load(avatarUrl)
                        .transform(transformation)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                imageView.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onError(Exception e) {
                                Log.e("CallerInformation", "Picasso loading avatar URL", e);
                                setUserInitialsView(name);
                            }
                        });
            } catch (Exception ex) {
                Log.e("CallerInformation", "Picasso init loading avatar URL", ex);
                setUserInitialsView(name);
            }

        }
    }

    private void setUserInitialsView(String callerName) {
        TextView initialsTextView = findViewById(R.id.initialsTextView);
        String initials = calculateInitials(callerName);
        initialsTextView.setText(initials);
        initialsTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the first letters of the first and last whitespace-separated words and upper-cases
     * them. For "  mary ann smith " the words are mary, ann and smith, giving "MS". A single word
     * "alice" gives "A", and null or blank input gives an empty string.
     */
    private String calculateInitials(String fullName) {
        if (fullName == null || fullName.trim().isEmpty()) {
            return "";
        }

        String[] names = fullName.trim().split("\\s+");
        StringBuilder initials = new StringBuilder();

        if (names.length > 0) {
            initials.append(names[0].charAt(0));
            if (names.length > 1) {
                initials.append(names[names.length - 1].charAt(0));
            }
        }

        return initials.toString().toUpperCase();
    }
}

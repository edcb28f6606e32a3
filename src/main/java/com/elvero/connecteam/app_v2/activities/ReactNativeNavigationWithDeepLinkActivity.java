/*
 * Routes navigation broadcasts to screens while this activity is in the foreground. On resume a
 * local broadcast receiver is registered with TransitionModule's intent filter, and on pause it is
 * unregistered, so only the resumed activity reacts. Each broadcast carries an action string and a
 * "data" HashMap extra. The action selects either a fragment pushed inside this activity or a new
 * activity started with the map attached. Content pages instead store the map as the selected
 * learning-path data and attach a lesson object built from the map's id, name and type. The
 * pending deep-link flag in AppData is cleared after every broadcast that gets past the early
 * checks.
 */
package com.elvero.connecteam.app_v2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app.MainApplication;
import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.fragments.AssetFlowFragment;
import com.elvero.connecteam.app_v2.modules.TransitionModule;
import com.elvero.connecteam.app_v2.info.common.AvailablityState;
import com.elvero.connecteam.app_v2.info.common.DataObjects.AppData;
import com.elvero.connecteam.app_v2.info.common.DataObjects.Dataunit;
import com.elvero.connecteam.app_v2.info.Info;

import java.util.HashMap;

public abstract class ReactNativeNavigationWithDeepLinkActivity extends ReactNativeNavigationActivity {

    /**
     * Holds the receiver created on the latest resume; onPause unregisters exactly this instance,
     * so the field must always point at the one that is currently registered.
     */
    private BroadcastReceiver mNavigationBroadcastReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the receiver active only between
        // resume and pause.
        registerBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A new receiver is built on every resume, so removing it here prevents registrations from
        // piling up across pause and resume cycles.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNavigationBroadcastReceiver);
    }

    private void registerBroadcastReceiver() {
        registerNavigationBroadCastReceiver();
    }

    /**
     * Each call replaces the field with a new receiver and registers it, so calls must stay paired
     * with the unregister in onPause.
     */
    public void registerNavigationBroadCastReceiver() {

        mNavigationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Broadcasts that arrive while the activity is closing are ignored, so no screen
                // is opened from an activity that is going away.
                if (isFinishing()) {
                    return;
                }

                // The same raw map is handed unchanged to whichever destination the action
                // selects.
                HashMap data = (HashMap) intent.getExtras().get("data");
                String action = intent.getAction();
                AssetFlowFragment assetFlowFragment;
                Intent activityIntent;

                // A null or empty action returns here, before the deep-link flag is cleared.
                if(TextUtils.isEmpty(action)) {
                    return;
                }

                Log.d("RNNDeepLinksActivity", "action=" + action);

                // An action that matches no case opens nothing but still reaches the deep-link
                // reset below.
                switch (action) {
                    case "SECTIONS_PAGE":
                    case "COURSES_PAGE":
                    // All three actions share one path: an AssetFlowFragment is built from the map
                    // and its "name" entry and pushed onto this activity instead of opening a new
                    // activity.
                    case "SECTION_CONTENTS_PAGE": {
                        assetFlowFragment = AssetFlowFragment.newInstance(data, (String) data.get("name"));
                        pushFragment(assetFlowFragment);
                        refresh(assetFlowFragment);
                        break;
                    }

                    case "CHAT_NAVIGATION_PAGE": {

                        // Most of the remaining cases follow this pattern: an explicit intent to
                        // the target activity with the whole map under the "data" extra.
                        activityIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, ChatActivity.class);
                        activityIntent.putExtra("data", data);
                        startActivity(activityIntent);

                        break;
                    }

                    case "CONTENT_PAGE": {

                        // Content pages do not attach the map directly; startContentActivity turns
                        // it into a lesson extra and records it as the selected data.
                        activityIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, ContentActivity.class);
                        startContentActivity(activityIntent, data);

                        break;
                    }

                    case "FULL_SCREEN_CONTENT_PAGE": {

                        // Same path as CONTENT_PAGE, differing only in the target activity.
                        activityIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, FullScreenContentActivity.class);
                        startContentActivity(activityIntent, data);

                        break;
                    }

                    case "DIRECTORY_PAGE": {

                        activityIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, DirectoryActivity.class);
                        activityIntent.putExtra("data", data);
                        startActivity(activityIntent);

                        break;
                    }

                    case "SHIFT_SCHEDULE_PAGE": {

                        activityIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, ShiftScheduleActivity.class);
                        activityIntent.putExtra("data", data);
                        startActivity(activityIntent);

                        break;
                    }

                    case "TIME_CLOCK_PAGE": {

                        activityIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, TimeClockActivity.class);
                        activityIntent.putExtra("data", data);
                        startActivity(activityIntent);

                        break;
                    }

                    case "UPDATE_PAGE": {
                        activityIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, UpdatesActivity.class);
                        activityIntent.putExtra("data", data);
                        startActivity(activityIntent);

                        break;
                    }

                    case "WORKFLOW_PAGE": {
                        activityIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, WorkflowActivity.class);
                        activityIntent.putExtra("data", data);
                        startActivity(activityIntent);

                        break;
                    }

                    case "SINGLE_UPDATE_PAGE": {
                        activityIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, SingleUpdateActivity.class);
                        activityIntent.putExtra("data", data);
                        startActivity(activityIntent);

                        break;
                    }

                    case "TASK_MANAGEMENT_PAGE": {
                        activityIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, TaskManagementActivity.class);
                        activityIntent.putExtra("data", data);
                        startActivity(activityIntent);

                        break;
                    }

                    case "EVENTS_PAGE": {
                        activityIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, EventsActivity.class);
                        activityIntent.putExtra("data", data);
                        startActivity(activityIntent);

                        break;
                    }

                    case "QUIZ_PAGE": {
                        activityIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, QuizActivity.class);
                        activityIntent.putExtra("data", data);
                        startActivity(activityIntent);

                        break;
                    }


                    case "VIDEO_PLAYER_PAGE": {

                        activityIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, VideoPlayerActivity.class);
                        activityIntent.putExtra("data", data);

                        startActivity(activityIntent);
                        // The fade animations apply to the activity started just above, so this
                        // call must come right after startActivity.
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        break;
                    }

                    case "ROTATABLE_PAGE": {

                        activityIntent = new Intent(ReactNativeNavigationWithDeepLinkActivity.this, RotatableActivity.class);
                        activityIntent.putExtra("data", data);

                        startActivity(activityIntent);

                        break;
                    }

                }

                // Marks the pending deep link as consumed once a broadcast has been routed, so a
                // later check of the flag does not treat it as still pending.
                if (AppData.get().isShouldDoDeepLinking()) {
                    AppData.get().removeShouldHandleDeepLink();
                }
            }
        };

        // The TransitionModule filter decides which actions are delivered to this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNavigationBroadcastReceiver, TransitionModule.getBroadcastIntentFilter());
    }

    /**
     * Returns without starting anything if the intent or the map is null. The id is read through
     * toString, so any non-null id type works. The state is always Available and the display index
     * always 0. For example, a map with id 42, name "Intro" and type "page" yields a lesson with
     * key "42", while type "video" puts a null lesson extra on the intent.
     */
    private void startContentActivity(Intent intent, HashMap data) {

        if(intent == null || data == null) {
            return;
        }

        String dataKey = data.get("id").toString();
        String name = (String) data.get("name");
        AvailablityState state = AvailablityState.Available;
        String type = (String) data.get("type");

        // The selected data is set before the activity is launched.
        MainApplication.workingLearningPathManager().setSelectedData(data);
        intent.putExtra("EXTRA_LESSON", getDeprecatedContentByType(dataKey, name, state, 0, type));

        startActivity(intent);
    }

    /**
     * Builds an Info only when type equals "page"; every other type returns null. The type must be
     * non-null because equals is called on it.
     */
    @Deprecated
    public Dataunit getDeprecatedContentByType(String dataKey, String name, AvailablityState state, int displayIndex, String type) {

        Dataunit dataunit = null;

        if(type.equals("page")) {
            dataunit = new Info(dataKey, name, state, displayIndex);
        }

        return dataunit;
    }
}

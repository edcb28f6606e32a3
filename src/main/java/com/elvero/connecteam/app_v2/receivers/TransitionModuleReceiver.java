/*
 * Turns a broadcast whose action is a page ID into starting the matching activity from the held
 * activity. List, rotatable, video and single-update pages get the broadcast's "data" map as an
 * extra. The two content pages instead store that map as the selected data of the working
 * learning-path manager and wrap it in a lesson object. The activity is held weakly, so the
 * receiver doesn't keep it alive, and broadcasts that arrive after it is collected or while it is
 * finishing are dropped.
 */
package com.elvero.connecteam.app_v2.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elvero.connecteam.app_v2.activities.ContentActivity;
import com.elvero.connecteam.app_v2.activities.FullScreenContentActivity;
import com.elvero.connecteam.app.MainApplication;
import com.elvero.connecteam.app_v2.activities.AssetListActivity;
import com.elvero.connecteam.app_v2.activities.RotatableActivity;
import com.elvero.connecteam.app_v2.activities.SingleUpdateActivity;
import com.elvero.connecteam.app_v2.activities.VideoPlayerActivity;
import com.elvero.connecteam.app_v2.info.common.AvailablityState;
import com.elvero.connecteam.app_v2.info.common.DataObjects.Dataunit;
import com.elvero.connecteam.app_v2.info.Info;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class TransitionModuleReceiver extends BroadcastReceiver {
    private WeakReference<Activity> activityWeakReference;

    public TransitionModuleReceiver (Activity callerActivity) {
        activityWeakReference = new WeakReference<>(callerActivity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = activityWeakReference.get();
        // The weak reference is cleared once the activity has been garbage-collected.
        if (activity == null) return;
        if (activity.isFinishing()) return;

        // Runs before the page ID check. An intent with no extras throws here, and a "data" extra
        // that isn't a HashMap fails the cast.
        HashMap data = (HashMap) intent.getExtras().get("data");
        String pageID = intent.getAction();
        // Both a null and an empty action stop here, since TextUtils.isEmpty covers both.
        if (TextUtils.isEmpty(pageID)) return;

        Log.d("TransModuleReceiver", "onReceive: " + pageID + ", activity=" + activity);
        Log.d("TransModuleReceiver", "onReceive: " + pageID + ", data=" + data);

        // Page IDs that match no case fall through, and nothing is started.
        switch (pageID) {
            // The three IDs open the same activity, and only data is passed on, not the page ID
            // itself.
            case "SECTION_CONTENTS_PAGE":
            case "SECTIONS_PAGE":
            case "COURSES_PAGE":
                Intent assetListIntent = new Intent(activity, AssetListActivity.class);
                assetListIntent.putExtra("data", data);
                activity.startActivity(assetListIntent);
                break;
            case "FULL_SCREEN_CONTENT_PAGE":
                Intent fullScreenContentIntent = new Intent(activity, FullScreenContentActivity.class);
                startContentActivity(activity, fullScreenContentIntent, data);
                break;
            case "CONTENT_PAGE":
                Intent contentIntent = new Intent(activity, ContentActivity.class);
                startContentActivity(activity, contentIntent, data);
                break;
            case "ROTATABLE_PAGE":
                Intent rotatedScreenIntent = new Intent(activity, RotatableActivity.class);
                rotatedScreenIntent.putExtra("data", data);
                activity.startActivity(rotatedScreenIntent);
                break;
            case "VIDEO_PLAYER_PAGE":
                Intent videoPlayerIntnet = new Intent(activity, VideoPlayerActivity.class);
                videoPlayerIntnet.putExtra("data", data);
                activity.startActivity(videoPlayerIntnet);
                break;
            // Same string as UpdatesModule.SINGLE_UPDATE_PAGE, so transitTo broadcasts with this
            // action land here.
            case "SINGLE_UPDATE_PAGE":
                Intent singleUpdateIntent = new Intent(activity, SingleUpdateActivity.class);
                singleUpdateIntent.putExtra("data", data);
                activity.startActivity(singleUpdateIntent);
                break;
        }
    }

    private void startContentActivity(Activity activity, Intent contentIntent, HashMap data) {
        // With null data nothing is started, and the selected data is left unchanged.
        if ((contentIntent == null) || (data == null)) return;

        // toString accepts a non-string id, such as a number, but a missing "id" throws.
        String id = data.get("id").toString();
        // Both the name and type casts throw if the value isn't a String.
        String title = (String) data.get("name");
        // Every lesson built here is marked Available, and its order is passed as 0.
        AvailablityState availability = AvailablityState.Available;
        String type = (String) data.get("type");
        // Set before the activity starts, so the new activity can read the selection from the
        // manager.
        MainApplication.workingLearningPathManager().setSelectedData(data);
        // Only type "page" yields a lesson. For any other type, EXTRA_LESSON is put as null and
        // the activity still starts.
        contentIntent.putExtra("EXTRA_LESSON",
                    getDeprecatedContentByType(id, title, availability, 0, type, data));

        activity.startActivity(contentIntent);
    }

    /**
     * Creates an Info for the "page" type; returns null for any other type.
     */
    @Deprecated
    public Dataunit getDeprecatedContentByType(String lessonID, String title, AvailablityState availability, int order, String type, HashMap<String, String> lesssonData) {
        // type must be non-null.
        if (type.equals("page")) {
            // The raw data map is handed on without conversion, so any non-String values inside it
            // reach Info unchanged.
            return new Info(lessonID, title, availability, order, lesssonData);
        }
        return null;
    }
}

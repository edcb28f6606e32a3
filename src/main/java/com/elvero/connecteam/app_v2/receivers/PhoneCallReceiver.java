/*
 * Reacts to phone-state broadcasts. On RINGING it checks that caller ID is available and enabled,
 * looks up stored details for the incoming number, and schedules CallerInfoActivity to open two
 * seconds later on the main thread. On OFFHOOK or IDLE it re-sends the state as a local broadcast
 * and cancels a launch that is still pending. The handler and the pending runnable are static, so
 * they are shared by every receiver instance, which lets a later broadcast cancel what an earlier
 * one scheduled. getInfoForNumber merges the caller JSON with company details kept in the
 * "callerInformation" shared preferences.
 */
package com.elvero.connecteam.app_v2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.connecteam.app_v2.activities.CallerInfoActivity;
import com.elvero.connecteam.app_v2.logic.CallerInfoLogic;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class PhoneCallReceiver extends BroadcastReceiver {

    private final String TAG = "PhoneCallReceiver";
    /**
     * Set on every onReceive. launchCallerInfoActivity reads it when the delayed runnable runs, so
     * the launch uses the context of the RINGING broadcast that scheduled it.
     */
    Context context;

    // Static because Android builds a new receiver for each broadcast, and the OFFHOOK or IDLE one
    // must cancel the launch that the RINGING one scheduled.
    private static Handler handlerMainThread;
    private static Runnable runnableDelayed;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String receivedState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        Log.i(TAG, "OnReceive Called: " + receivedState);

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(receivedState))
            handleRingingState(context, intent);
        // The two checks are independent. Any other state, or a missing one, does nothing.
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(receivedState)
                || TelephonyManager.EXTRA_STATE_IDLE.equals(receivedState))
            handleOffState(context, receivedState);
    }

    private void handleOffState(Context context, String receivedState) {
        // The action of the local broadcast is the raw state string itself, so in-app listeners
        // must register for those exact values.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(receivedState));
        // Nothing is cancelled before the first RINGING with caller info. If the runnable already
        // ran, removeCallbacks finds nothing to remove, and the reference stays set.
        if (null != handlerMainThread && null != runnableDelayed) {
            handlerMainThread.removeCallbacks(runnableDelayed);
        }
    }

    private void handleRingingState(Context context, Intent intent) {
        Log.i(TAG, "handleRingingState Called");

        // Each early return leaves nothing scheduled, so an OFFHOOK or IDLE that comes later has
        // nothing to cancel.
        if (!CallerInfoLogic.getInstance().isCallerIdAvailable(context)) {
            Log.i(TAG, "Caller information is not available in the apk");
            return;
        }
        if (!CallerInfoLogic.getInstance().isCallerInfoEnabled(context)) {
            Log.i(TAG, "Caller information is disabled");
            return;
        }

        // Passed to the caller JSON lookup as it is, even when null. getInfoForNumber tests it for
        // null only after that lookup.
        final String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

        final HashMap<String, String> info = getInfoForNumber(context, number);
        if (null == info) {
            Log.i(TAG, "Couldn't find caller information for number" + number);
            return;
        }

        // Created once, lazily, on the main looper and then reused. Later receiver instances call
        // removeCallbacks on this same queue.
        if (null == handlerMainThread)
            handlerMainThread = new Handler(context.getMainLooper());
        // Replaces the tracked runnable. A runnable from an earlier RINGING that is still queued
        // is no longer referenced, so it can't be removed.
        runnableDelayed = () -> launchCallerInfoActivity(number, info);
        // The launch waits 2000 ms. An OFFHOOK or IDLE that arrives within that window removes it,
        // so the activity never opens.
        handlerMainThread.postDelayed(runnableDelayed, 2000);
    }

    private void launchCallerInfoActivity(String number, HashMap<String, String> info) {
        Intent intent = new Intent(context, CallerInfoActivity.class);
        // NEW_TASK is required to start an activity from a receiver's non-Activity context.
        // Together with MULTIPLE_TASK, each launch gets its own task even if one already exists.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("number", number);
        // title and avatarUrl are "" rather than null when missing. The company extras can be null
        // when nothing is stored.
        intent.putExtra("name", info.get("name"));
        intent.putExtra("title", info.get("title"));
        intent.putExtra("avatarUrl", info.get("avatarUrl"));
        intent.putExtra("companyName", info.get("companyName"));
        intent.putExtra("companyLogoUrl", info.get("companyLogoUrl"));

        Log.i(TAG , "Launching CallerInfoActivity for " + info);
        context.startActivity(intent);
    }

    /**
     * Returns null when there is no caller JSON, no or a null "name", or no number. Otherwise it
     * returns name, title and avatarUrl, with a missing or null title or avatarUrl as "". It also returns
     * companyName and companyLogoUrl, which are null if not stored.
     */
    private HashMap<String, String> getInfoForNumber(Context context, String number) {
        HashMap<String, String> info = new HashMap<>();
        JsonObject callerJsonObject = CallerInfoLogic.getInstance().getCallerJson(context, number);
        // The preferences are read before the JSON null check, so they are read even when the
        // method goes on to return null.
        SharedPreferences callerInformation = context.getSharedPreferences("callerInformation",
                Context.MODE_PRIVATE);
        String companyName = callerInformation.getString("companyName", null);
        String companyLogoUrl = callerInformation.getString("companyLogoUrl", null);

        if (null == callerJsonObject) {
            Log.i(TAG, "getInfoForNumber: Json not found");
            return null;
        }

        JsonElement name = callerJsonObject.get("name");
        JsonElement title = callerJsonObject.get("title");
        JsonElement avatarUrl = callerJsonObject.get("avatarUrl");
        if (name == null || name.isJsonNull()) {
            Log.i(TAG, "getInfoForNumber: Caller name Json empty");
            return null;
        }

        // getAsString can throw for a name that is a JSON object, or an array that isn't a single
        // element. For a primitive, such as {"name":"A"}, it gives "A".
        String nameStr = callerJsonObject.get("name").getAsString();
        // Example: {"name":"A","title":null} with no avatarUrl gives title "" and avatarUrl "".
        String titleStr = title == null || title.isJsonNull() ? "" : title.getAsString();
        String avatarUrlStr = avatarUrl == null || avatarUrl.isJsonNull() ? "" : avatarUrl.getAsString();

       // After the checks above, nameStr can't be null here, so in practice this branch depends on
       // number alone.
       if (number != null && nameStr != null) {
           info.put("name", nameStr);
           info.put("title", titleStr);
           info.put("avatarUrl", avatarUrlStr);
           info.put("companyName", companyName);
           info.put("companyLogoUrl", companyLogoUrl);
       } else {
           Log.i(TAG, "getInfoForNumber: No number/caller name");
           return null;
        }

        return info;
    }
}

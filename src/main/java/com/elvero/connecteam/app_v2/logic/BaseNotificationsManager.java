/*
 * Manages Android notification channels for the app and reacts to notifications being opened.
 * Channels exist only on Android O and later. createChannel builds a channel whose id comes from
 * getChannelId, then deletes channels with the older id prefixes for the same deeplink.
 * handleIntentExtras reads the extras of the intent that opened the app and records deep-link
 * markers through PreferencesDataManager. It also drops handled entries from the reminder,
 * data-notification and update-notification managers. The static notify methods turn push content
 * into events sent through ReactManager, and BaseNotificationDismissalReceiver lets subclasses
 * react when a notification is deleted.
 */
package com.elvero.connecteam.app_v2.logic;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.connecteam.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.connecteam.app_v2.logic.updates_notifications.UpdateNotificationsManager;
import com.elvero.connecteam.app_v2.info.common.DataObjects.AppData;
import com.elvero.connecteam.app_v2.managers.PreferencesDataManager;
import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.facebook.react.bridge.WritableMap;

import io.invertase.firebase.common.SharedUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseNotificationsManager {
    /**
     * Prefixes of channel ids to delete after a channel is created. For deeplink X, the channels
     * notification_channel_X and notification_channel_no_badge_X are removed, while the current
     * notification_channel_no_badge_w_sound_X is kept.
     */
    private final static String[] CHANNEL_ID_HEAD_CHECK_REMOVE = {"notification_channel_", "notification_channel_no_badge_"};

    /**
     * Never silent; uses the caller's sound resource and importance.
     */
    public void createChannel(final Context context, final String channelName, final String deeplinkRecognized, final boolean enableVibration, final int soundResource, final int importance) {
        createChannel(context, channelName, deeplinkRecognized, enableVibration, false, soundResource, importance);
    }
    /**
     * Passes sound resource 0, so no custom sound is set unless the channel is silent, and uses
     * default importance.
     */
    public void createChannel(final Context context, final String channelName, final String deeplinkRecognized, final boolean enableVibration, final boolean isSilent) {
        createChannel(context, channelName, deeplinkRecognized, enableVibration, isSilent, 0, NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * Android keeps the sound and vibration a channel had when it was first created. Calling this
     * again with the same deeplink updates the name but does not change those settings.
     */
    private void createChannel(
            final Context context,
            final String channelName,
            final String deeplinkRecognized,
            final boolean enableVibration,
            final boolean isSilent,
            final int soundResource,
            final int importance) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 26 channels do not exist, so nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(getChannelId(deeplinkRecognized),
                    channelName,
                    importance);
            channel.enableVibration(enableVibration);
            // Badges follow the overridable shouldShowBadge, which returns false in this class.
            channel.setShowBadge(shouldShowBadge());
            // isSilent wins over soundResource; a non-zero sound resource is ignored when the
            // channel is silent.
            if (isSilent) {
                channel.setSound(null,null);
            } else if (soundResource != 0) {
                Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResource);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                channel.setSound(soundUri,audioAttributes);
            }
            notificationManager.createNotificationChannel(channel);

            // Runs only after the new channel has been created, so the current channel is never
            // among the ids removed.
            for (String channelIdPrefixToRemove : CHANNEL_ID_HEAD_CHECK_REMOVE) {
                notificationManager.deleteNotificationChannel(channelIdPrefixToRemove + deeplinkRecognized);
            }
        }
    }

    /**
     * Same API 26 gate as channel creation; on older versions the call does nothing.
     */
    protected void deleteChannel(final Context context, String channelId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager != null) {
            notificationManager.deleteNotificationChannel(channelId);
        }
    }

    /**
     * Subclasses override this to show badges on the channels they create.
     */
    protected boolean shouldShowBadge() {
        return false;
    }



    /**
     * Static, so callers can compute the id without an instance. For example, deeplink chat gives
     * notification_channel_no_badge_w_sound_chat.
     */
    public static String getChannelId(String deeplinkRecognized) {
        return "notification_channel_no_badge_w_sound_" + deeplinkRecognized;
    }

    /**
     * Targets the app's own launcher activity. FLAG_NEW_TASK lets it start from a non-activity
     * context, and RESET_TASK_IF_NEEDED brings an existing task to its root state. Request code 0
     * with an equal intent returns the same PendingIntent on each call. FLAG_IMMUTABLE stops the
     * receiving side from altering the intent.
     */
    public PendingIntent getDefaultPendingIntent(final Context appContext) {
        String packageName = appContext.getPackageName();
        PackageManager packageManager = appContext.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        launchIntent.setPackage(null);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, launchIntent,
                PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    /**
     * PreferencesDataManager is initialized before the theme manager is queried. isOneAppForAll
     * chooses the status icon: the connecteam icon when true, the white-label icon otherwise.
     */
    public int getNotificationIcon(final Context context) {
        PreferencesDataManager.Initialize(context);
        ThemeDataSourceManager themeDataSourceManager = ThemeDataSourceManager.getInstance(context);
        boolean isOneAppForAll = themeDataSourceManager.isOneAppForAll(context);
        return isOneAppForAll ? R.drawable.connecteam_status_icon : R.drawable.white_label_status_icon;
    }

    /**
     * Checks are ordered. The notification flag is always checked first. A conversation id, and
     * then a reminder id, each end the method. Data and update ids are both handled when both are
     * present.
     */
    public void handleIntentExtras(final Context context, final Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle bundle = intent.getExtras();

        // An int extra notification equal to 1 sets the general deep-link flag, whatever other
        // extras follow.
        if (bundle.getInt("notification", 0) == 1) {
            PreferencesDataManager.getInstance().setCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING", true);
        }

        // A conversation id is stored with its optional payload, and the remaining extras are
        // skipped.
        String notificationOpenConversationId = bundle.getString("notification-open-conversationId");
        if (!TextUtils.isEmpty(notificationOpenConversationId)) {
            PreferencesDataManager.getInstance().setCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_CONVERSATION_ID", notificationOpenConversationId);
            String notificationPayload = bundle.getString("notification-payload");
            if (!TextUtils.isEmpty(notificationPayload)) {
                PreferencesDataManager.getInstance().setCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_DATA_PAYLOAD", notificationPayload);
            }
            return;
        }

        // reminderData is forwarded only when present, but the reminder entry is removed from
        // DataNotificationsManager either way.
        String notificationOpenDataReminderNotificationId = bundle.getString("notification-open-dataReminderNotificationId");
        if (!TextUtils.isEmpty(notificationOpenDataReminderNotificationId)) {
            final String reminderData = bundle.getString("reminderData");
            if (reminderData != null) {
                RemindersManager.getInstance().handleReminderDeepLinkData(reminderData);
            }
            DataNotificationsManager.getInstance().removeEntry(context, notificationOpenDataReminderNotificationId);
            return;
        }
        // The stored deep link is read before the entry is removed. This branch and the update
        // branch write the same preference key. If both carry a non-empty deep link, the update
        // one is written last and replaces the data one.
        String notificationOpenDataNotificationId = bundle.getString("notification-open-dataNotificationId");
        if (!TextUtils.isEmpty(notificationOpenDataNotificationId)) {
            final String dataNotificationDeepLinkPayload = DataNotificationsManager.getInstance().getDataNotificationDeeplink(notificationOpenDataNotificationId);
            if (!TextUtils.isEmpty(dataNotificationDeepLinkPayload)) {
                PreferencesDataManager.getInstance().setCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_DATA_PAYLOAD", dataNotificationDeepLinkPayload);
            }
            DataNotificationsManager.getInstance().removeEntry(context, notificationOpenDataNotificationId);
        }

        String notificationOpenUpdateNotificationId = bundle.getString("notification-open-updateNotificationId");
        if (!TextUtils.isEmpty(notificationOpenUpdateNotificationId)) {
            final String updateNotificationDeepLinkPayload = UpdateNotificationsManager.getInstance().getNotificationDeeplink(notificationOpenUpdateNotificationId);
            if (!TextUtils.isEmpty(updateNotificationDeepLinkPayload)) {
                PreferencesDataManager.getInstance().setCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_DATA_PAYLOAD", updateNotificationDeepLinkPayload);
            }
            UpdateNotificationsManager.getInstance().removeEntry(context, notificationOpenUpdateNotificationId);
        }
    }

    /**
     * Base payload for every push event sent to React Native, {"platform":"android"}.
     */
    private static JSONObject createEventData() {

        JSONObject eventData = new JSONObject();
        try {
            eventData.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventData;
    }

    /**
     * The payload map is serialized and stored as a string under data, so the event is JSON inside
     * JSON. For example, {a=1} becomes {"platform":"android","data":"{\"a\":\"1\"}"}. If
     * serialization throws, the event is still sent with only the platform key.
     */
    public static void notifyReactNativeOnPushMessage(final Map<String, String> dataPayload) {
        JSONObject eventData = createEventData();

        try {
            JSONObject data = new JSONObject(dataPayload);
            eventData.put("data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReactManager.getInstance().sendEvent("receivedPushMessageEvent", eventData.toString());
    }

    /**
     * org.json's put removes the key for a null value, so a null title or body is left out of the
     * event.
     */
    public static void notifyReactNativeOnPushMessage(final String notificationTitle,
                                                         final String notificationBody) {

        JSONObject eventData = createEventData();

        try {
            eventData.put("title", notificationTitle);
            eventData.put("body", notificationBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReactManager.getInstance().sendEvent("receivedPushMessageEvent", eventData.toString());
    }

    /**
     * The map is built from the stored push content before that payload is removed from
     * preferences, then sent as onPushNotificationClicked.
     */
    public static void notifyReactNativeOnPushMessageClick(final String pushResult) {
        WritableMap map = SharedUtils.mapToWritableMap(AppData.parsePushContent(pushResult));

        AppData.get().removePushPayloadFromPrefs();

        ReactManager.getInstance().sendEvent("onPushNotificationClicked", map);
    }

    /**
     * Subclasses implement removeNotification and may override the action prefix and the extra
     * key. The action is matched with startsWith, so an action with a suffix appended to the
     * prefix, such as one ending in .42, is also handled. Intents with an empty action or an empty
     * id are ignored.
     */
    public abstract static class BaseNotificationDismissalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && action.startsWith(getNotificationActionDelete())) {
                String dataId = intent.getStringExtra(getNotificationIdKey());
                if (!TextUtils.isEmpty(dataId)) {
                    removeNotification(context, dataId);
                }
            }
        }

        protected abstract void removeNotification(Context context, final String dataId);

        protected String getNotificationActionDelete() {
            return "com.ct.action.delete.notification";
        }

        protected String getNotificationIdKey() {
            return "notification-delete-dataId";
        }
    }

}

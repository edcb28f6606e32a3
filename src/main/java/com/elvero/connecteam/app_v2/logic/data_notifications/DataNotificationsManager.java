package com.elvero.connecteam.app_v2.logic.data_notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.activities.AppRootActivity;
import com.elvero.connecteam.app_v2.logic.BaseNotificationsManager;
import com.elvero.connecteam.app_v2.managers.DataNotificationsDataManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton. Shows push messages that are not chat messages and keeps one entry per shown
 * notification, persisted through DataNotificationsDataManager. Notifications are posted with
 * tag = entry id and id 10258. A tap opens AppRootActivity with the entry id, which
 * handleIntentExtras turns into the deep link payload and removes.
 * A data payload's deep link is the payload itself: {"title", "body", "messages": "[{...}]"},
 * where the first message is the page to open (see AppData.parsePushContent).
 */
public class DataNotificationsManager extends BaseNotificationsManager {
    private static volatile DataNotificationsManager instance;

    /**
     * The "type" of the first deep link message of a push that announces new content.
     */
    private static final String MESSAGE_TYPE_NEW_CONTENT = "newContent";

    protected ArrayList<DataNotificationEntry> data = new ArrayList<>();
    protected final Object objSync = new Object();

    protected DataNotificationsManager() {
    }

    /**
     * getInstance returns null until this has run.
     */
    public static void Initialize(Context context) {
        if (instance == null) {
            synchronized (DataNotificationsManager.class) {
                if (instance == null) {
                    DataNotificationsManager manager = new DataNotificationsManager();
                    manager.init(context);
                    instance = manager;
                }
            }
        }
    }

    public static DataNotificationsManager getInstance() {
        return instance;
    }

    protected void init(Context context) {
        createChannel(context, context.getString(getChannelNameResource()), getChannelDeeplink(), true, false);
        DataNotificationsDataManager.Initialize(context);
        ArrayList<DataNotificationEntry> loadedData = readEntries(context);
        if (loadedData != null) {
            data = loadedData;
        }
    }

    protected int getChannelNameResource() {
        return R.string.notification_channel_data;
    }

    protected String getChannelDeeplink() {
        return "data_";
    }

    protected int getNotificationId() {
        return 10258;
    }

    protected String getOpenNotificationIdKey() {
        return "notification-open-dataNotificationId";
    }

    protected ArrayList readEntries(Context context) {
        return DataNotificationsDataManager.getInstance().readEntries(context);
    }

    protected void saveEntries(Context context) {
        DataNotificationsDataManager.getInstance().saveEntries(context, data);
    }

    /**
     * The first deep link message of the payload's "messages" array. Throws when the payload has
     * no such array or it is empty.
     */
    protected static JSONObject getFirstMessage(JSONObject payload) throws JSONException {
        return new JSONArray(payload.getString("messages")).getJSONObject(0);
    }

    public boolean isNewContentDataNotificationEntry(JSONObject payload) throws JSONException {
        return MESSAGE_TYPE_NEW_CONTENT.equals(getFirstMessage(payload).optString("type"));
    }

    /**
     * An entry with neither title nor body has nothing to show, so it is neither stored nor
     * posted.
     */
    public void addNotification(Context context, DataNotificationEntry entry) {
        if (TextUtils.isEmpty(entry.getTitle()) && TextUtils.isEmpty(entry.getBody())) {
            Log.d("DataNotificationsMgr", "addNotification: nothing to show");
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        synchronized (objSync) {
            data.add(entry);
            saveEntries(context);
        }

        Intent intent = new Intent(context, AppRootActivity.class);
        // A per-entry action keeps the PendingIntents of different entries from matching.
        intent.setAction(context.getPackageName() + "." + getChannelDeeplink() + "/" + entry.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notification", 1);
        intent.putExtra(getOpenNotificationIdKey(), entry.getId());
        if (!TextUtils.isEmpty(entry.getDeeplink())) {
            intent.putExtra("notification-payload", entry.getDeeplink());
        }
        PendingIntent onClickPendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(getChannelDeeplink()))
                .setContentTitle(entry.getTitle())
                .setContentText(entry.getBody())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(entry.getBody()))
                .setSmallIcon(getNotificationIcon(context))
                .setContentIntent(onClickPendingIntent)
                .setAutoCancel(true);
        manager.notify(entry.getId(), getNotificationId(), builder.build());
    }

    public String getNotificationDeeplink(String notificationId) {
        synchronized (objSync) {
            for (DataNotificationEntry entry : data) {
                if (entry.getId().equals(notificationId)) {
                    return entry.getDeeplink();
                }
            }
        }
        return null;
    }

    public String getDataNotificationDeeplink(String notificationId) {
        return getNotificationDeeplink(notificationId);
    }

    /**
     * The notification is cancelled even when no stored entry matches.
     */
    public void removeEntry(Context context, String notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId, getNotificationId());
        }
        synchronized (objSync) {
            for (int i = data.size() - 1; i >= 0; i--) {
                if (data.get(i).getId().equals(notificationId)) {
                    data.remove(i);
                    saveEntries(context);
                    return;
                }
            }
        }
    }

    public void removeAllNotificationsAndEntries(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (objSync) {
            if (manager != null) {
                for (DataNotificationEntry entry : data) {
                    manager.cancel(entry.getId(), getNotificationId());
                }
            }
            data.clear();
            saveEntries(context);
        }
    }
}

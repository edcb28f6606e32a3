package com.elvero.connecteam.app_v2.logic.updates_notifications;

import android.content.Context;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.connecteam.app_v2.managers.DataNotificationsDataManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton. Shows update pushes like DataNotificationsManager does data pushes, on its own
 * channel, with notification id 10259 and its own stored list. A push is an update when the first
 * message of its "messages" deep link has the type "update".
 */
public class UpdateNotificationsManager extends DataNotificationsManager {
    private static volatile UpdateNotificationsManager instance;

    private static final String MESSAGE_TYPE_UPDATE = "update";

    private UpdateNotificationsManager() {
    }

    /**
     * getInstance returns null until this has run.
     */
    public static void Initialize(Context context) {
        if (instance == null) {
            synchronized (UpdateNotificationsManager.class) {
                if (instance == null) {
                    UpdateNotificationsManager manager = new UpdateNotificationsManager();
                    manager.init(context);
                    instance = manager;
                }
            }
        }
    }

    public static UpdateNotificationsManager getInstance() {
        return instance;
    }

    public boolean isUpdateNotificationEntry(Map<String, String> data) {
        try {
            return MESSAGE_TYPE_UPDATE.equals(getFirstMessage(new JSONObject(data)).optString("type"));
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    protected int getChannelNameResource() {
        return R.string.notification_channel_updates;
    }

    @Override
    protected String getChannelDeeplink() {
        return "updates_";
    }

    @Override
    protected int getNotificationId() {
        return 10259;
    }

    @Override
    protected String getOpenNotificationIdKey() {
        return "notification-open-updateNotificationId";
    }

    @Override
    protected ArrayList readEntries(Context context) {
        return DataNotificationsDataManager.getInstance().readUpdateNotificationsEntries(context);
    }

    @Override
    protected void saveEntries(Context context) {
        DataNotificationsDataManager.getInstance().saveUpdateNotificationsEntries(context, data);
    }
}

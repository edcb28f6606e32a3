/*
 * Loads group pictures for chat notifications, keyed by chat id, and keeps each successful rounded
 * bitmap in memory as a TeamImageHolder. finishTask is overridden to store the holder before the
 * base version frees the id and notifies the listener. Once a holder exists, onPreSubmitCheck
 * answers submit from memory and no fetch starts. getTeamImageHolder reads the same map and
 * returns null when nothing is stored.
 */
package com.elvero.connecteam.app_v2.logic.chat_notifications.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.elvero.connecteam.app_v2.logic.chat_notifications.ChatMessageNotificationEntry;
import com.elvero.connecteam.app_v2.managers.ChatNotificationsDataManager;

import java.util.HashMap;
import java.util.Map;

public class TeamImageLoader extends BaseImageLoader {
    private final Object objSync = new Object();
    /**
     * Holders by chat id, guarded by objSync; entries are only added or replaced in this class,
     * never removed.
     */
    private final Map<String, TeamImageHolder> mapTeamHolders = new HashMap<>();

    public TeamImageLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean onPreSubmitCheck(ChatMessageNotificationEntry chatMessageNotificationEntry, ImageLoaderListener imageLoaderListener) {
        TeamImageHolder teamImageHolder;

        synchronized (objSync) {
            teamImageHolder = mapTeamHolders.get(getId(chatMessageNotificationEntry));
        }

        if (teamImageHolder != null) {
            // On this path the listener receives the TeamImageHolder, not a Bitmap.
            imageLoaderListener.onComplete(teamImageHolder);

            return true;
        }

        return false;
    }

    @Override
    protected String getId(ChatMessageNotificationEntry chatMessageNotificationEntry) {
        return chatMessageNotificationEntry.getChatId();
    }

    @Override
    protected String getImageUrl(ChatMessageNotificationEntry chatMessageNotificationEntry) {
        return chatMessageNotificationEntry.getGroupPictureUrl();
    }

    @Override
    protected Bitmap readBitmap(String key) {
        Log.d(getTag(), "readBitmap: " + key);
        // key is the hashed Volley cache key from the base class, not a chat id.
        return ChatNotificationsDataManager.getInstance().readTeamChatBitmap(context, key);
    }

    @Override
    protected void saveBitmap(String key, Bitmap bitmap) {
        Log.d(getTag(), "saveBitmap: " + key);
        ChatNotificationsDataManager.getInstance().saveTeamChatBitmap(context, bitmap, key);
    }

    @Override
    protected void finishTask(ChatMessageNotificationEntry chatMessageNotificationEntry, Bitmap bitmap, ImageLoaderListener imageLoaderListener) {
        // Only successful fetches are stored, so a chat whose picture failed is fetched again on
        // its next submit.
        if (bitmap != null) {
            if (!TextUtils.isEmpty(getId(chatMessageNotificationEntry))) {
                synchronized (objSync) {
                    mapTeamHolders.put(getId(chatMessageNotificationEntry), new TeamImageHolder(getId(chatMessageNotificationEntry), bitmap));
                }
            }
        }

        // Called after storing, so a listener that calls getTeamImageHolder sees the new bitmap.
        super.finishTask(chatMessageNotificationEntry, bitmap, imageLoaderListener);
    }

    /**
     * Unlike getPerson in the person loader, this never creates an entry and returns null until a
     * fetch has succeeded.
     */
    public TeamImageHolder getTeamImageHolder(ChatMessageNotificationEntry chatMessageNotificationEntry) {
        TeamImageHolder teamImageHolder;

        synchronized (objSync) {
            teamImageHolder = mapTeamHolders.get(getId(chatMessageNotificationEntry));
        }

        if (teamImageHolder != null) {
            Log.d(getTag(), "getTeamImageHolder: data is present for id=" + getId(chatMessageNotificationEntry));
        } else {
            Log.d(getTag(), "getTeamImageHolder: data is absent for id=" + getId(chatMessageNotificationEntry));
        }

        return teamImageHolder;
    }

    @Override
    protected String getTag() {
        return "TeamImLoader";
    }

    /**
     * Result for one chat; when created by finishTask, bitmap is the rounded bitmap and is never
     * null.
     */
    public static class TeamImageHolder {
        final String id;
        final Bitmap bitmap;

        public TeamImageHolder(String id, Bitmap bitmap) {
            this.id = id;
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}

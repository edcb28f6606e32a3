/*
 * Loads sender and team pictures for chat notifications and, once the needed images are handled,
 * asks ChatNotificationsManager to repost the chat's notification. submit decides which loaders
 * run and chains their callbacks, so the refresh comes after the last load. getPerson and
 * getTeamImageHolder later read what the loaders hold while the notification is built. Both
 * loaders are created lazily on first use and then shared for the life of this object.
 */
package com.elvero.connecteam.app_v2.logic.chat_notifications;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elvero.connecteam.app_v2.logic.chat_notifications.loaders.PersonImageLoader;
import com.elvero.connecteam.app_v2.logic.chat_notifications.loaders.TeamImageLoader;

public class ChatNotificationImageLoader {
    private volatile PersonImageLoader personImageLoader;
    private volatile TeamImageLoader teamImageLoader;
    private final Object objSyncLoaders = new Object();

    /**
     * Double-checked lazy creation: the volatile read avoids locking once the loader exists, and
     * the second read under the lock stops two threads from each creating one. The loader is built
     * with the context of the first caller.
     */
    private PersonImageLoader getPersonImageLoader(Context context) {
        PersonImageLoader loader = personImageLoader;
        if(loader == null) {
            synchronized (objSyncLoaders) {
                loader = personImageLoader;
                if(loader == null) {
                    loader = new PersonImageLoader(context);
                    personImageLoader = loader;
                }
            }
        }

        return loader;
    }

    private TeamImageLoader getTeamImageLoader(Context context) {
        TeamImageLoader loader = teamImageLoader;
        if(loader == null) {
            synchronized (objSyncLoaders) {
                loader = teamImageLoader;
                if(loader == null) {
                    loader = new TeamImageLoader(context);
                    teamImageLoader = loader;
                }
            }
        }

        return loader;
    }

    public void submit(Context mContext, ChatMessageNotificationEntry entry) {
        Log.d("ChatNotImLoader", "submit: userProfileUrl="+entry.getUserProfileUrl());
        Log.d("ChatNotImLoader", "submit: groupPictureUrl="+entry.getGroupPictureUrl());
        // Group chats and senders without a profile URL skip the person loader. A group chat with
        // a picture URL waits for the team loader; otherwise the refresh happens at once. A
        // one-to-one chat with a profile URL loads the person first, then also the group picture
        // if the entry has one, and refreshes after both.
        if(entry.isGroupChat() || TextUtils.isEmpty(entry.getUserProfileUrl())) {
            if (entry.isGroupChat() && !TextUtils.isEmpty(entry.getGroupPictureUrl())) {
                getTeamImageLoader(mContext).submit(entry, (res) -> {
                    onPostSubmit(mContext, entry);
                });
            } else {
                onPostSubmit(mContext, entry);
            }
        } else {
            getPersonImageLoader(mContext).submit(entry, (res) -> {
                if (TextUtils.isEmpty(entry.getGroupPictureUrl())) {
                    onPostSubmit(mContext, entry);
                } else {
                    getTeamImageLoader(mContext).submit(entry, (teamImage) -> {
                        onPostSubmit(mContext, entry);
                    });
                }
            });
        }
    }

    public TeamImageLoader.TeamImageHolder getTeamImageHolder(Context context, ChatMessageNotificationEntry entry) {
        return getTeamImageLoader(context).getTeamImageHolder(entry);
    }

    public PersonImageLoader.PersonHolder getPerson(Context context, ChatMessageNotificationEntry entry) {
        return getPersonImageLoader(context).getPerson(entry);
    }

    /**
     * Goes through the manager singleton, so ChatNotificationsManager.Initialize must have run
     * before any submit.
     */
    private void onPostSubmit(Context mContext, ChatMessageNotificationEntry entry) {
        ChatNotificationsManager.getInstance().refreshNotification(mContext, entry);
    }
}

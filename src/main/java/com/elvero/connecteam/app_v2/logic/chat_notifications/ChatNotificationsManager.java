/*
 * Keeps the pending chat messages grouped per chat, persists them through
 * ChatNotificationsDataManager, and posts one messaging-style notification per chat, tagged with
 * the chat id. A push arrives in onMessageDataReceived, is parsed and appended to its chat's list,
 * saved, and handed to ChatNotificationImageLoader. The loader's callbacks call
 * refreshNotification, which builds and posts the notification together with a conversation
 * shortcut. Dismissal, clearing and reply outcomes come back through hideChatNotifications and the
 * reply methods. Initialize must run before getInstance returns anything. The shared state is
 * guarded by objSync, and where a method also locks the instance, that lock is taken first.
 */
package com.elvero.connecteam.app_v2.logic.chat_notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.content.LocusIdCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.elvero.connecteam.app.R;
import com.elvero.connecteam.app_v2.activities.AppLoaderActivity;
import com.elvero.connecteam.app_v2.activities.AppRootActivity;
import com.elvero.connecteam.app_v2.logic.BaseNotificationsManager;
import com.elvero.connecteam.app_v2.logic.chat_notifications.loaders.PersonImageLoader;
import com.elvero.connecteam.app_v2.logic.chat_notifications.loaders.RoundingBitmapUtility;
import com.elvero.connecteam.app_v2.logic.chat_notifications.loaders.TeamImageLoader;
import com.elvero.connecteam.app_v2.utils.Utils;
import com.elvero.connecteam.app_v2.managers.ChatNotificationsDataManager;
import com.elvero.connecteam.app_v2.managers.FeatureFlagsManager;
import com.elvero.connecteam.app_v2.managers.UserDataManager;
import com.elvero.connecteam.app_v2.networking.MobiLessonRequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatNotificationsManager extends BaseNotificationsManager {
    private static volatile ChatNotificationsManager instance;

    /**
     * Channel keys passed to getChannelId: channelId for normal chats, created with the chat sound
     * and high importance, and channelUtilId for chats flagged as silent.
     */
    private String channelId;
    private String channelUtilId;
    /**
     * Holds one inner list per chat, in arrival order. Each inner list holds messages of a single
     * chat id, matched ignoring case, and its first entry supplies the chat's title, type, flags
     * and time for the notification. The lists are replaced by the stored ones on init and saved
     * after every change.
     */
    private ArrayList<ArrayList<ChatMessageNotificationEntry>> data = new ArrayList<>();
    /**
     * Both Persons are built on first use and then reused; personCurrent comes from the user's
     * full name at that moment.
     */
    private Person personAnonymous = null;
    private Person personCurrent = null;
    /**
     * Rounded icons are cached by color int, so all group chats of one color share a bitmap. Group
     * and channel chats keep separate maps because they use different drawables.
     */
    private final Map<Integer, Bitmap> bitmapsRoundedGroupChat = new HashMap<>();
    private final Map<Integer, Bitmap> bitmapsRoundedChannelChat = new HashMap<>();
    /**
     * Holds the chat ids whose last reply from the notification failed. An id is cleared when a
     * reply succeeds or the chat is hidden, and while it is present the notification's sub text
     * reads as not sent.
     */
    private final Set<String> replyFailedChatIds = new HashSet<>();

    private final Object objSync = new Object();

    private final ChatNotificationImageLoader chatNotificationImageLoader;

    private ChatNotificationsManager() {
        chatNotificationImageLoader = new ChatNotificationImageLoader();
    }

    // API:

    public static void Initialize(Context mContext) {
        // getInstance returns null until this has run. The instance is published only after init,
        // so no caller can get a half-initialized one.
        if (instance == null) {
            synchronized (ChatNotificationsManager.class) {
                if (instance == null) {
                    ChatNotificationsManager manager = new ChatNotificationsManager();
                    manager.init(mContext);
                    instance = manager;
                }
            }
        }
    }

    public static ChatNotificationsManager getInstance() {
        return instance;
    }

    @Override
    protected boolean shouldShowBadge() {
        return true;
    }

    /**
     * Removes the channel under the old "chat_" key, creates the two current channels, and then
     * loads the saved lists so pending chats survive a process restart. When nothing is read back,
     * the empty list stays.
     */
    private void init(Context mContext) {
        deleteChannel(mContext, getChannelId("chat_")); // delete old channel

        channelId = "chaturgent_";
        createChannel(mContext, mContext.getString(R.string.notification_channel_chat), channelId, true, R.raw.chat, NotificationManagerCompat.IMPORTANCE_HIGH);
        channelUtilId = "chatutil_";
        createChannel(mContext, mContext.getString(R.string.notification_channel_chat_silent), channelUtilId, false, true);

        ChatNotificationsDataManager.Initialize(mContext);
        ArrayList<ArrayList<ChatMessageNotificationEntry>> loadedData = ChatNotificationsDataManager.getInstance().readEntries(mContext);
        if (loadedData != null) {
            data = loadedData;
        }
        Log.d("ChatNotificationsMgr", "init: " + data.size());
    }

    /**
     * Hides each chat in turn while iterating a copy, because hideChatNotifications removes lists
     * from data during the loop. Both monitors are reentrant, so the nested synchronized call does
     * not block.
     */
    public synchronized void removeAllNotificationsAndEntries(Context context) {
        synchronized (objSync) {
            if (data == null || data.isEmpty()) {
                return;
            }
            Log.d("ChatNotificationsMgr", "removeAllNotificationsAndEntries: " + data.size());
            ArrayList<ArrayList<ChatMessageNotificationEntry>> dataCopy = new ArrayList<>(data);

            for (ArrayList<ChatMessageNotificationEntry> entries : dataCopy) {
                if (entries == null || entries.isEmpty()) {
                    continue;
                }
                hideChatNotifications(context, entries.get(0).getChatId());
            }
        }
    }

    /**
     * Wraps the deep link in a one-element array and stores that array as a string under
     * "messages". The array is therefore encoded twice, giving for chat c1 something like
     * {"messages":"[{\"conversationId\":\"c1\",\"lpid\":\"chat\",\"type\":\"chat\"}]"}, with key
     * order inside following the HashMap.
     */
    private String buildNotificationPayload(String conversationId) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObjSerialized = new JSONObject(getConversationDeeplink(conversationId));
        jsonArray.put(jsonObjSerialized);

        JSONObject jsonObjContainer = new JSONObject();
        try {
            jsonObjContainer.put("messages", jsonArray.toString());
        } catch (JSONException e) {
            Log.e("ChatNotificationsMgr", "buildNotificationPayload: " + conversationId, e);
        }

        return jsonObjContainer.toString();
    }

    public HashMap<String, Object> getConversationDeeplink(String conversationId) {
        HashMap<String, Object> fieldMap = new HashMap<>();
        fieldMap.put("lpid", "chat");
        fieldMap.put("type", "chat");
        fieldMap.put("conversationId", conversationId);

        return fieldMap;
    }

    /**
     * Cancels the notification posted under tag chatId with the shared id, clears the chat's
     * reply-failed mark, and drops every stored list whose chat id matches, ignoring case. The
     * lists are saved again only when something was removed.
     */
    public synchronized void hideChatNotifications(Context mContext, String chatId) {
        Log.d("ChatNotificationsMgr", "hideChatNotifications: " + chatId);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        // The cancel happens before the stored data is checked, so the notification goes away even
        // when no messages are stored for the chat.
        manager.cancel(chatId, 10257);
        synchronized (objSync) {
            replyFailedChatIds.remove(chatId);
            if (data == null || data.isEmpty()) {
                return;
            }

            ArrayList<ArrayList<ChatMessageNotificationEntry>> toBeRemoved = new ArrayList<>();
            for (ArrayList<ChatMessageNotificationEntry> entries : data) {
                if (entries == null || entries.isEmpty()) continue;
                String entryChatId = entries.get(0).getChatId();
                if (entryChatId != null) {
                    if (entryChatId.equalsIgnoreCase(chatId)) {
                        toBeRemoved.add(entries);
                    }
                }
            }

            if (!toBeRemoved.isEmpty()) {
                data.removeAll(toBeRemoved);
                ChatNotificationsDataManager.getInstance().saveEntries(mContext, data);
            }
        }
    }

    /**
     * Only the "pushPayload" value is read. Any Throwable from parsing, logging or adding is
     * caught and logged together with the whole data map, so a malformed push does not reach the
     * caller.
     */
    public void onMessageDataReceived(Context mContext, Map<String, String> data) {
        String pushPayload = data.get("pushPayload");
        if (!TextUtils.isEmpty(pushPayload)) {
            try {
                JSONObject json = new JSONObject(pushPayload);
                // A null result, such as a payload missing chatInfo, is dropped without logging.
                ChatMessageNotificationEntry chatEntry = ChatMessageNotificationEntry.fromJSONObject(json);
                if (chatEntry != null) {
                    if (chatEntry.shouldLog()) {
                        MobiLessonRequestManager.performExternalLoggingRequest(chatEntry, mContext);
                    } else {
                        Log.d("ChatNotificationsMgr", "onMessageDataReceived: shouldLog=false for chatNotificationEntry: " + chatEntry.getMessageId());
                    }
                    addNewChatNotificationEntry(mContext, chatEntry);
                }

            } catch (Throwable e) {
                Log.e("ChatNotificationsMgr", "onMessageDataReceived: " + data, e);
            }
        }
    }

    /**
     * Drops entries without a message id and repeats of a message id already stored for the same
     * chat. Otherwise it appends the entry to its chat's list or starts a new list, saves all
     * lists, and then submits the entry to the image loader outside objSync. The notification is
     * posted from the loader's callback, not here.
     */
    private synchronized void addNewChatNotificationEntry(Context mContext, ChatMessageNotificationEntry entry) {
        if (TextUtils.isEmpty(entry.getMessageId())) {
            Log.d("ChatNotificationsMgr", "addNewChatNotificationEntry: empty messageId for entry:" + entry.getContent());
            return;
        }

        boolean wasAdded = false;
        synchronized (objSync) {
            if (!data.isEmpty()) {
                for (ArrayList<ChatMessageNotificationEntry> entries : data) {
                    if (!entries.isEmpty()) {
                        String chatId = entries.get(0).getChatId();
                        if (chatId != null && chatId.equalsIgnoreCase(entry.getChatId())) {
                            // A duplicate returns before anything is saved or any image is loaded,
                            // so a repeated push causes no repost.
                            for (int i = entries.size() - 1; i >= 0; i--) {
                                ChatMessageNotificationEntry item = entries.get(i);
                                if (entry.getMessageId().equals(item.getMessageId())) {
                                    Log.d("ChatNotificationsMgr", "addNewChatNotificationEntry: duplicated messageId for entry:" + entry.getContent());
                                    return;
                                }
                            }
                            entries.add(entry);
                            wasAdded = true;
                            break;
                        }
                    }
                }
            }
            if (!wasAdded) {
                ArrayList<ChatMessageNotificationEntry> entries = new ArrayList<>();
                entries.add(entry);
                data.add(entries);
            }

            ChatNotificationsDataManager.getInstance().saveEntries(mContext, data);
        }
        chatNotificationImageLoader.submit(mContext, entry);
    }

    /**
     * The stored messages of chatId, or null.
     */
    private ArrayList<ChatMessageNotificationEntry> findChatEntries(String chatId) {
        // Both callers call this while holding objSync.
        for (ArrayList<ChatMessageNotificationEntry> entries : data) {
            if (!entries.isEmpty() && entries.get(0).getChatId() != null && entries.get(0).getChatId().equalsIgnoreCase(chatId)) {
                return entries;
            }
        }
        return null;
    }

    /**
     * notificationId is the chat id that tags the notification. Returns null when that chat has
     * no stored messages; the entry's getEntryReplyTo is null when messageId is not among them.
     */
    public ChatMessageNotificationEntry buildNewReplyEntry(Context context, String notificationId, String messageId, String replyText) {
        synchronized (objSync) {
            ArrayList<ChatMessageNotificationEntry> entries = findChatEntries(notificationId);
            if (entries == null) {
                return null;
            }
            // If a message id appears more than once, the last match wins. The chat's first entry
            // supplies the chat fields for the reply.
            ChatMessageNotificationEntry replyTo = null;
            for (ChatMessageNotificationEntry entry : entries) {
                if (entry.getMessageId().equals(messageId)) {
                    replyTo = entry;
                }
            }
            return ChatMessageNotificationEntry.buildReply(entries.get(0), replyTo, replyText,
                    UserDataManager.getInstance().getUserId(), UserDataManager.getInstance().getUserFullName());
        }
    }

    /**
     * The sent reply joins its chat's messages as the current user's, and the notification shows it.
     */
    public void onMessageReplySent(Context context, ChatMessageNotificationEntry entry) {
        synchronized (objSync) {
            // The mark is cleared before the add, so the refresh that the add triggers no longer
            // shows the failed sub text.
            replyFailedChatIds.remove(entry.getChatId());
        }
        addNewChatNotificationEntry(context, entry);
    }

    /**
     * The chat's notification is posted again with a "not sent" sub text.
     */
    public void onMessageReplyFailed(Context context, String notificationId) {
        ArrayList<ChatMessageNotificationEntry> entries;
        synchronized (objSync) {
            // The mark is set even when the chat has no stored messages, in which case nothing is
            // reposted. The first stored entry is used only to identify the chat.
            replyFailedChatIds.add(notificationId);
            entries = findChatEntries(notificationId);
        }
        if (entries != null) {
            refreshNotification(context, entries.get(0));
        }
    }

    /**
     * Reposts only the chat of chatEntry, found by chat id ignoring case. The stored list is what
     * gets shown, not chatEntry alone. When no chats are stored at all, it cancels the untagged
     * notification with the shared id and posts nothing.
     */
    public synchronized void refreshNotification(Context context, ChatMessageNotificationEntry chatEntry) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        synchronized (objSync) {
            if (data == null || data.isEmpty()) {
                manager.cancel(10257);
                return;
            }

            for (ArrayList<ChatMessageNotificationEntry> entries : data) {
                if (entries.isEmpty()) continue;
                String entryChatId = entries.get(0).getChatId();
                if (entryChatId != null) {
                    if (entryChatId.equalsIgnoreCase(chatEntry.getChatId())) {
                        processChatEntry(context, entries, manager);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds and posts one chat's notification from its stored list: a dynamic conversation
     * shortcut, a messaging style with one message per entry, tap and dismiss intents, an optional
     * reply action and a large icon. It runs under objSync from refreshNotification.
     */
    private void processChatEntry(Context mContext, ArrayList<ChatMessageNotificationEntry> entries, NotificationManager manager) {
        if(entries == null || entries.isEmpty()) {
            return;
        }

        // Without a non-blank full name for the current user, nothing is posted, because the
        // messaging style needs that Person.
        if (personCurrent == null) {
            String userName = UserDataManager.getInstance().getUserFullName();
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userName.trim())) {
                Log.d("ChatNotificationsMgr", "refreshNotification: currentUserName is empty");
                return;
            } else {
                personCurrent = new Person.Builder().setName(userName).build();
            }
        }

        ChatMessageNotificationEntry base = entries.get(0);
        PersonImageLoader.PersonHolder basePerson = chatNotificationImageLoader.getPerson(mContext, base);

        Intent intent = new Intent(mContext, AppRootActivity.class);
        // The action carries the chat id, so intents for different chats differ under
        // Intent.filterEquals. Each chat therefore gets its own PendingIntent despite the shared
        // request code 0.
        intent.setAction(mContext.getPackageName() + ".chat/" + base.getChatId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notification", 1);
        intent.putExtra("notification-open-conversationId", base.getChatId());
        intent.putExtra("notification-payload", buildNotificationPayload(base.getChatId()));

        // The shortcut id and locus id are the chat id, and the notification sets the same ids
        // below, which links the notification to this conversation shortcut.
        ShortcutInfoCompat.Builder shortcutBuilder = new ShortcutInfoCompat.Builder(mContext, base.getChatId())
                .setLocusId(new LocusIdCompat(base.getChatId()))
                .setIntent(intent)
                .setLongLived(true);

        TeamImageLoader.TeamImageHolder teamImageHolder = null;
        if (base.isGroupChat()) {
            teamImageHolder = chatNotificationImageLoader.getTeamImageHolder(mContext, base);
            shortcutBuilder.setShortLabel(base.getChatTitle());
            if (teamImageHolder != null) {
                shortcutBuilder.setIcon(IconCompat.createWithBitmap(teamImageHolder.getBitmap()));
            }
        } else {
            // A one-to-one chat is labelled with the loaded sender's name, or with the chat title
            // when no sender is loaded.
            shortcutBuilder.setShortLabel((basePerson == null || basePerson.getPerson().getName() == null) ? base.getChatTitle() : basePerson.getPerson().getName());
            if (basePerson != null && basePerson.getPerson().getIcon() != null) {
                shortcutBuilder.setIcon(basePerson.getPerson().getIcon());
            }
        }
        shortcutBuilder.setActivity(new ComponentName(mContext.getPackageName(), AppLoaderActivity.class.getName()));

        ShortcutManagerCompat.pushDynamicShortcut(mContext, shortcutBuilder.build());

        NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(personCurrent);
        if (!base.isAnonymous()) {
            PersonImageLoader.PersonHolder person;
            for (ChatMessageNotificationEntry entry : entries) {
                // A reply sent from the notification is the current user's own message.
                if (entry.getEntryReplyTo() != null) {
                    messagingStyle.addMessage(new NotificationCompat.MessagingStyle.Message(
                            entry.getContent(), entry.getTimestamp(), personCurrent));
                    continue;
                }
                // In a one-to-one chat every message uses the first entry's sender. In a group
                // chat, a message from a different user id is looked up for its own entry.
                // Messages whose sender has no loaded holder are left out.
                person = basePerson;
                if (base.isGroupChat() && (person == null || !person.getId().equals(entry.getUserId()))) {
                    person = chatNotificationImageLoader.getPerson(mContext, entry);
                }

                if (person != null) {
                    messagingStyle.addMessage(new NotificationCompat.MessagingStyle.Message(
                            entry.getContent(), entry.getTimestamp(), person.getPerson()
                    ));
                }
            }
        } else {
            // In an anonymous chat every message not sent as a reply shows the same nameless
            // Person with the launcher icon, so senders are not told apart.
            if (personAnonymous == null) {
                personAnonymous = new Person.Builder()
                        .setName("")
                        .setIcon(IconCompat.createWithBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher)))
                        .setKey("ANON_USER_ID")
                        .build();
            }
            for (ChatMessageNotificationEntry entry : entries) {
                messagingStyle.addMessage(new NotificationCompat.MessagingStyle.Message(
                        entry.getContent(), entry.getTimestamp(), entry.getEntryReplyTo() != null ? personCurrent : personAnonymous
                ));
            }
        }

        // When every message was left out, nothing is posted, although the shortcut has already
        // been pushed.
        if (messagingStyle.getMessages().isEmpty()) {
            return;
        }

        if (base.isGroupChat()) {
            messagingStyle.setConversationTitle(base.getChatTitle());
        }
        messagingStyle.setGroupConversation(base.isGroupChat());

        // FLAG_ONE_SHOT lets each PendingIntent fire once; every repost builds fresh tap and
        // dismiss intents.
        PendingIntent onClickPendingIntent = PendingIntent.getActivity(mContext, 0, intent, Utils.adaptPendingIntentFlagsToMutable(PendingIntent.FLAG_ONE_SHOT));

        Intent intentDel = new Intent(mContext, ChatNotificationDismissalReceiver.class);
        // The chat id in the action keeps the dismiss broadcasts of different chats apart, in the
        // same way as the tap intent.
        intentDel.setAction("com.ct.action.delete.notification" + base.getChatId());
        intentDel.putExtra("notification-delete-conversationId", base.getChatId());
        PendingIntent onDeleteIntent = PendingIntent.getBroadcast(mContext, 0, intentDel, Utils.adaptPendingIntentFlagsToMutable(PendingIntent.FLAG_ONE_SHOT));

        // Chats flagged silent post to the util channel, and all others to the sound channel.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, getChannelId(base.isSilent() ? channelUtilId : channelId));
        notificationBuilder
                .setStyle(messagingStyle)
                .setContentTitle(base.getChatTitle())
                .setContentText(base.getContent())
                .setSmallIcon(getNotificationIcon(mContext))
                .setContentIntent(onClickPendingIntent)
                .setDeleteIntent(onDeleteIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setWhen(base.getTimestamp())
                .setShortcutId(base.getChatId())
                .setLocusId(new LocusIdCompat(base.getChatId()))
                .setShowWhen(true);

        if (FeatureFlagsManager.getInstance().isNotificationReplyEnabled()) {
            // The reply action targets the newest entry in the list, which is the message id
            // buildNewReplyEntry later looks up as replyTo.
            notificationBuilder.addAction(ChatNotificationReplyReceiver.buildReplyAction(mContext, base.getChatId(), entries.get(entries.size() - 1).getMessageId()));
        }
        if (base.isGroupChat()) {
            // Only group chats with more than one message get a count; for example, 3 entries are
            // formatted into the sub text string as 3.
            if (entries.size() > 1) {
                notificationBuilder.setSubText(String.format(mContext.getString(R.string.chat_notification_subtext), entries.size()));
            }
            if (teamImageHolder != null) {
                notificationBuilder.setLargeIcon(teamImageHolder.getBitmap());
            } else {
                // Without a team picture, the icon falls back first to a rounded channel or group
                // drawable in the chat color, and then to the launcher icon.
                Bitmap roundedBitmap = null;
                if (base.isChannelChat()) {
                    roundedBitmap = buildRoundedBitmapFromResource(mContext, R.drawable.chat_channel_icon, base.getChatColor(mContext), bitmapsRoundedChannelChat);
                } else if (base.isGroupChat()) {
                    roundedBitmap = buildRoundedBitmapFromResource(mContext, R.drawable.chat_group_icon, base.getChatColor(mContext), bitmapsRoundedGroupChat);
                }

                if (roundedBitmap != null) {
                    Log.d("ChatNotificationsMgr", "processChatEntry: chatPool.size=" + bitmapsRoundedGroupChat.size() + "; channelPool.size=" + bitmapsRoundedChannelChat.size());
                    notificationBuilder.setLargeIcon(roundedBitmap);
                } else {
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher));
                }
            }
        } else if (basePerson != null && basePerson.getBitmap() != null) {
            notificationBuilder.setLargeIcon(basePerson.getBitmap());
        }

        // The failed-reply sub text is set last, so it replaces the message count of a group chat.
        if (replyFailedChatIds.contains(base.getChatId())) {
            notificationBuilder.setSubText(mContext.getString(R.string.chat_notification_reply_failed));
        }

        try {
            // Posting under tag chatId with the fixed id replaces the chat's existing notification
            // instead of adding a second one. Any Throwable from build or notify is only logged.
            manager.notify(base.getChatId(), 10257, notificationBuilder.build());
        } catch (Throwable e) {
            Log.e("ChatNotificationsMgr", "processChatEntry: " + base.getChatId(), e);
        }
    }

    /**
     * Returns the cached bitmap for this color, or builds one through RoundingBitmapUtility from
     * the drawable and the color. A null result is not cached, so a later call tries to build it
     * again.
     */
    private Bitmap buildRoundedBitmapFromResource(Context context, int drawableResId, int color, Map<Integer, Bitmap> map) {
        Bitmap roundedBitmap = map.get(color);
        if (roundedBitmap == null) {
            RoundingBitmapUtility roundingBitmapUtility = new RoundingBitmapUtility(context, BitmapFactory.decodeResource(context.getResources(), drawableResId), color);
            roundedBitmap = roundingBitmapUtility.buildRoundedBitmap();
            if (roundedBitmap != null) {
                map.put(color, roundedBitmap);
            }
        }

        return roundedBitmap;
    }
}

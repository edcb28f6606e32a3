/*
 * Stores chat-notification data in files whose names start with the current theme type name.
 * Initialize must run first, because getInstance returns null until it does; it computes the
 * file-name prefixes once. The entry list is stored as one serialized object through FilesManager,
 * and sender and team-chat bitmaps are stored one file per id. All reads and writes are
 * synchronized on the single instance, so a save and a read do not interleave.
 */
package com.elvero.connecteam.app_v2.managers;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;

import java.util.ArrayList;

public class ChatNotificationsDataManager {

    private static volatile ChatNotificationsDataManager instance;
    private String fileNameEntries;
    private String fileNamePersonBitmap;
    private String fileNameTeamChatBitmap;
    private String fileNameAnonChatSenderBitmap;

    private ChatNotificationsDataManager() {}

    /**
     * Only the first call has any effect; the theme name read then is fixed for the rest of the
     * process, even if later calls pass another context.
     */
    public static void Initialize(Context context) {
        if (ChatNotificationsDataManager.instance == null) {
            synchronized (ChatNotificationsDataManager.class) {
                if (ChatNotificationsDataManager.instance == null) {
                    ChatNotificationsDataManager.instance = new ChatNotificationsDataManager();
                    ChatNotificationsDataManager.instance.init(context);
                }
            }
        }
    }

    public static ChatNotificationsDataManager getInstance() {
        return ChatNotificationsDataManager.instance;
    }

    private void init(Context context) {
        ThemeDataSourceManager themeDataSourceManager = ThemeDataSourceManager.getInstance(context);
        fileNameEntries = themeDataSourceManager.themeTypeName(context) + "_chat_notifications_entries_v3";
        fileNamePersonBitmap = themeDataSourceManager.themeTypeName(context) + "_person_v2_";
        fileNameTeamChatBitmap = themeDataSourceManager.themeTypeName(context) + "_teamchat_v2_";
        fileNameAnonChatSenderBitmap = themeDataSourceManager.themeTypeName(context) + "_anonchat_sender_v1_";
    }

    public synchronized void saveEntries(Context context, ArrayList entries) {
        FilesManager.serializeObject(context, entries, fileNameEntries);
    }

    /**
     * Returns null whenever the stored object is not an ArrayList, including when FilesManager
     * returns null.
     */
    public synchronized ArrayList readEntries(Context context) {
        Object entries = FilesManager.deserializeObject(context, fileNameEntries);
        if (entries instanceof ArrayList) {
            return (ArrayList) entries;
        }

        return null;
    }


    /**
     * The file name is the prefix plus the id's hashCode, so read and save must use the same id;
     * example: "ab".hashCode() is 97*31+98 = 3105, giving "<theme>_person_v2_3105", and a negative
     * hash adds a "-" to the name.
     */
    public synchronized void savePersonBitmap(Context context, Bitmap bitmap, String senderId) {
        FilesManager.compressBitmap(context, bitmap, fileNamePersonBitmap + senderId.hashCode());
    }

    public synchronized Bitmap readPersonBitmap(Context context, String senderId) {
        return FilesManager.decompressBitmap(context, fileNamePersonBitmap + senderId.hashCode());
    }


    /**
     * Team-chat images use their own prefix, so a chat id and a sender id with equal hashes do not
     * share a file.
     */
    public synchronized void saveTeamChatBitmap(Context context, Bitmap bitmap, String chatId) {
        FilesManager.compressBitmap(context, bitmap, fileNameTeamChatBitmap + chatId.hashCode());
    }

    /**
     * Looks up the same file name that saveTeamChatBitmap writes for this chat id.
     */
    public synchronized Bitmap readTeamChatBitmap(Context context, String chatId) {
        return FilesManager.decompressBitmap(context, fileNameTeamChatBitmap + chatId.hashCode());
    }

}

/*
 * Stores two lists, data-notification entries and update-notification entries, each as one
 * serialized object in a file named with the current theme type name. Initialize sets up the
 * single instance and both file names; getInstance returns null until it has run. Reads and writes
 * are synchronized on the instance.
 */
package com.elvero.connecteam.app_v2.managers;

import android.content.Context;

import com.elvero.connecteam.app_v2.managers.ThemeDataSourceManager.ThemeDataSourceManager;

import java.util.ArrayList;

public class DataNotificationsDataManager {

    private static volatile DataNotificationsDataManager instance;
    private String fileNameEntries;
    private String fileNameUpdateNotificationsEntries;

    private DataNotificationsDataManager() {
    }

    /**
     * Only the first call creates the instance, so the theme prefix is fixed by that call's
     * context.
     */
    public static void Initialize(Context context) {
        if (DataNotificationsDataManager.instance == null) {
            synchronized (DataNotificationsDataManager.class) {
                if (DataNotificationsDataManager.instance == null) {
                    DataNotificationsDataManager.instance = new DataNotificationsDataManager();
                    DataNotificationsDataManager.instance.init(context);
                }
            }
        }
    }

    public static DataNotificationsDataManager getInstance() {
        return DataNotificationsDataManager.instance;
    }

    private void init(Context context) {
        ThemeDataSourceManager themeDataSourceManager = ThemeDataSourceManager.getInstance(context);
        fileNameEntries = themeDataSourceManager.themeTypeName(context) + "_data_notifications_entries_v1";
        fileNameUpdateNotificationsEntries = themeDataSourceManager.themeTypeName(context) + "_update_notifications_entries_v1";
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
     * The update-notification list has its own file, so saving it never overwrites the
     * data-notification entries.
     */
    public synchronized void saveUpdateNotificationsEntries(Context context, ArrayList entries) {
        FilesManager.serializeObject(context, entries, fileNameUpdateNotificationsEntries);
    }

    public synchronized ArrayList readUpdateNotificationsEntries(Context context) {
        Object entries = FilesManager.deserializeObject(context, fileNameUpdateNotificationsEntries);
        if (entries instanceof ArrayList) {
            return (ArrayList) entries;
        }

        return null;
    }

}

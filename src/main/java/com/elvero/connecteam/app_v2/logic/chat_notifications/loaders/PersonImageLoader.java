/*
 * Loads sender avatars for chat notifications, keyed by user id, and turns each result into an
 * androidx Person kept in memory. finishTask is overridden to build a Person, with the rounded
 * bitmap as its icon when there is one, and store it with that bitmap in a PersonHolder. Once a
 * holder exists for a user, onPreSubmitCheck hands it straight to the listener and no fetch
 * starts. getPerson reads the same map, creating and storing an icon-less holder when none exists.
 */
package com.elvero.connecteam.app_v2.logic.chat_notifications.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.Person;
import androidx.core.graphics.drawable.IconCompat;

import com.elvero.connecteam.app_v2.logic.chat_notifications.ChatMessageNotificationEntry;
import com.elvero.connecteam.app_v2.managers.ChatNotificationsDataManager;

import java.util.HashMap;

public class PersonImageLoader extends BaseImageLoader {
    private final Object objSync = new Object();
    /**
     * Holders by user id, guarded by objSync; entries are only added or replaced in this class,
     * never removed.
     */
    private final HashMap<String, PersonHolder> personHashMap = new HashMap<>();

    public PersonImageLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean onPreSubmitCheck(ChatMessageNotificationEntry chatMessageNotificationEntry, ImageLoaderListener imageLoaderListener) {
        PersonHolder personHolder;

        synchronized (objSync) {
            personHolder = personHashMap.get(getId(chatMessageNotificationEntry));
        }

        if (personHolder != null) {
            // On this path the listener receives the PersonHolder itself, not a Bitmap.
            imageLoaderListener.onComplete(personHolder);

            return true;
        }

        return false;
    }

    @Override
    protected String getId(ChatMessageNotificationEntry chatMessageNotificationEntry) {
        return chatMessageNotificationEntry.getUserId();
    }

    @Override
    protected String getImageUrl(ChatMessageNotificationEntry chatMessageNotificationEntry) {
        return chatMessageNotificationEntry.getUserProfileUrl();
    }

    @Override
    protected Bitmap readBitmap(String key) {
        Log.d(getTag(), "readBitmap: " + key);
        // key is the hashed cache key produced by the base class, not a user id.
        return ChatNotificationsDataManager.getInstance().readPersonBitmap(context, key);
    }

    @Override
    protected void saveBitmap(String key, Bitmap bitmap) {
        Log.d(getTag(), "saveBitmap: " + key);
        ChatNotificationsDataManager.getInstance().savePersonBitmap(context, bitmap, key);
    }

    @Override
    protected void finishTask(ChatMessageNotificationEntry chatMessageNotificationEntry, Bitmap bitmap, ImageLoaderListener imageLoaderListener) {
        // getId returns the user id, so the holder is keyed the same way onPreSubmitCheck and
        // getPerson look it up.
        String personId = getId(chatMessageNotificationEntry);

        if (!TextUtils.isEmpty(personId)) {
            Person person;

            if (bitmap != null) {
                person = new Person.Builder()
                        .setName(chatMessageNotificationEntry.getUserName())
                        .setKey(chatMessageNotificationEntry.getUserId())
                        .setIcon(IconCompat.createWithBitmap(bitmap))
                        .build();

            } else {
                // A failed or empty fetch still stores an icon-less Person, so later submits for
                // this user are answered from the map and the image is not fetched again.
                person = new Person.Builder()
                        .setName(chatMessageNotificationEntry.getUserName())
                        .setKey(chatMessageNotificationEntry.getUserId())
                        .build();
            }

            synchronized (objSync) {
                personHashMap.put(chatMessageNotificationEntry.getUserId(), new PersonHolder(personId, person, bitmap));
            }
        }

        // Called after the holder is stored, so the id is freed and the listener notified only
        // once the holder is visible.
        super.finishTask(chatMessageNotificationEntry, bitmap, imageLoaderListener);
    }

    /**
     * Always returns a holder. If none is stored, one without an icon is built and stored, and
     * from then on submit for that user stops at onPreSubmitCheck without fetching.
     */
    public PersonHolder getPerson(ChatMessageNotificationEntry chatMessageNotificationEntry) {
        PersonHolder personHolder;

        synchronized (objSync) {
            personHolder = personHashMap.get(getId(chatMessageNotificationEntry));
        }

        if (personHolder != null) {
            Log.d(getTag(), "getPerson: holder is present for id=" + getId(chatMessageNotificationEntry));

        } else {
            Log.d(getTag(), "getPerson: holder is absent for id=" + getId(chatMessageNotificationEntry));
            Person person = new Person.Builder()
                    .setName(chatMessageNotificationEntry.getUserName())
                    .setKey(chatMessageNotificationEntry.getUserId())
                    .build();

            personHolder = new PersonHolder(getId(chatMessageNotificationEntry), person, null);

            synchronized (objSync) {
                personHashMap.put(chatMessageNotificationEntry.getUserId(), personHolder);
            }
        }

        return personHolder;
    }

    @Override
    protected String getTag() {
        return "PersonImLoader";
    }

    /**
     * One user's Person together with the rounded bitmap it was built from; bitmap is null when
     * the Person has no icon.
     */
    public static class PersonHolder {
        final String id;
        final Bitmap bitmap;
        final Person person;

        public PersonHolder(String id, Person person, Bitmap bitmap) {
            this.id = id;
            this.bitmap = bitmap;
            this.person = person;
        }

        public String getId() {
            return id;
        }

        public Person getPerson() {
            return person;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}

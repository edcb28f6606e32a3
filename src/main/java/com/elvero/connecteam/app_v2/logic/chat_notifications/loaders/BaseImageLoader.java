/*
 * Fetches an image for a chat notification entry through a Volley ImageLoader, crops it to a
 * circle and hands the result to a listener. A subclass picks the id and URL from the entry,
 * stores bitmaps through readBitmap and saveBitmap, and may answer a request itself in
 * onPreSubmitCheck. submit checks its inputs, skips ids already being fetched, and posts the
 * Volley request to the main thread. Each final Volley outcome ends in finishTask, which frees the
 * id and notifies the listener. Subclasses override finishTask to record results and call the base
 * version last so the id is freed.
 */
package com.elvero.connecteam.app_v2.logic.chat_notifications.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elvero.connecteam.app_v2.logic.chat_notifications.ChatMessageNotificationEntry;
import com.elvero.connecteam.app_v2.networking.ConnectionHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseImageLoader {
    /**
     * Volley loader whose cache is backed by the subclass storage, so a cache hit skips the
     * network.
     */
    private final ImageLoader imageLoader;
    /**
     * Handler on the context's main looper; Volley's ImageLoader.get must run on the main thread,
     * which is why submit posts the request through this handler.
     */
    private final Handler handlerMainThread;
    private final Object objSyncIds = new Object();
    /**
     * Ids with a fetch in flight, guarded by objSyncIds; an id is added in submit and removed only
     * by clear through finishTask. While an id is listed, further submits for it return without
     * ever calling their listener.
     */
    private final List<String> idsFetching = new ArrayList<>();
    protected final Context context;

    protected BaseImageLoader(Context context) {
        this.context = context;
        handlerMainThread = new Handler(context.getMainLooper());
        imageLoader = new ImageLoader(
                ConnectionHandler.GetInstance(context).getRequestQueue(),
                new ImageLoader.ImageCache() {
                    @Override
                    public Bitmap getBitmap(String key) {
                        // The cache key Volley builds for a request is reduced to its String
                        // hashCode in decimal, e.g. a key hashing to -1234 is stored as "-1234";
                        // putBitmap applies the same reduction, so reads and writes use matching
                        // names.
                        Bitmap bitmap = readBitmap(String.valueOf(key.hashCode()));
                        if (bitmap == null) {
                            Log.d(getTag(), "getBitmap: " + key + " -> none");
                        } else {
                            Log.d(getTag(), "getBitmap: " + key + " -> present");
                        }

                        return bitmap;
                    }

                    @Override
                    public void putBitmap(String key, Bitmap bitmap) {
                        Log.d(getTag(), "putBitmap: " + key);
                        saveBitmap(String.valueOf(key.hashCode()), bitmap);
                    }
                }
        );
    }

    protected abstract Bitmap readBitmap(String key);

    protected abstract void saveBitmap(String key, Bitmap bitmap);

    /**
     * Empty ids are ignored here because submit never adds them to the list.
     */
    private void clear(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        synchronized (objSyncIds) {
            idsFetching.remove(id);
        }
    }

    /**
     * The id is freed before the listener runs, so a submit issued from inside the listener is not
     * rejected as a duplicate; bitmap is null on every failure path.
     */
    protected void finishTask(ChatMessageNotificationEntry chatMessageNotificationEntry, Bitmap bitmap, ImageLoaderListener imageLoaderListener) {

        clear(getId(chatMessageNotificationEntry));

        imageLoaderListener.onComplete(bitmap);
    }

    public void submit(ChatMessageNotificationEntry chatMessageNotificationEntry, ImageLoaderListener imageLoaderListener) {
        final String id = getId(chatMessageNotificationEntry);
        final String url = getImageUrl(chatMessageNotificationEntry);

        // Entries without an id or a URL are dropped here, and their listener is never called.
        if (TextUtils.isEmpty(id)) {
            Log.d(getTag(), "submitTask: empty ID: " + url);
            return;
        }

        if (TextUtils.isEmpty(url)) {
            Log.d(getTag(), "submitTask: empty URL of id=" + id);
            return;
        }

        // A true result means the subclass has already answered the listener, so nothing is
        // fetched and the id is not listed.
        if (onPreSubmitCheck(chatMessageNotificationEntry, imageLoaderListener)) {
            return;
        }

        // The check and the add share one lock, so two threads submitting the same id cannot both
        // start a fetch.
        synchronized (objSyncIds) {
            if (idsFetching.contains(id)) {
                Log.d(getTag(), "submitTask: already in the pipeline: " + id + "/" + url);
                return;
            } else {
                idsFetching.add(id);
            }
        }

        handlerMainThread.post(() -> {
            imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    // Only the downloaded or cached original is rounded; the rounded copy goes to
                    // the listener, while the Volley cache receives the unrounded bitmap.
                    if (bitmap != null) {
                        RoundingBitmapUtility roundingBitmapUtility = new RoundingBitmapUtility(context, bitmap);
                        final Bitmap bitmapRounded = roundingBitmapUtility.buildRoundedBitmap();

                        if (bitmapRounded != null) {
                            finishTask(chatMessageNotificationEntry, bitmapRounded, imageLoaderListener);

                            return;
                        } else {
                            Log.d(getTag(), "submit: no bitmapRounded: " + url);
                        }

                    } else if (isImmediate) {
                        Log.d(getTag(), "submit: no immediate bitmap: " + url);
                        // the listener is called again once the request completes
                        return;
                    } else {
                        Log.d(getTag(), "submit: no bitmap: " + url);
                    }

                    // Reached when rounding returns null or the final response carries no bitmap;
                    // the task still finishes so the id is freed.
                    finishTask(chatMessageNotificationEntry, null, imageLoaderListener);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(getTag(), "submit: onErrorResponse: " + url, error);
                    finishTask(chatMessageNotificationEntry, null, imageLoaderListener);
                }
            });
        });
    }

    protected abstract boolean onPreSubmitCheck(ChatMessageNotificationEntry chatMessageNotificationEntry, ImageLoaderListener imageLoaderListener);

    protected abstract String getId(ChatMessageNotificationEntry chatMessageNotificationEntry);

    protected abstract String getImageUrl(ChatMessageNotificationEntry chatMessageNotificationEntry);

    protected abstract String getTag();

    /**
     * onComplete receives a rounded Bitmap or null from finishTask, or a subclass holder object
     * when onPreSubmitCheck answers from memory, so callers must check the type of result.
     */
    public interface ImageLoaderListener {
        void onComplete(Object result);
    }
}

/*
 * Turns an incoming share, view or process-text intent into a list of maps and resolves it through
 * a React Native Promise. sendFileNames picks a branch by action and MIME type. Non-text SEND and
 * SEND_MULTIPLE become file entries via getMediaUris, and text SEND becomes one text or link
 * entry. VIEW yields its data string and PROCESS_TEXT its selected text. File entries resolve each
 * stream URI to an absolute path, and buildMap stores only non-empty fields.
 * appendSendIntentExtras copies a share onto another intent, and clearFileNames removes the
 * payload extra matching the type.
 */
package com.elvero.connecteam.app_v2.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.elvero.connecteam.app_v2.utils.FileDirectory;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class ReceiveSharingIntentHelper {
    /**
     * True only for SEND or SEND_MULTIPLE with a non-empty type; VIEW and PROCESS_TEXT intents
     * give false.
     */
    static public boolean hasSendIntent(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();

        return !TextUtils.isEmpty(type) && (
                Objects.equals(action, Intent.ACTION_SEND) || Objects.equals(action, Intent.ACTION_SEND_MULTIPLE));
    }

    /**
     * Copies action, type and every extra from baseIntent onto intent and reports whether it did;
     * the target intent must be non-null.
     */
    public boolean appendSendIntentExtras(Intent baseIntent, Intent intent) {
        if (baseIntent == null || !hasSendIntent(baseIntent)) {
            return false;
        }

        intent.setAction(baseIntent.getAction());
        intent.setType(baseIntent.getType());
        intent.putExtras(baseIntent);

        return true;
    }

    public void sendFileNames(final Context context, Intent currentIntent, Promise promise) {
        try {
            String action = currentIntent.getAction();
            // Only a VIEW intent, which carries just its data, may come without a type.
            String type = currentIntent.getType();

            // file type should not be undefined
            if (type == null && !Objects.equals(action, Intent.ACTION_VIEW)) {
                // Reached for any action other than VIEW whose type is null, including
                // PROCESS_TEXT.
                Log.d("ReceiveSharingHlpr", "sendFileNames: no type!");
                promise.reject("error", "Invalid file type.");
                return;
            }

            // Warning: the Type of text/plain may be passed when the real type is text/x-uri!
            if (type != null && !type.startsWith("text") &&
                    (Objects.equals(action, Intent.ACTION_SEND) || Objects.equals(action, Intent.ACTION_SEND_MULTIPLE))) {
                // Example: SEND_MULTIPLE of type image/jpeg carrying two resolvable streams
                // resolves a list of two file maps.
                WritableArray dataList = getMediaUris(currentIntent, context);
                // A share without a stream has nothing in it.
                if (dataList == null) {
                    dataList = new WritableNativeArray();
                }
                promise.resolve(dataList);
            }
            // Text
            else if (type != null && type.startsWith("text") && Objects.equals(action, Intent.ACTION_SEND)) {
                // A failed extra read leaves the value null, which then falls into the stream
                // branch below.
                String text = null; String subject = null;
                try {
                    text = currentIntent.getStringExtra(Intent.EXTRA_TEXT);
                    subject = currentIntent.getStringExtra(Intent.EXTRA_SUBJECT);

                } catch (Exception ignored) {
                }

                //// if text is empty send all possible data...
                if (TextUtils.isEmpty(text)) {
                    // With no text extra, the shared streams are reported instead, or none.
                    WritableArray dataList = getMediaUris(currentIntent, context);
                    if (dataList == null) {
                        dataList = new WritableNativeArray();
                    }
                    promise.resolve(dataList);
                }
                else {
                    WritableMap map;
                    WritableArray dataList = new WritableNativeArray();
                    // Text beginning with "http" is stored as weblink with mimeType text/x-uri;
                    // any other text goes into text with text/plain. The subject is added in both
                    // cases when it is non-empty.
                    if (text != null && text.startsWith("http")) {
                        // getIntent().getType() type is text/plain if shared as link - use text/x-uri
                        map = buildMap("text/x-uri", null, null, 0, null, null, text, subject);
                    } else {
                        // getIntent().getType() type is text/plain if shared as text
                        map = buildMap("text/plain", null, null, 0, null, text, null, subject);
                    }
                    dataList.pushMap(map);
                    promise.resolve(dataList);
                }

            } else if (Objects.equals(action, Intent.ACTION_VIEW)) {
                // The data string is reported as a text/x-uri weblink whatever the intent's type
                // is.
                String uri = currentIntent.getDataString();
                // Empty data resolves an empty list.
                WritableArray dataList = new WritableNativeArray();
                if (!TextUtils.isEmpty(uri)) {
                    WritableMap map = buildMap("text/x-uri", null, null, 0, null, null, uri, null);
                    dataList.pushMap(map);
                }
                promise.resolve(dataList);
            } else if (Objects.equals(action, Intent.ACTION_PROCESS_TEXT)) {

                // The selected text is reported as text/plain with no subject.
                String text = currentIntent.getStringExtra(Intent.EXTRA_PROCESS_TEXT);

                // Empty text resolves an empty list.
                WritableArray dataList = new WritableNativeArray();
                if (!TextUtils.isEmpty(text)) {
                    WritableMap map = buildMap("text/plain", null, null, 0, null, text, null, null);
                    dataList.pushMap(map);
                }
                promise.resolve(dataList);
            } else {
                // Reached, for example, by a text type with SEND_MULTIPLE, which no branch above
                // accepts.
                promise.reject("error", "Invalid file type.");
            }

        } catch (Throwable t) {
            // Any throwable, including one from a null currentIntent, rejects the promise with its
            // string form instead of propagating.
            promise.reject("error", t.toString());
        }
    }

    /**
     * Returns null for a null intent or for a SEND with no stream. Otherwise it returns a list
     * that may be empty: streams whose absolute path cannot be resolved are skipped, and any other
     * action yields no entries.
     */
    public WritableArray getMediaUris(Intent intent, Context context) {
        if (intent == null) {
            return null;
        }

        String subject = null;
        try {
            subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);

        } catch (Exception ignored) {
        }

        ContentResolver contentResolver = context.getContentResolver();

        WritableArray dataList = new WritableNativeArray();

        if (Objects.equals(intent.getAction(), Intent.ACTION_SEND)) {
            Uri value = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (value == null) {
                return null;
            }

            // A URI that FileDirectory cannot turn into a path produces no entry.
            String filePath = FileDirectory.INSTANCE.getAbsolutePath(context, value);
            if (filePath != null) {
                insertFileEntryFromFilePath(contentResolver, dataList, filePath, value, subject);
            }
        } else if (Objects.equals(intent.getAction(), Intent.ACTION_SEND_MULTIPLE)) {
            ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uriList != null) {
                for (Uri uri : uriList) {
                    String filePath = FileDirectory.INSTANCE.getAbsolutePath(context, uri);
                    if (filePath != null) {
                        insertFileEntryFromFilePath(contentResolver, dataList, filePath, uri, subject);
                    }
                }
            }
        }
        return dataList;
    }

    private void insertFileEntryFromFilePath(ContentResolver contentResolver, WritableArray dataList, String filePath, Uri value, String subject) {
        // The MIME type comes from the content resolver for each URI, not from the intent type;
        // when it is null or empty, safeInsert leaves mimeType out.
        String mimeType = contentResolver.getType(value);
        File file = new File(filePath);
        // File.length gives 0 for a missing file, and a size of 0 leaves fileSize out of the map.
        long fileSize = 0;
        try {
            fileSize = file.length();
        } catch (Throwable t) {
            Log.d("ReceiveSharingHlpr", "insertFileEntryFromFilePath: " + filePath, t);
        }
        WritableMap map = buildMap(mimeType, file.getName(), filePath, fileSize, value.toString(), null, null, subject);
        dataList.pushMap(map);
    }

    /**
     * Null or empty names and values are skipped, so absent fields are missing keys rather than
     * null entries.
     */
    private void safeInsert(String propName, String propValue, WritableMap map) {
        if (TextUtils.isEmpty(propValue) || TextUtils.isEmpty(propName)) {
            return;
        }

        map.putString(propName, propValue);
    }

    /**
     * Keys are fixed and only non-empty values are stored. fileSize is written as a decimal string
     * only when positive, so 2048 becomes "2048".
     */
    private WritableMap buildMap(String mimeType, String fileName, String filePath, long fileSize, String contentUri, String text, String weblink, String subject) {
        WritableMap map = new WritableNativeMap();
        safeInsert("mimeType", mimeType, map);
        safeInsert("fileName", fileName, map);
        safeInsert("filePath", filePath, map);
        safeInsert("contentUri", contentUri, map);
        safeInsert("text", text, map);
        safeInsert("weblink", weblink, map);
        safeInsert("subject", subject, map);
        if (fileSize > 0) {
            safeInsert("fileSize", String.valueOf(fileSize), map);
        }
        return map;
    }

    /**
     * A null type does nothing. Text types lose EXTRA_TEXT; image, video and application types
     * lose EXTRA_STREAM; any other type, such as audio, is left unchanged.
     */
    public void clearFileNames(Intent intent) {
        String type = intent.getType();
        if (type == null) {
            return;
        }

        if (type.startsWith("text")) {
            intent.removeExtra(Intent.EXTRA_TEXT);
        } else if (type.startsWith("image") ||
                type.startsWith("video") ||
                type.startsWith("application")) {
            intent.removeExtra(Intent.EXTRA_STREAM);
        }
    }
}

package com.elvero.connecteam.app_v2.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resolves a shared file's URI to a path that the app can read.
 */
public class FileDirectory {
    public static final FileDirectory INSTANCE = new FileDirectory();

    private FileDirectory() {
    }

    /**
     * A file URI gives its own path. A content URI is copied into the app's cache under its display
     * name (or its last path segment), and the copy's path is returned. Null when it can't be read.
     */
    public String getAbsolutePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        File copy = new File(context.getCacheDir(), new File(displayName(context, uri)).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            Log.d("FileDirectory", "getAbsolutePath: " + uri, e);
            return null;
        }
    }

    private String displayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.d("FileDirectory", "displayName: " + uri, e);
        }
        String segment = uri.getLastPathSegment();
        return segment != null ? segment : "shared_file";
    }
}

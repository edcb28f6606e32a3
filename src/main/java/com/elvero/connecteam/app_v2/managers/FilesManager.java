/*
 * Reads and writes data in the app's private files directory: UTF-8 text, PNG bitmaps and
 * Java-serialized objects. Each method opens its own stream by file name through the Context and
 * catches every Throwable, logging it instead of passing it on. Callers therefore see a failure
 * only as a null result, or not at all for the void writers. Files written by compressBitmap are
 * read back by decompressBitmap, and those written by serializeObject by deserializeObject, under
 * the same name. Each write uses MODE_PRIVATE, so it replaces any earlier file of that name.
 */
package com.elvero.connecteam.app_v2.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FilesManager {

    public FilesManager() {

    }

    /**
     * Returns the absolute path of the written file, or null on any failure; an empty or null name
     * or data returns null before any file is touched.
     */
    public String saveTextToFile(Context context, String filename, String data)
    {
        String retVal = null;
        if (TextUtils.isEmpty(filename) || TextUtils.isEmpty(data))
            return retVal;
        try(
                Writer          w = new BufferedWriter(
                        new OutputStreamWriter(
                                context.openFileOutput(filename, Context.MODE_PRIVATE), "UTF8"));)
        {

            // The text is followed by a CRLF, so "abc" is stored as "abc\r\n" in UTF-8.
            w.append(data).append("\r\n");

            // The path is set before the try-with-resources closes and flushes the writer; if that
            // close throws, the catch still resets the result to null.
            retVal = context.getFileStreamPath(filename).getAbsolutePath();
        }
        catch (Throwable error)
        {
            Log.d("FilesManager", "saveTextToFile", error);
            retVal = null;
        }

        return retVal;

    }

    static final String LOG_TAG = "FilesManager";

    /**
     * Returns null when the file is missing, when BitmapFactory cannot decode its bytes, or on any
     * other error.
     */
    static Bitmap decompressBitmap(Context context, String filename)
    {
        Bitmap retVal = null;

        FileInputStream is = null;

        try
        {


            is = context.openFileInput(filename);
            retVal = BitmapFactory.decodeStream(is);
        }
        catch(FileNotFoundException error)
        {
            Log.d(LOG_TAG, "deserializeObject: file not found: " + filename);
            retVal = null;
        }
        catch(Throwable error)
        {
            error.printStackTrace();
            Log.d(LOG_TAG, "deserializeObject: file=" + filename, error);
            retVal = null;
        }
        finally
        {
            // If openFileInput threw, is is still null, and the resulting exception from close is
            // swallowed here.
            try{is.close();}catch(Throwable error){}
        }

        return retVal;

    }

    static void compressBitmap(Context context, Bitmap bitmap, String filename)
    {
        FileOutputStream os = null;

        try
        {
            os = context.openFileOutput(filename, Context.MODE_PRIVATE);

            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
        }
        catch(Throwable error)
        {
            error.printStackTrace();
            Log.d(LOG_TAG, "compressBitmap:" + filename, error);
        }
        finally
        {
            try{os.close();}catch(Throwable error){}
        }

    }

    /**
     * The object and everything it references must be Serializable; otherwise writeObject throws,
     * the error is only logged, and the already-truncated file is left holding at most a partial
     * stream.
     */
    static void serializeObject(Context context, Object object, String filename)
    {
        FileOutputStream fileOutputStream = null;

        try
        {
            fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);

            ObjectOutputStream objectOutputStream = null;
            try
            {
                objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(object);
            }
            finally
            {
                // Closing the object stream also closes the file stream beneath it, so the close
                // in the outer finally repeats it and any error there is ignored.
                try{objectOutputStream.close();}catch(Throwable error){}
            }
        }
        catch(Throwable error)
        {
            error.printStackTrace();
            Log.d(LOG_TAG, "serializeObject:" + object, error);
        }
        finally
        {
            try{fileOutputStream.close();}catch(Throwable error){}
        }

    }

    /**
     * Returns the stored object, which the caller must cast, or null for a missing file,
     * unreadable data or a class that no longer matches the stored one.
     */
    static Object deserializeObject(Context context, String filename)
    {
        Object retVal = null;

        FileInputStream fileInputStream = null;

        try
        {
            fileInputStream = context.openFileInput(filename);

            ObjectInputStream objectInputStream = null;
            try
            {
                objectInputStream = new ObjectInputStream(fileInputStream);
                retVal = objectInputStream.readObject();
            }
            finally
            {
                try{objectInputStream.close();}catch(Throwable error){}
            }
        }
        catch(FileNotFoundException error)
        {
            Log.d(LOG_TAG, "deserializeObject: file not found: " + filename);
            retVal = null;
        }
        catch(Throwable error)
        {
            error.printStackTrace();
            Log.d(LOG_TAG, "deserializeObject: file=" + filename, error);
            retVal = null;
        }
        finally
        {
            try{fileInputStream.close();}catch(Throwable error){}
        }

        return retVal;

    }

}

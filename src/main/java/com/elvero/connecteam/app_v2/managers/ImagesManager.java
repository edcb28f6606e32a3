/*
 * Downloads an image from a URL on an AsyncTask and saves it as a PNG in the app's files
 * directory. The file is named after the text following the URL's last '/'. The listener hears the
 * bitmap or the failure on the main thread, and deleteImage removes such a file by the same name.
 * The helpers are static, and the singleton instance holds no state.
 */
package com.elvero.connecteam.app_v2.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class ImagesManager {

    private static volatile ImagesManager instance;

    public static ImagesManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ImagesManager.class) {
                if (instance == null) {
                    instance = new ImagesManager();
                    instance.init(context);
                }
            }
        }
        return instance;
    }

    private void init(Context context) {
    }

    /**
     * Returns true once the download has started, not when it succeeds. The name is everything
     * after the last '/', e.g. "host/a/pic.png?x=1" gives "pic.png?x=1", and a URL with no '/' is
     * used whole.
     */
    public static boolean saveImageFromURL(Context context, String imageUrl, OnDownloadImageListener listener) {
        if (imageUrl != null && !imageUrl.isEmpty()) {
            final String imageName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
            // A URL that ends in '/' yields an empty name and returns false.
            if (imageName != null && imageName.length() > 0) {
                DownloadImage downloadImage = new DownloadImage(context, imageName, listener);
                downloadImage.execute(imageUrl);
                return true;
            }
        }
        return false;
    }

    public static boolean deleteImage(Context context, String imageName) {
        if(context != null && imageName != null && imageName.length() > 0) {
            File imageFile = new File(context.getFilesDir(), imageName);
            // Returns false when no file of that name exists or it cannot be deleted.
            return imageFile.delete();
        }
        return false;
    }

    private static class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        private Context mContext;
        private String mImageName;
        private OnDownloadImageListener mListener;

        public DownloadImage(Context context, String imageName, OnDownloadImageListener listener) {
            // Keeps the application context, so the task, which can outlive its caller, holds no
            // Activity.
            mContext = context.getApplicationContext();
            mImageName = imageName;
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... URL) {

            // Only the first URL passed to execute is used.
            String imageURL = URL[0];
            Bitmap bitmap = null;
            // Download Image from URL
            try (InputStream input = new URL(imageURL).openStream()) {
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
                // Saved in the app's files directory under its name, where deleteImage finds it.
                if (bitmap != null) {
                    // A failure to save is only logged inside compressBitmap, so the listener is
                    // still told the download completed.
                    FilesManager.compressBitmap(mContext, bitmap, mImageName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A network or decode failure leaves no bitmap and is reported as a failure.
            if (mListener != null && result == null) {
                // The failure callback receives the image name as its argument.
                mListener.onDownloadImageFailed(mImageName);
            } else if (mListener != null) {
                mListener.onDownloadImageCompleted(result);
            }
        }
    }

    public interface OnDownloadImageListener {

        void onDownloadImageCompleted(Bitmap imageBitmap);

        void onDownloadImageFailed(String errorStatus);
    }
}

/*
 * execute(url) runs doInBackground on a worker thread, which streams the response body of urls[0]
 * into targetPath and returns the File, or null on any IOException. onPostExecute then runs on the
 * main thread and takes that null as the failure signal, so the callback only receives a file
 * whose download finished.
 */
package com.evvivan.vika.Utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.evvivan.vika.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at the url given to execute into targetPath, off the main thread, then hands
 * it to PostDownload. A failed download leaves no file behind, closes the progress dialog the
 * caller opened and shows the download error instead.
 */
public class DownloadFileAsync extends AsyncTask<String, Void, File> {

    private static final String TAG = "DownloadFileAsync";
    private String targetPath;
    private Context context;
    private PostDownload callback;

    public interface PostDownload {
        void downloadDone(File file);
    }

    public DownloadFileAsync(String targetPath, Context context, PostDownload callback) {
        this.targetPath = targetPath;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(String... urls) {
        File file = new File(targetPath);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                // Any status other than 200 becomes an IOException, so it takes the same
                // delete-and-return-null path as a network error; no file has been opened yet at
                // this point.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + urls[0]);
                }
                // If the directory cannot be created, the FileOutputStream below throws
                // FileNotFoundException, which is an IOException and so lands in the same catch.
                file.getParentFile().mkdirs();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG, "download failed", e);
            // Removes a partly written file; when nothing was written, delete just returns false.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            callback.downloadDone(file);
        } else {
            VikaDialogs.stopProgress();
            Toast.makeText(context, context.getString(R.string.dowloading_file_exception), Toast.LENGTH_SHORT).show();
        }
    }
}

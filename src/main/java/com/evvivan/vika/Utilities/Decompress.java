package com.evvivan.vika.Utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evvivan.vika.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file, read from storage or from a stream, into the app folder
 */
public class Decompress {
    private static final String TAG = "UNZIPUTIL";
    private String targetModel = "";
    private Context context;
    private ProgressDialog progressDialog;
    private File _zipFile;
    private InputStream _zipFileStream;

    // Constructs a new Decompress class instance (Looks for .zip file in storage)
    public Decompress(Context context, File file) {
        // Only this constructor shows a non-cancelable dialog, and only unzip dismisses it, so
        // unzip must follow. The dialog needs a context that can show windows.
        _zipFile = file;
        this.context = context;
        _dirChecker(Constants.ROOT_LOCATION + Constants.FOLDER);

        progressDialog = new ProgressDialog(context, R.style.DialogTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics
                .Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        progressDialog.setContentView(new ProgressBar(context));
    }

    // Constructs a new Decompress class instance (Gets .zip file from stream)
    public Decompress(Context context, InputStream stream) {
        _zipFileStream = stream;
        this.context = context;
        _dirChecker("");
    }

    /**
     * Method that gets the file (from the file path or the stream) and extracts it to its folder
     *
     * @return boolean, true if method is successful
     */
    public boolean unzip() {
        try {
            // Toast requires a thread with a Looper. Anywhere else it throws, which is caught
            // below and makes unzip return false.
            Toast.makeText(context, "Descomprimiendo el archivo...", Toast.LENGTH_SHORT).show();
            Log.i(TAG, "Starting to unzip");
            // A stream, when given, takes priority. The stream constructor leaves _zipFile null.
            InputStream fin = _zipFileStream == null ? new FileInputStream(_zipFile) : _zipFileStream;
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            // The trailing separator keeps a sibling such as "/sdcard/VikaSolutionsX" from passing
            // the prefix check below.
            String targetDir = new File(Constants.ROOT_LOCATION, Constants.FOLDER).getCanonicalPath()
                    + File.separator;
            while ((ze = zin.getNextEntry()) != null) {
                Log.d(TAG, "Unzipping " + ze.getName());

                if (ze.isDirectory()) {
                    _dirChecker(Constants.ROOT_LOCATION + Constants.FOLDER + "/" + ze.getName());
                } else {
                    // indexOf == 0 means the name starts with "__MACOSX", so all of those entries
                    // are skipped.
                    if (ze.getName().indexOf("__MACOSX") == 0) {
                        continue;
                    }
                    File outFile = new File(Constants.ROOT_LOCATION,
                            Constants.FOLDER + "/" + ze.getName());
                    // Skip entries that would be written outside the target folder
                    if (!outFile.getCanonicalPath().startsWith(targetDir)) {
                        continue;
                    }
                    // An archive need not list an entry's folders before it
                    _dirChecker(outFile.getParent());
                    FileOutputStream fout = new FileOutputStream(outFile);

                    // get asset type
                    if (ze.getName().endsWith(".sfb")) {
                        // If several entries end in ".sfb", the last one wins. getTargetModel
                        // returns "" when there is none.
                        this.targetModel = ze.getName();
                    }

                    ByteArrayOutputStream o = new ByteArrayOutputStream();
                    byte buffer[] = new byte[1024];
                    int n;
                    // Reads the current entry in chunks of up to 1024 bytes. Each chunk is written
                    // as soon as it is read.
                    while ((n = zin.read(buffer)) != -1) {
                        o.write(buffer, 0, n);
                        fout.write(o.toByteArray());
                        o.reset();
                    }

                    fout.close();
                    zin.closeEntry();
                }

            }
            zin.close();
            Log.i(TAG, "Finished unzip");
            // The dialog is null with the stream constructor, hence the checks on every exit path.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            return true;
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Log.e(TAG, "Unzip Error", e);

        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        return false;
    }

    // Creates the directory if it does not exist
    private void _dirChecker(String location) {
        // mkdirs also creates any missing parent folders.
        File f = new File(location);
        Log.i(TAG, "creating dir " + location);
        if (location.length() >= 0) {
            if (!f.isDirectory()) {
                f.mkdirs();
            }
        }
    }

    public String getTargetModel() {
        return this.targetModel;
    }
}

/*
 * Finds an AR content package by id and opens VikaARActivity with it, on Android N or newer only.
 * attemptToDownloadAndUnzipContent is the entry point. If VikaSolutions/<id>.zip already exists in
 * external storage, it is unzipped right away. Otherwise a Parse query for the Media row with that
 * objectId supplies the fileAndroid URL, and downloadAndUnzipContent saves the file to that same
 * path and unzips it. Both paths first delete bundle.unity3d and pass the model path and id as
 * extras on success; failures show a toast.
 */
package com.evvivan.vika.Utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.evvivan.vika.Activities.VikaARActivity;
import com.evvivan.vika.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;

/**
 * This is a manager class that handles:
 *   -Deleting and saving files
 *   -Starting the ARactivity
 */
public class VikaArFilesManager {

    public static final String TAG = "vika file manager";
    /**
     * Parse objectId of the Media row; it also names the local zip as <id>.zip.
     */
    private String fileName;

    private Context context;

    public VikaArFilesManager(Context context,String fileName) {
        this.context = context;
        this.fileName = fileName;

    }

    //check if file alreay exists
    private boolean fileExists(String fname){
        // Same path that getFile and the download target build, so a finished download is found
        // here on the next call.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/"+"VikaSolutions" +"/" + fname + ".zip");
        return file.exists();
    }


    /**
     * Deletes dir's files and subdirectories depth first, then dir itself. A plain file skips the
     * loop and is simply deleted. An exception ends the walk without being reported, so anything
     * not yet deleted stays.
     */
    public static void destroyFiles(File dir){
        try {

            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (String childName : children) {

                        // Subdirectories are emptied before their own delete because File.delete
                        // cannot remove a directory that still has children.
                        File child = new File(dir,childName);
                        if(child.isDirectory()){
                            destroyFiles(child);
                        }
                        else{
                            child.delete();
                        }


                }
            }
            // The directory is now empty so delete it
            dir.delete();
        }
        catch (Exception e){


        }
    }

    /**
     * Returns File.delete's result for bundle.unity3d, which is false when the file is absent as
     * well as when deletion fails.
     */
    public boolean deleteFile(){
              File file = new File(Environment.getExternalStorageDirectory().getPath() + "/"+"VikaSolutions" +"/"+ "bundle.unity3d");
              boolean deleted = file.delete();
        Log.e(TAG, "file deleted "+ deleted );
              // File.delete does not recurse, so this removes the cache directory only if it is
              // already empty.
              context.getCacheDir().delete();
              return deleted;
    }


    /**
     * Example: id abc maps to <external storage>/VikaSolutions/abc.zip.
     */
    private File getFile(String fileName){
        return new File(Environment.getExternalStorageDirectory().getPath() + "/"+"VikaSolutions" +"/" + fileName + ".zip");
    }


    /**
     * Devices below API 24 only get a long incompatibility toast, and no file is touched.
     */
    public void attemptToDownloadAndUnzipContent(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (fileExists(this.fileName)){

                // unzip returns its result directly, and the progress dialog is stopped on both
                // the success and the failure branch.
                VikaDialogs.startProgress(this.context);
                //clear any existing content
                this.deleteFile();
                Decompress decompress = new Decompress(context, getFile(this.fileName));
                if(decompress.unzip()) {
                    Log.i("Nota", "file unzip completed");
                    VikaDialogs.stopProgress();
                    Intent intent = new Intent(context,VikaARActivity.class);
                    intent.putExtra("filePath",decompress.getTargetModel());
                    intent.putExtra("objectId",fileName);
                    context.startActivity(intent);
                }
                else {
                    VikaDialogs.stopProgress();
                    Toast.makeText(context, context.getString(R.string.dowloading_file_exception), Toast.LENGTH_SHORT).show();
                }

            }else{

                //delete any previous file
                this.deleteFile();
                // Creates the download folder before fetching; mkdirs also creates any missing
                // parent folders.
                File file = new File("/sdcard/VikaSolutions");
                if(!file.isDirectory()){
                    file.mkdirs();
                }

                //make call to server and download and unzip
                VikaDialogs.startProgress(this.context);
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Media");
                query.whereEqualTo("objectId", this.fileName);
                query.getFirstInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject parseObject, ParseException e) {

                        // Stops the query's dialog as soon as the result arrives; the download
                        // starts its own dialog.
                        VikaDialogs.stopProgress();
                        if(parseObject != null){

                            try {
                                // getParseFile returns null when the column holds no file. The
                                // NullPointerException that follows lands in the catch and becomes
                                // the not-found toast.
                                Uri myUri = Uri.parse(parseObject.getParseFile("fileAndroid")
                                        .getUrl()
                                );
                                Log.e(TAG, myUri.toString() );
                                downloadAndUnzipContent(context,myUri.toString(),fileName);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                Toast.makeText(context,context.getString(R.string.file_not_found_exception), Toast.LENGTH_SHORT).show();
                            }


                        }else{
                            // Reached when no row matched, in which case Parse passes an error in
                            // e.
                            e.printStackTrace();
                            Toast.makeText(context,context.getString(R.string.file_not_found_exception), Toast.LENGTH_SHORT).show();
                        }


                    }
                });


            }
        }
        else{
            Toast.makeText(context, context.getResources().getString(R.string.device_not_compatible_with_ar), Toast.LENGTH_LONG).show();
        }

    }



    //downloads and the unzips the content
    private void downloadAndUnzipContent(final Context context, String url, final String fileName) {

        // Same API 24 gate as the entry point, with the same toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Toast.makeText(context,context.getString(R.string.dowloading_file), Toast.LENGTH_SHORT).show();
            VikaDialogs.startProgress(context);
            // Saves to VikaSolutions/<id>.zip, the path fileExists checks, so later calls for this
            // id skip the download.
            DownloadFileAsync downloadFileAsync = new DownloadFileAsync(Environment.getExternalStorageDirectory().getPath() + "/" + "VikaSolutions" + "/" + fileName + ".zip", context, new DownloadFileAsync.PostDownload(){
                @Override
                public void downloadDone(File file) {
                    // Replaces the download dialog with a new one that covers the unzip step.
                    VikaDialogs.stopProgress();
                    VikaDialogs.startProgress(context);
                    Log.i(TAG, "file download completed");
                    Decompress decompress = new Decompress(context, file);
                    if(decompress.unzip()) {
                        VikaDialogs.stopProgress();
                        Log.i(TAG, "file unzip completed");
                        Intent intent = new Intent(context,VikaARActivity.class);
                        intent.putExtra("filePath",decompress.getTargetModel());
                        intent.putExtra("objectId",fileName);
                        context.startActivity(intent);
                    }
                    else {
                        VikaDialogs.stopProgress();
                        Toast.makeText(context,context.getString(R.string.dowloading_file_exception),Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Starts the download with the URL as its only parameter; downloadDone above handles
            // the saved file.
            downloadFileAsync.execute(url);

        }
        else{
            Toast.makeText(context, context.getResources().getString(R.string.device_not_compatible_with_ar), Toast.LENGTH_LONG).show();
        }
    }

}

/*
 * Requests runtime permissions for storage, camera and phone calls. Each request uses its own code
 * from Constants, so the activity's result callback can tell the requests apart.
 */
package com.evvivan.vika.Connection;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.evvivan.vika.Utilities.Constants;

public class PermissionHelper {
    /**
     * These public static flags are shared across the app and start as false.
     */
    public static boolean hasPermissionWrite = false;
    public static boolean hasPermissionRead = false;
    public static boolean cameraPermission = false;
    public static boolean hasPermissionCall = false;



    /**
     * TargetApi only silences the lint warning. requestPermissions exists from API 23 onward, so
     * callers need a version check first.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestReadWriteCameraPermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, Constants.REQUEST_CAMERA);

    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestReadWritePermission(Activity activity) {

        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.REQUEST_WRITE_STORAGE);

    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPhoneCallPermission(Activity activity) {

        try{

         // Any exception from the request is caught and ignored, so the caller gets no sign that
         // it failed.
         activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, Constants.REQUEST_PHONE_CALL);
        }catch (Exception e){

        }

    }
}

package com.evvivan.vika.Utilities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.evvivan.vika.Connection.PermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture acquisition for the lead forms: takes a photo with the camera or picks one from the
 * gallery, then reads it back resized and upright. Results arrive in the activity's
 * onActivityResult with request code 1001 (camera) or 2002 (gallery), the same codes that
 * PermissionHelper uses to ask for the permissions each one needs.
 */
public class MediaAquUtils {

    private static final String TAG = "MediaAquUtils";
    private static final int ACTION_CAMERA = 1001;
    private static final int ACTION_GALLERY_SINGLE = 2002;
    /**
     * Longest side, in pixels, that getImageResized keeps at least.
     */
    private static final int MAX_IMAGE_SIZE = 1024;
    /**
     * Content uri, as a string, where the camera writes the last photo.
     */
    private static String photoPath;

    /**
     * Offers camera or gallery. Without the permissions the choice needs, they are requested
     * instead, and the host activity hands the result to the form, which then opens it.
     */
    public static void showImageGetPopUp(final Context context) {
        new AlertDialog.Builder(context)
                .setItems(new String[]{"Cámara", "Galería"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            if (PermissionHelper.hasPermissionWrite && PermissionHelper.hasPermissionRead && PermissionHelper.cameraPermission) {
                                openCamera((AppCompatActivity) context);
                            } else {
                                PermissionHelper.requestReadWriteCameraPermission((Activity) context);
                            }
                        } else {
                            if (PermissionHelper.hasPermissionWrite && PermissionHelper.hasPermissionRead) {
                                openGallerySingle((AppCompatActivity) context);
                            } else {
                                PermissionHelper.requestReadWritePermission((Activity) context);
                            }
                        }
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    /**
     * The camera writes the full-size photo to a new media store entry, kept as photoPath.
     */
    public static void openCamera(AppCompatActivity activity) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "profile_picture");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        photoPath = String.valueOf(uri);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, ACTION_CAMERA);
    }

    public static void openGallerySingle(AppCompatActivity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, ACTION_GALLERY_SINGLE);
    }

    public static String getPhotoPath() {
        return photoPath;
    }

    /**
     * The picked image's uri, or the last camera photo when the result carries none.
     */
    public static Uri getImageFromResult(Context context, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            return data.getData();
        }
        return photoPath == null ? null : Uri.parse(photoPath);
    }

    /**
     * File path of a media store image, or the uri's own path when the media store does not
     * know it.
     */
    public static String getPathFromURI(Uri uri, Context context) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the bitmap in the media store and returns its uri.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "profile_picture", null);
        return Uri.parse(path);
    }

    /**
     * Decodes the image scaled down by a power of two while both sides stay at least
     * MAX_IMAGE_SIZE. Returns null when it cannot be read.
     */
    public static Bitmap getImageResized(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(context, uri, bounds);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= MAX_IMAGE_SIZE
                    && bounds.outHeight / (options.inSampleSize * 2) >= MAX_IMAGE_SIZE) {
                options.inSampleSize *= 2;
            }
            return decode(context, uri, options);
        } catch (Exception e) {
            Log.e(TAG, "cannot read image " + uri, e);
            return null;
        }
    }

    /**
     * Degrees the image must turn to stand upright. A camera photo is read from its EXIF data
     * (the photo the camera wrote, at photoPath); a gallery image from the media store's
     * orientation column. 0 when unknown.
     */
    public static int getRotation(Context context, Uri uri, boolean isCamera) {
        try {
            if (isCamera) {
                ExifInterface exif = new ExifInterface(getPathFromURI(Uri.parse(photoPath), context));
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            }
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read orientation of " + uri, e);
        }
        return 0;
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * JPEG bytes of the bitmap, as uploaded for a profile picture.
     */
    public static byte[] bitmapToArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return stream.toByteArray();
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream stream = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }
}

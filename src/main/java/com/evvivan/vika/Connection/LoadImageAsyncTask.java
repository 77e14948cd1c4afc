/*
 * Reads an image from the gallery or from the camera's saved photo path in the background, then
 * shows it and hands it back on the main thread. doInBackground turns the source into a URI, or
 * null when reading fails. onPostExecute decodes that URI again as a resized, rotated bitmap.
 */
package com.evvivan.vika.Connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.MediaAquUtils;
import com.evvivan.vika.Utilities.VikaDialogs;

/**
 * Loads a picked image off the main thread. On completion it shows a resized, rotated bitmap in
 * iv_picture and passes the same bitmap to the listener. An image that cannot be read is told in
 * an error dialog instead, and the picture shown and the listener are left as they were.
 */
public class LoadImageAsyncTask extends AsyncTask<Uri, Void, Uri> {

    private Context context;
    private ReturnBitmapListener listener;
    private Bitmap mImageBitmap;
    /**
     * These origin codes are compared with the constructor's origin argument. Any other value
     * makes doInBackground return null, which shows the error dialog.
     */
    private static final int ORIGIN_CAMERA = 0;
    private static final int ORIGIN_GALLERY = 1;
    private String path;
    boolean isCamera;
    private int origin;
    private ImageView iv_picture;

    public interface ReturnBitmapListener{
        void OnReturnBitmap(Bitmap bitmap);
    }


    public LoadImageAsyncTask(Context context, ImageView iv_picture, int origin , ReturnBitmapListener listener){
        this.context = context;
        this.listener = listener;
        this.iv_picture = iv_picture;
        this.origin = origin;
    }

    @Override
    protected Uri doInBackground(Uri... uri) {
        if (origin == ORIGIN_GALLERY) {


            try {
                path = MediaAquUtils.getPathFromURI(uri[0], context);

                // Reading the bitmap here checks that the picked URI can be opened. The displayed
                // bitmap is decoded later from the returned URI.
                mImageBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri[0]);
                return uri[0];

            } catch (Exception e) {

                e.printStackTrace();
            }
        } else if (origin == ORIGIN_CAMERA){

            try {

                mImageBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(MediaAquUtils.getPhotoPath()));

                // A camera photo gets a new URI from getImageUri, and that URI is what the main
                // thread decodes.
                Uri imageUri = MediaAquUtils.getImageUri(context, mImageBitmap);
                path = MediaAquUtils.getPathFromURI(imageUri, context);
                return imageUri;

            } catch (Exception ex) {
                ex.printStackTrace();


            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (uri == null) {
            VikaDialogs.showInfoDialog(context, context.getString(R.string.error), context.getString(R.string.file_not_found_exception)).show();
            return;
        }
        if(origin == ORIGIN_CAMERA)
            isCamera = true;
        else isCamera = false;

            // isCamera is handed to getRotation, so the rotation is worked out differently for
            // camera and gallery sources.
            Bitmap bitmap = MediaAquUtils.rotate(MediaAquUtils.getImageResized(context, uri), MediaAquUtils.getRotation(context, uri, isCamera));
        try{
            iv_picture.setImageBitmap(bitmap);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            listener.OnReturnBitmap(bitmap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

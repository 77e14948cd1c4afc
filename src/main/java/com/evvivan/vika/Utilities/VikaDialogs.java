/*
 * Builds the app's alert dialogs and one shared modal progress spinner. The static builders return
 * a dialog that is created but not shown, so callers must call show() themselves. showErrorDialog
 * turns known error strings into localized titles and messages, singleChoiceDialog reports the
 * tapped option through ReturnChoice, and showNote fills an inflated note layout from a note and a
 * salesperson. startProgress and stopProgress share the static progressDialog field and are meant
 * to be called in pairs.
 */
package com.evvivan.vika.Utilities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvivan.vika.Models.User;
import com.evvivan.vika.Models.UserActivity;
import com.evvivan.vika.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VikaDialogs {


    private Context context;
    /**
     * Holds the spinner currently on screen, or null after stopProgress; startProgress and
     * stopProgress both read and replace it.
     */
    public static ProgressDialog progressDialog ;
    public VikaDialogs(Context context){
        this.context = context ;
    }


    /**
     * Returns null for "i/o failure", so callers must check before calling show(); error must not
     * be null, since equals is called on it.
     */
    public static Dialog showErrorDialog(Context context, String error) {
        // I/O failures are silently ignored
        if(error.equals("i/o failure")) return null;
        String title = "", message = "";
        // Matching is exact and case-sensitive: "Not connected" misses its case and falls to
        // default, giving the connection_error title with "Not connected" as the message.
        switch (error){
            case "TYPE_MAIL":
                title = context.getString(R.string.error);
                message = context.getString(R.string.type_mail);
                break;
            case "not connected":
                title = context.getString(R.string.error);
                message = context.getString(R.string.user_not_connected);
                break;
            case "PERMISSION_REQUIRED":
                title = context.getString(R.string.error);
                message = context.getString(R.string.provide_permissions);
                break;
            case "REMEMBER_PASSWORD":
                title = context.getString(R.string.error);
                message = context.getString(R.string.provide_permissions);
                break;
            // These cases match whole strings that start with the Parse exception class name, so a
            // text differing in any character ends up in default.
            case "com.parse.ParseRequest$ParseRequestException: error - user not found":
                title = context.getString(R.string.error);
                message = context.getString(R.string.user_not_found);
                break;
            case "com.parse.ParseRequest$ParseRequestException: error - incorrect fields":
                title = context.getString(R.string.error);
                message = context.getString(R.string.incorrect_fields);
                break;
            case "com.parse.ParseRequest$ParseRequestException: Invalid username/password.":
                title = context.getString(R.string.error);
                message = context.getString(R.string.valid_name_and_password);
                break;
            default:
                title = context.getString(R.string.connection_error);
                message = error;
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The OK button only dismisses; no result goes back to the caller.
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        })
                .setMessage(message)
                .setTitle(title);

        return builder.create();
    }

    public static Dialog showInfoDialog (Context context, String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        })
                .setMessage(message)
                .setTitle(title);

        return builder.create();
    }

    /**
     * defaultSelected is the index checked on opening, and the tapped index is used to read back
     * options, so the list order must match the shown items.
     */
    public static Dialog singleChoiceDialog(Context context, String title, final List<String> options, int defaultSelected, final ReturnChoice returnChoice) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setSingleChoiceItems(options.toArray(new String[options.size()]), defaultSelected, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping the second of ["A", "B"] reports (1, "B"), then the dialog closes, so
                // one tap both chooses and confirms.
                returnChoice.returnChoice(which, options.get(which));
                dialog.cancel();
            }
        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        })
                .setTitle(title);




        return builder.create();

    }

    public static Dialog showNote(Context context, UserActivity.Note note, User.SalesPeople salesPeople){
        // The cast means the context must be an AppCompatActivity; any other context throws
        // ClassCastException.
        LayoutInflater inflater = ((AppCompatActivity)context).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_note,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        ImageView iv_photo = view.findViewById(R.id.iv_salesperson_photo);
        // A failed photo load, such as a null photo, is swallowed so the rest of the note still
        // fills in with the image view left as laid out.
        try{
            Picasso.with(context)
                    .load(salesPeople.getPhoto().getUrl())
                    .into(iv_photo);
        }
        catch (Exception e){}
        ((TextView)view.findViewById(R.id.tv_salesperson)).setText(salesPeople.getName()+" "+salesPeople.getLastName());
        ((TextView)view.findViewById(R.id.tv_identifier)).setText(context.getString(R.string.actype_note));
        ((TextView)view.findViewById(R.id.tv_actividad_date)).setText(Utils.convertDate(note.getCreatedAt()));
        ((TextView)view.findViewById(R.id.tv_description)).setText(note.getDescription());


        return builder.create();
    }

    /**
     * Callback that receives the chosen index and its text from singleChoiceDialog.
     */
    public interface ReturnChoice {
        void returnChoice (int selectedIndex, String selectedText);
    }

    /**
     * Only one spinner is kept in the shared static field: one still shown from an earlier call is
     * dismissed first, so none is left on screen that stopProgress() cannot reach.
     */
    public static void startProgress(Context context){
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = new ProgressDialog(context, R.style.DialogTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // A transparent window background leaves only the spinner visible over the screen.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With both flags off, neither the back button nor a touch outside closes the dialog, so
        // only stopProgress() or the next startProgress() can.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Called after show() so the bare ProgressBar replaces the layout the dialog sets up when
        // it is first shown.
        progressDialog.setContentView(new ProgressBar(context));
    }
    /**
     * Logs at error level on every call, and dismisses nothing when no spinner is showing.
     */
    public static void stopProgress(){
        Log.e("stopProgress" , "stopProgress");
        // Released once dismissed, so the field does not keep the screen's activity alive.
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = null;
    }
}

/*
 * Static helpers move between the login and main screens and run the Parse login and logout. Login
 * runs asynchronously: on success it loads the user data through CloudServices, and only then
 * opens the main screen. Logout clears local files and cached state before showing the login
 * screen.
 */
package com.evvivan.vika.Connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.evvivan.vika.Activities.LoginActivity;
import com.evvivan.vika.Activities.MainActivity;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.Models.User;
import com.evvivan.vika.Utilities.VikaArFilesManager;
import com.evvivan.vika.Utilities.VikaDialogs;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.io.File;

public class LoginSignup {



    // Start the mainActivity with the context given
    public static void StartMainActivity(Context context){
        Intent main = new Intent(context, MainActivity.class);
        // These flags clear the back stack so Back cannot return to the login screen. The cast on
        // the next line needs an Activity context.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(main);
        ((Activity)context).finish();
    }

    // Start the login activity with the context given
    public static void StartLoginActivity(Context context, final int confirmed){
        Intent login = new Intent(context, LoginActivity.class);
        // Only a confirmed value of 0 clears the task. Any other value puts login on top of the
        // stack, but the calling activity is still finished.
        if(confirmed == 0){
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);}

        context.startActivity(login);
        ((Activity)context).finish();
    }
    // Log in with the username and password given in the fields
    public static void Login(final Context context, String userName, String password) {
        ParseUser.logInInBackground(userName, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (user != null) {
                    Log.d("Login success", "success");
                    CloudServices.getUserData(context, new CloudServices.ReturnResponseListener() {
                        @Override
                        public void onReturnResponse(String response) {
                            // Any response other than "yes" leaves the user on the current screen
                            // with no message.
                            if(response.equals("yes"))
                                // Open the main screen once the user data is loaded
                                StartMainActivity(context);
                        }
                    });

                } else {
                    // On a failed login the Parse exception text is shown to the user as is.
                    Log.e("Login failed",e.toString());
                    VikaDialogs.showErrorDialog(context, e.toString()).show();
                }
            }
        });

    }

    public static void logOut(Context context, int confirmed) {

        // Downloaded files are removed before the session ends, so the next user starts without
        // them.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/VikaSolutions");
        VikaArFilesManager.destroyFiles(file);
        Project.setProjectList(null);
        User.setUser(null);
        // The cached project list and user are cleared before the Parse session ends, and the
        // screen change comes last.
        ParseUser.logOut();
        ParseUser.getCurrentUser();
        StartLoginActivity(context, confirmed);

    }
}

/*
 * Configures the Parse client when the process starts, with the application id, client key and
 * server URL from string resources, before any screen makes Parse calls.
 */
package com.evvivan.vika;

import android.app.Application;

import com.parse.Parse;

public class VikaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Server settings live in res/values/settings.xml.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}

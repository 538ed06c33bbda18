package com.zenreren.qmw;

import android.net.Uri;

import com.zenreren.qmw.base.MyApplication;

import java.io.File;
import java.io.IOException;

import appserver.AppServer;

/**
 * MyApplication with the app server stand-in started first, on the port the app's setting names.
 */
public class TestApp extends MyApplication {

    @Override
    public void onCreate() {
        try {
            AppServer.start(Uri.parse(getString(R.string.app_server)).getPort(), new File("stubs/appserver"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}

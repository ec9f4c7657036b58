package com.pellera.demo;

import android.app.Application;

public class DemoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

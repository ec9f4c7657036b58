package com.pellera.demo;

import android.app.Application;

import com.caltefen.www.utils.toast.ContextHolder;

public class DemoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHolder.init(this);
    }
}

/*
 * Application setup run once per process: passes itself to ContextHolder.init, then registers the
 * DfsUtil command receiver on it.
 */
package com.pellera.demo;

import android.app.Application;

import com.caltefen.www.utils.toast.ContextHolder;
import com.pellera.wxfaar.DfsUtil;

public class DemoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHolder.init(this);
        DfsUtil.getInstance().init(this);
    }
}

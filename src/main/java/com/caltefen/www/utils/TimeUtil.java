/*
 * Lazily created singleton whose timeStamp returns the current wall-clock time in milliseconds
 * since the Unix epoch.
 */
package com.caltefen.www.utils;

public class TimeUtil {

    private static TimeUtil mTimeUtil = null;
    private TimeUtil(){

    }


    public static TimeUtil getInstance(){
        if(mTimeUtil==null){
            mTimeUtil = new TimeUtil();
        }
        return mTimeUtil;
    }
    public long timeStamp() {

        // 获取当前时间戳
        return System.currentTimeMillis();
    }

}

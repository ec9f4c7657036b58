/*
 * Appends timestamped text lines to one of four per-category files (ble, action, msg, data) under
 * the public Documents/shields/<day>/ folder. The eager singleton builds the category-to-file map
 * once in its constructor. Each write method passes its text to writeFile, which appends it
 * asynchronously on an RxJava IO thread. The day folder is fixed when the class loads, so a
 * long-running process keeps writing into that first day's folder.
 */
package com.caltefen.www.utils;

import android.os.Environment;
import android.util.Log;

import com.caltefen.www.utils.log.TsbFileThread;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LogUtil {

    public static String BLE = "ble";
    public static String ACTION = "action";
    public static String MQTT = "msg";
    public static String DATA = "data";

    /**
     * This formatter is shared, so writeFile clones it for every line: SimpleDateFormat is not
     * thread-safe, and writes run on several IO threads.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Must stay declared before logUtil. Static fields initialize in order, and the constructor
     * fills this map.
     */
    private static final Map<String, File> fileMap = new HashMap<>();
    private static final LogUtil logUtil = new LogUtil();

    private LogUtil() {
        createFile(BLE);
        createFile(ACTION);
        createFile(MQTT);
        createFile(DATA);
    }

    public static LogUtil getInstance() {
        return logUtil;
    }

    /**
     * Adds TAG to fileMap only if the file already exists or is created without an exception. A
     * category missing from the map makes its later writes return without doing anything.
     */
    private void createFile(String TAG) {
        try {

            String basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/shields/" + TsbFileThread.millisToStringFilename(System.currentTimeMillis(), "yyyy-MM-dd") + "/";
            String filename = basePath + TAG + ".txt";
            File file = new File(filename);
            if (!file.exists()) {
                createPath(filename);
                try {
                    createPath(filename);
                    file.createNewFile();
                    fileMap.put(TAG, file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                fileMap.put(TAG, file);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Creates any missing parent directories and an empty file. An existing file is left
     * untouched, and an IOException is only printed.
     */
    public static void createPath(String PathAndName) {//传递路径

        File file = new File(PathAndName);
        if (!file.exists()) {//文件不存在
            try {
                File parent = file.getParentFile();//得到文件父类
                if (!parent.exists()) {//父类文件夹不存在
                    parent.mkdirs();//创建父类文件夹
                }
                file.createNewFile();//创建文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * synchronized covers only the subscribe call. The append itself runs later on an IO scheduler
     * thread, so lines from concurrent callers can land in any order.
     */
    private synchronized void writeFile(String TAG, String str) {

        Observable.just(str)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .subscribe(text -> {
                    File file = fileMap.get(TAG);
                    if (file == null) {
                        return;
                    }
                    OutputStream os = null;
                    try {
                        try {
                            // Opens a fresh stream in append mode for each line, and the finally
                            // block closes it even when the write fails.
                            os = new FileOutputStream(file, true);
                            // Each line is the formatted current time, then "->", then the text,
                            // then CRLF.
                            String line = ((SimpleDateFormat) sdf.clone()).format(new Date()) + "->" + text + "\r\n";
                            Log.e("AlarmService", text);
                            os.write(line.getBytes(StandardCharsets.UTF_8));
                            os.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } finally {
                        try {
                            if (os != null) {
                                os.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    public void writeBleLog(String str) {
        writeFile(BLE, str);
    }

    public void writeActionLog(String str) {
        writeFile(ACTION, str);
    }

    public void writeDataLog(String str) {
        writeFile(DATA, str);
    }

    public void writeMqttLog(String str) {
        writeFile(MQTT, str);
    }
}

/*
 * Lazy singleton around the application context's AssetManager. getJson reads one whole asset as
 * UTF-8 text and closes the stream through try-with-resources.
 */
package com.caltefen.www.utils.languageUtils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a text file from the app's assets, such as lang/chinese/home.json.
 */
public class ReadAssetsJson {

    private static ReadAssetsJson instance;
    private final Context context;

    private ReadAssetsJson(Context context) {
        this.context = context;
    }

    public static ReadAssetsJson getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is kept; contexts passed on later calls are ignored.
            instance = new ReadAssetsJson(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The file's text, or "" when it cannot be read.
     */
    public String getJson(String path) {
        try (InputStream inputStream = context.getAssets().open(path)) {
            return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            // Errors return an empty string instead of throwing, so callers cannot tell a missing
            // or unreadable file from an empty one.
            return "";
        }
    }
}

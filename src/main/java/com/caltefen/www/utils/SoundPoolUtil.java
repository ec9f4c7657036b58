/*
 * Single shared SoundPool on the alarm audio usage. initSound loads one sample, playSound restarts
 * it on a loop, and stopSound halts the current stream. initSound must run first, and its loading
 * must finish.
 */
package com.caltefen.www.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Plays the alarm sound on a loop until it is stopped.
 */
public class SoundPoolUtil {

    private static final SoundPoolUtil instance = new SoundPoolUtil();

    private final SoundPool soundPool = new SoundPool.Builder()
            .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build())
            .build();
    private int soundId;
    private int streamId;

    public static SoundPoolUtil getInstance() {
        return instance;
    }

    public void initSound(Context context, int resId) {
        // load is asynchronous, so a play call made before loading completes plays nothing.
        soundId = soundPool.load(context, resId, 1);
    }

    public void playSound() {
        // Stopping first ensures that at most one looping stream plays at a time.
        stopSound();
        // A loop count of -1 repeats forever. play returns 0 on failure, which stopSound treats as
        // nothing playing.
        streamId = soundPool.play(soundId, 1, 1, 1, -1, 1);
    }

    public void stopSound() {
        if (streamId != 0) {
            soundPool.stop(streamId);
            streamId = 0;
        }
    }
}

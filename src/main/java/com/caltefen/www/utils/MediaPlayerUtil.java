/*
 * Plays a bundled alarm sound through one MediaPlayer made in the constructor. play starts it,
 * pause and release stop it, and loopPlay sets up endless repeat. Every player exception is
 * swallowed, so calls after release fail silently.
 */
package com.caltefen.www.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.caltefen.www.R;

/**
 * 聲音控制類
 */
public class MediaPlayerUtil {

    private MediaPlayer player;

    private Context context;

    public MediaPlayerUtil(Context context) {
        // MediaPlayer.create returns a player that is already prepared, so play can call start
        // directly.
        this.player = MediaPlayer.create(context, R.raw.dididi);
    }

    public void loopPlay() {
        try {
            if (player.isPlaying()) {
                player.stop();
                // a stopped player plays again only once prepared
                player.prepare();
            }
        } catch (Exception e) {

        }

        //音频播放完毕监听器
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                // Restarts playback each time it ends and turns on looping, so from the first
                // completion onward the sound repeats until pause or release.
                player.start();
                player.setVolume(1, 1);
                player.setLooping(true);
            }
        });
    }


    public void release() {
        try {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        } catch (Exception e) {

        }
    }


    public void play() {
        try {
            Log.i("TAG", "play: 开始播放报警声");
            player.start();
        } catch (Exception e) {

        }
    }

    public void pause() {
        try {
            if (player.isPlaying()) {
                player.pause();
            }
        } catch (Exception e) {

        }
    }
}

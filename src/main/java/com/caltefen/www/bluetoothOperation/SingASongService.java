/*
 * Plays looping audio through MediaPlayerUtil while the service runs. The player is built in
 * onCreate, set to loop and started on each start command, and released in onDestroy. Binding is
 * not supported, since onBind returns null.
 */
package com.caltefen.www.bluetoothOperation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.caltefen.www.utils.MediaPlayerUtil;

public class SingASongService extends Service {
    private MediaPlayerUtil mMediaPlayerUtil;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayerUtil = new MediaPlayerUtil(getApplication());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mMediaPlayerUtil.loopPlay();
        mMediaPlayerUtil.play();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMediaPlayerUtil.release();
    }
}

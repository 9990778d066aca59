/*
 * Plays a short sound from a resource ID, keeping the one MediaPlayer in the static
 * DriverApp.player. Every start command first stops and releases whatever is playing.
 * ACTION_STOP_PLAY therefore needs no branch of its own: any action other than ACTION_START_PLAY
 * just leaves nothing playing.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;

/**
 * 提示音：ACTION_START_PLAY 播放extra music给出的声音，ACTION_STOP_PLAY 停止
 */
public class PlayService extends Service {

    public static final String ACTION_START_PLAY = "com.taltanix.daijia.driver.jiujiudaijia.app.paly.ACTION_START_PLAY";
    public static final String ACTION_STOP_PLAY = "com.taltanix.daijia.driver.jiujiudaijia.app.paly.ACTION_STOP_PLAY";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DriverApp.player != null) {
            DriverApp.player.stop();
            DriverApp.player.release();
            DriverApp.player = null;
        }
        if (intent != null && ACTION_START_PLAY.equals(intent.getAction())) {
            // A missing or 0 "music" extra makes create return null, so nothing plays.
            DriverApp.player = MediaPlayer.create(this, intent.getIntExtra("music", 0));
            if (DriverApp.player != null) {
                DriverApp.player.start();
            }
        }
        return START_NOT_STICKY;
    }
}

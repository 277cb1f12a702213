/*
 * Plays the default ringtone in short bursts over a countdown: on every tick it pauses the player
 * and then starts it again only when the whole minutes left are 19, 10 or 1. With a twenty-minute
 * span and one-minute ticks, the tick with 19 min 59 s left gives 19 and starts playback, and the
 * next tick, about a minute later, gives 18 and pauses it. stop() cancels further ticks and stops
 * playback.
 */
package com.example.administrator.ypmedicalbox.Utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.IOException;

public class RingingTimer extends CountDownTimer {
    private MediaPlayer mediaPlayer;
    public RingingTimer(long millisInFuture, long countDownInterval, Context context) {
        super(millisInFuture, countDownInterval);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        int currentM = (int) (millisUntilFinished / DateUtils.MINUTE_IN_MILLIS);
        Log.d("currentM", currentM+"");
        switch (currentM) {
            case 19:
            case 10:
            case 1:
                mediaPlayer.start();
                break;
        }
    }

    @Override
    public void onFinish() {
        mediaPlayer.stop();
    }

    public void stop() {
        cancel();
        mediaPlayer.stop();
    }
}

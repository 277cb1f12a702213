/*
 * Tests that RingingTimer plays its sound only at certain ticks of a 20-minute countdown and that
 * stop halts playback.
 */
package com.example.administrator.ypmedicalbox.Utils;

import android.media.MediaPlayer;
import android.text.format.DateUtils;

import com.example.administrator.ypmedicalbox.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RingingTimerTest extends AppTestBase {

    @Test
    public void ringsAtMinutesNineteenTenAndOne() throws Exception {
        // Every media source reports a 60-second length, so playback started by a tick keeps going
        // until the next check.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        RingingTimer timer = new RingingTimer(DateUtils.MINUTE_IN_MILLIS * 20, DateUtils.MINUTE_IN_MILLIS, app);
        // The player is private, so reflection reads it to check isPlaying.
        Field field = RingingTimer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(timer);
        for (int minute = 19; minute >= 0; minute--) {
            // Adding 500 ms puts each tick just after a whole minute. For example, minute 19 is
            // 1,140,500 ms remaining.
            timer.onTick(minute * DateUtils.MINUTE_IN_MILLIS + 500);
            // Only the ticks at 19, 10 and 1 minutes left should leave the player playing.
            boolean rings = minute == 19 || minute == 10 || minute == 1;
            assertTrue("minute " + minute, rings == player.isPlaying());
        }
        // A tick that starts the sound again is followed by stop, which must silence it.
        timer.onTick(19 * DateUtils.MINUTE_IN_MILLIS);
        timer.stop();
        assertFalse(player.isPlaying());
    }
}

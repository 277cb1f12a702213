/*
 * Covers the heartbeat loop and the ringing screen it opens. A beat picks up a raised phone
 * remind, starts RingingActivity with its time and record id, and leaves an alarm that starts
 * HeartBeatService again; further beats must add no request threads. Reminding the box, cancelling
 * or going back must clear IsRemind and finish the screen, the ring must stop on destroy even with
 * the server down, and a beat with no remind closes a ringing screen that is on top.
 */
package com.example.administrator.ypmedicalbox.Service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.example.administrator.ypmedicalbox.AppTestBase;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.UI.RingingActivity;
import com.example.administrator.ypmedicalbox.Utils.Constant;

import android.media.MediaPlayer;

import com.example.administrator.ypmedicalbox.Utils.RingingTimer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HeartBeatServiceTest extends AppTestBase {

    @Before
    public void ringtone() {
        // Every data source reports a 60000 ms duration with no preparation delay, so the ringtone
        // MediaPlayer can prepare and play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private void beat() {
        // Builds a new service instance on each call, creates it and gives it one start command
        // with flags 0 and start id 1.
        Robolectric.buildService(HeartBeatService.class).create().startCommand(0, 1);
    }

    private RingingActivity ringing(Intent intent) {
        // setClass retargets the given intent itself, so extras from a captured started intent
        // reach the activity unchanged.
        return open(RingingActivity.class, intent.setClass(app, RingingActivity.class));
    }

    @Test
    public void raisedRemindRingsAndAlarmPollsAgain() throws Exception {
        loggedInWithBox();
        server.raisePhoneRemind(Constant.UserId, "08:00", 42);
        beat();
        Intent started = waitForStarted(RingingActivity.class);
        // The thread count after one beat is the baseline; two more beats leaving it unchanged
        // show that later beats start no further request threads.
        long threads = requestThreads();
        beat();
        beat();
        assertEquals(threads, requestThreads());
        assertEquals("08:00", started.getStringExtra("Time"));
        assertEquals(42, started.getIntExtra("BoxRemindPhoneRecordId", 0));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the pending intent of the next scheduled alarm must start HeartBeatService again,
        // which keeps the polling going.
        alarms.getNextScheduledAlarm().operation.send();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(HeartBeatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        RingingActivity activity = ringing(started);
        assertEquals("08:00", text(activity.getWindow().getDecorView(), R.id.time));
        // Reminding the box posts one box remind carrying box 7 and record 42, then clears
        // IsRemind and finishes the screen.
        click(activity.getWindow().getDecorView(), R.id.remindMedicineBox);
        waitFor(() -> server.boxReminds.size() == 1);
        assertEquals("7", server.boxReminds.get(0).getString("BoxId"));
        assertEquals(42, server.boxReminds.get(0).getInt("BoxRemindPhoneRecordId"));
        waitFor(() -> "no".equals(server.phoneReminds.get(Constant.UserId).getString("IsRemind")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelAndBackClearTheRemind() throws Exception {
        loggedInWithBox();
        server.raisePhoneRemind(Constant.UserId, "09:00", 1);
        RingingActivity activity = ringing(new Intent());
        click(activity.getWindow().getDecorView(), R.id.cancel);
        assertTrue(activity.isFinishing());
        waitFor(() -> "no".equals(server.phoneReminds.get(Constant.UserId).getString("IsRemind")));
        // The cancel above already cleared the remind, so it is raised again before the back key
        // is tested.
        server.raisePhoneRemind(Constant.UserId, "09:00", 1);
        activity = ringing(new Intent());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        waitFor(() -> "no".equals(server.phoneReminds.get(Constant.UserId).getString("IsRemind")));
        // Neither cancel nor back may ask the box to remind.
        assertTrue(server.boxReminds.isEmpty());
    }

    @Test
    public void closingStopsTheRingWhenTheServerFails() throws Exception {
        loggedInWithBox();
        ActivityController<RingingActivity> controller = Robolectric.buildActivity(RingingActivity.class).setup();
        Field timer = RingingActivity.class.getDeclaredField("ringingTimer");
        timer.setAccessible(true);
        Field player = RingingTimer.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        // ringingTimer is read with a null receiver, so it is a static field; its mediaPlayer is
        // the player sounding the ring.
        MediaPlayer ring = (MediaPlayer) player.get(timer.get(null));
        assertTrue(ring.isPlaying());
        // With the server stopped, the cancel request fails, and destroying the activity must
        // still stop the ring.
        server.stop();
        click(controller.get().getWindow().getDecorView(), R.id.cancel);
        controller.pause().stop().destroy();
        assertFalse(ring.isPlaying());
    }

    @Test
    public void noWhileRingingEndsTheRingingScreen() throws Exception {
        loggedInWithBox();
        RingingActivity activity = ringing(new Intent());
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, RingingActivity.class);
        // The faked task list puts RingingActivity in front, so the next beat finds the ringing
        // screen showing while no remind is raised.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        beat();
        waitFor(activity::isFinishing);
        // The beat only closes the screen and must not start another activity.
        assertFalse(shadowOf(app).peekNextStartedActivity() != null);
    }
}

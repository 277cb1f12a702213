/*
 * Tests the main screen. Tabs switch the pager and colour their labels. At startup the heartbeat
 * service starts, the push token is uploaded and a version check runs. A newer server version
 * offers a download handled by DownloadService, and a double back press reports a Close operation.
 * The pager starts on page 2, and the tab-to-page order below is not the visual order.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.administrator.ypmedicalbox.AppTestBase;
import com.example.administrator.ypmedicalbox.MyViews.IndexViewPager;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Service.DownloadService;
import com.example.administrator.ypmedicalbox.Service.HeartBeatService;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.huawei.android.pushagent.api.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void tabsSwitchPagesAndTurnRed() throws Exception {
        loggedInWithBox();
        MainActivity main = open(MainActivity.class);
        IndexViewPager pager = (IndexViewPager) main.findViewById(R.id.viewPager);
        // Page 2 is the first one shown.
        assertEquals(2, pager.getCurrentItem());
        int[][] tabs = {{R.id.rl_remind, R.id.text_record}, {R.id.rl_medicalBox, R.id.text_medicalBox},
                {R.id.rl_my, R.id.text_my}, {R.id.rl_care, R.id.text_care}};
        // The tabs map to pages 0, 1, 3 and 2. For example, the my tab opens page 3 and the care
        // tab opens page 2.
        int[] pages = {0, 1, 3, 2};
        for (int i = 0; i < tabs.length; i++) {
            click(main.getWindow().getDecorView(), tabs[i][0]);
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(main.getResources().getColor(R.color.red), ((TextView) main.findViewById(tabs[i][1])).getCurrentTextColor());
            // Checks one other label is black: text_my when the care tab was clicked, and
            // text_care for every other tab.
            assertEquals(main.getResources().getColor(R.color.black), ((TextView) main.findViewById(R.id.text_care == tabs[i][1] ? R.id.text_my : R.id.text_care)).getCurrentTextColor());
        }
    }

    @Test
    public void newVersionDownloadsPushTokenPutHeartbeatStarted() throws Exception {
        loggedInWithBox();
        // The push token is requested first so its value is known before MainActivity uploads it.
        PushManager.requestToken(app);
        waitFor(() -> Constant.PUSH_TOKEN != null);
        final String pushToken = Constant.PUSH_TOKEN;
        // A server version of 2.0 counts as newer and makes MainActivity show the update dialog.
        server.version = "2.0";
        MainActivity main = open(MainActivity.class);
        // The heartbeat service is the first service started when the main screen opens.
        assertEquals(HeartBeatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the positive button starts the download service with the server's download URL.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(Constant.getIP() + "download/apk/", download.getStringExtra("url"));
        // Robolectric only records started services, so the service is run by hand to see its
        // effect on DownloadManager.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(Constant.getIP() + "download/apk/", shadowOf(downloads.getRequest(0)).getUri().toString());
        // The token must reach the server stored under the current user id.
        waitFor(() -> pushToken.equals(server.pushTokens.get(Constant.UserId)));
    }

    @Test
    public void sameVersionNoDialogAndBackTwiceReportsClose() throws Exception {
        loggedInWithBox();
        MainActivity main = open(MainActivity.class);
        // Waiting for the token upload shows the startup requests have run, so the absence of a
        // dialog below means no update was offered.
        waitFor(() -> server.pushTokens.containsKey(Constant.UserId));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        // Finishing must also report a Close operation to the server.
        waitFor(() -> server.operations.toString().contains("\"Thing\":\"Close\""));
    }
}

/*
 * Tests connecting to the box's Wi-Fi hotspot from the My page. Pressing connect sets the static
 * SCANNING flag and shows a progress dialog. Each scan result broadcast is then checked for the
 * box SSID, and only when it is found is a network configured with the box password and enabled.
 * Cancelling clears the flag, so later results are ignored. The feedback and about buttons open
 * their screens.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;

import com.example.administrator.ypmedicalbox.AppTestBase;
import com.example.administrator.ypmedicalbox.Dialog.ConnectingProgressDialog;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFragmentTest extends AppTestBase {

    /**
     * The shadow is set in the test before scanFinds uses it.
     */
    private ShadowWifiManager wifi;

    /**
     * Makes the next scan return just the given network, then sends the broadcast the page listens
     * for.
     */
    private void scanFinds(String ssid) throws Exception {
        ScanResult result = ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[WPA2-PSK]", -40, 2412);
        wifi.setScanResults(Collections.singletonList(result));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        waitFor(() -> true);
    }

    @Test
    public void connectsToTheBoxHotspotUnlessCancelled() throws Exception {
        loggedInWithBox();
        wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        View page = tab(open(MainActivity.class), R.id.rl_my, MyFragment.class);
        click(page, R.id.connect_box);
        assertTrue(MyFragment.SCANNING);
        ConnectingProgressDialog dialog = (ConnectingProgressDialog) latestDialog();
        // A network with another name must neither close the dialog nor enable a network.
        scanFinds("Neighbour");
        assertTrue(dialog.isShowing());
        assertNull(wifi.getLastEnabledNetwork());
        scanFinds(Constant.BOX_SSID);
        assertFalse(dialog.isShowing());
        assertFalse(MyFragment.SCANNING);
        int netId = wifi.getLastEnabledNetwork().first;
        // WifiConfiguration stores the SSID and key wrapped in double quotes.
        assertEquals("\"MedBoxAP\"", wifi.getWifiConfiguration(netId).SSID);
        assertEquals("\"" + Constant.BOX_PWD + "\"", wifi.getWifiConfiguration(netId).preSharedKey);
        assertTrue(wifi.isNetworkEnabled(netId));

        click(page, R.id.connect_box);
        dialog = (ConnectingProgressDialog) latestDialog();
        // Cancelling stops scanning, so the box result sent below must not enable a new network.
        click(dialog.getWindow().getDecorView(), R.id.bnt_cancel);
        assertFalse(MyFragment.SCANNING);
        assertFalse(dialog.isShowing());
        wifi.setScanResults(Collections.<ScanResult>emptyList());
        scanFinds(Constant.BOX_SSID);
        // The last enabled network is still the one from the first connection.
        assertEquals(netId, (int) wifi.getLastEnabledNetwork().first);
    }

    @Test
    public void feedbackAndAboutOpenTheirScreens() throws Exception {
        loggedInWithBox();
        View page = tab(open(MainActivity.class), R.id.rl_my, MyFragment.class);
        click(page, R.id.feedback);
        waitForStarted(FeedBackActivity.class);
        click(page, R.id.about);
        AboutActivity about = open(AboutActivity.class, waitForStarted(AboutActivity.class));
        assertEquals(app.getString(R.string.about), text(about.getWindow().getDecorView(), R.id.title_text));
        assertEquals(app.getString(R.string.history), text(about.getWindow().getDecorView(), R.id.about));
    }
}

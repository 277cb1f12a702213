/*
 * Screen with three entries: connecting to the box's Wi-Fi, feedback and about. Tapping connect
 * sets the static SCANNING flag, shows a progress dialog and starts a Wi-Fi scan. The scan-results
 * receiver, registered while the view exists, joins the network whose SSID equals
 * Constant.BOX_SSID, then clears the flag and closes the dialog. Results that arrive while
 * SCANNING is false are ignored.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.administrator.ypmedicalbox.Dialog.ConnectingProgressDialog;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;

/**
 * 我的：连接药箱的Wi-Fi热点、意见反馈、关于
 */
public class MyFragment extends Fragment {

    /**
     * Set while a scan for the box's hotspot runs; the dialog's cancel clears it.
     */
    public static boolean SCANNING;

    WifiManager wifiManager;
    ConnectingProgressDialog connectingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, null);
        view.findViewById(R.id.connect_box).setOnClickListener(listener);
        view.findViewById(R.id.feedback).setOnClickListener(listener);
        view.findViewById(R.id.about).setOnClickListener(listener);
        // WifiManager is taken from the application context, so it is not tied to the activity.
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        getActivity().registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(scanReceiver);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.connect_box:
                    // The flag is set before the scan starts so the first results broadcast is not
                    // skipped.
                    SCANNING = true;
                    connectingDialog = new ConnectingProgressDialog(getActivity());
                    connectingDialog.show();
                    wifiManager.startScan();
                    break;
                case R.id.feedback:
                    startActivity(new Intent(getActivity(), FeedBackActivity.class));
                    break;
                case R.id.about:
                    startActivity(new Intent(getActivity(), AboutActivity.class));
                    break;
            }
        }
    };

    BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Scan-results broadcasts also follow scans the system or other apps start; without
            // this check the box network would be joined whenever it showed up.
            if (!SCANNING) {
                return;
            }
            // If no result matches, the flag stays set and the dialog stays open, waiting for the
            // next results broadcast.
            for (ScanResult result : wifiManager.getScanResults()) {
                if (Constant.BOX_SSID.equals(result.SSID)) {
                    WifiConfiguration config = new WifiConfiguration();
                    // WifiConfiguration expects the SSID and passphrase wrapped in double quotes;
                    // unquoted values are read as hex.
                    config.SSID = "\"" + Constant.BOX_SSID + "\"";
                    config.preSharedKey = "\"" + Constant.BOX_PWD + "\"";
                    // addNetwork returns the new network id, and passing true to enableNetwork
                    // disables the other saved networks so this one is chosen.
                    wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
                    SCANNING = false;
                    connectingDialog.dismiss();
                    Toast.makeText(getActivity(), "已连接药箱", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    };
}

/*
 * Binds a medicine box to the current user. The user types a box id, and the sure button checks
 * that it is not empty. getServer then posts it, with the user id and server token, to the
 * bindings endpoint through the shared Volley queue. An "OK" reply stores the id in Constant.BoxId
 * and in the "User" shared preferences and closes the dialog. A "have_binding" reply or any
 * request error only shows a toast and leaves the dialog open.
 */
package com.example.administrator.ypmedicalbox.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;
import com.gc.materialdesign.views.ButtonRectangle;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingDialog extends Dialog {

    private static int mTheme = R.style.ConnectWifiDialog;
    private TextView tv_title;

    private MaterialEditText et_medicine_id;
    private ButtonRectangle bnt_sure;

    public BindingDialog(Context context) {
        super(context, mTheme);
    }

    /**
     * tv_title is assigned only in onCreate, so this override needs the dialog to have been
     * created first; before that the field is still null.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        tv_title.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convertview_alertdialog);
        et_medicine_id = ((MaterialEditText) findViewById(R.id.medicine_box_id));
        bnt_sure = ((ButtonRectangle) findViewById(R.id.sure));
        bnt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming means an id made only of spaces counts as empty and gets the fill-in
                // toast instead of a request.
                final String BoxId = et_medicine_id.getText().toString().trim();
                if (TextUtils.isEmpty(BoxId)) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_all_info),
                            Toast.LENGTH_SHORT).show();
                } else {

                    getServer(BoxId);
                }
            }
        });
        tv_title = (TextView) findViewById(R.id.title);
    }

    /**
     * Only enqueues the request and returns; the reply arrives later through the listeners below,
     * which Volley calls on the main thread.
     */
    private void getServer(final String BoxId) {
        RequestQueue queue = Tools.getQueue(getContext());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BoxId", BoxId);
            jsonObject.put("UserId", Constant.UserId);
            jsonObject.put("Token", Constant.SERVER_TOKEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest bindRequest = new JsonObjectRequest(Request.Method.POST,
                Constant.getIP() + Constant.getBindings()
                , jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("BindingDialog", jsonObject.toString());
                try {

                    // A reply without a "response" key throws JSONException, which is only logged,
                    // so the dialog stays open with no message. Values other than "OK" and
                    // "have_binding" are ignored the same way.
                    String response = jsonObject.getString("response");
                    if (TextUtils.equals(response, "OK")) {
                        Toast.makeText(getContext(), "绑定成功", Toast.LENGTH_SHORT).show();
                        //赋值给Box
                        Constant.BoxId = BoxId;
                        // The id is written to disk as well as to memory; apply() does the disk
                        // write in the background, so this callback does not wait for it.
                        SharedPreferences share = getContext().getSharedPreferences("User", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = share.edit();
                        editor.putString("BoxId", BoxId);
                        editor.apply();
                        dismiss();
                    } else if (TextUtils.equals(response, "have_binding")) {
                        Toast.makeText(getContext(), "您已经绑定过", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every Volley failure lands here and shows the same toast about there being no
                // matching box, including timeouts and having no network.
                Log.e("BindingDialog", volleyError.getMessage(), volleyError);
                Toast.makeText(getContext(), "没有对应的药箱", Toast.LENGTH_SHORT).show();
            }
        });

        queue.add(bindRequest);

    }


}

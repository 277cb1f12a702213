/*
 * Sends a feedback text and a contact to the server's feedback endpoint, together with the user id
 * and token. A click on the submit button first posts a Click operation record, then checks both
 * fields; PostServer sends the request only when both are non-empty. The activity closes only when
 * the JSON reply's response field equals "OK".
 */
package com.example.administrator.ypmedicalbox.UI;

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
import com.example.administrator.ypmedicalbox.MyViews.TitleLayout;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;
import com.gc.materialdesign.views.ButtonRectangle;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器提交意见反馈
 */


@SuppressWarnings("all")
public class FeedBackActivity extends BaseActivity{
    MaterialEditText et_advice;
    MaterialEditText et_contact;
    ButtonRectangle bnt;
    TitleLayout titleLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        et_advice=(MaterialEditText)findViewById(R.id.advice);
        et_contact=(MaterialEditText)findViewById(R.id.contact);
        bnt=(ButtonRectangle)findViewById(R.id.submit);
        bnt.setOnClickListener(clickListener);
        titleLayout=(TitleLayout)findViewById(R.id.title_layout);
        TextView title=(TextView)titleLayout.findViewById(R.id.title_text);
        title.setText(getResources().getText(R.string.back_info));
    }

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //记录用户点击反馈意见按钮的操作
            Tools.postAppOperation(FeedBackActivity.this, Constant.UserId,"Click","","feedback","androidMarket", Constant.SERVER_TOKEN);
            // The click has already been recorded at this point, so incomplete submissions are
            // logged too.
            String advice=et_advice.getText().toString().trim();
            String contact=et_contact.getText().toString().trim();
            // Both values are trimmed before this check, so text made only of spaces counts as
            // empty.
            if (!TextUtils.isEmpty(advice) && !TextUtils.isEmpty(contact)){
                PostServer();
            }else {
                Toast.makeText(getApplicationContext(),"请输入完整信息",Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Reads the fields again instead of taking them from the click handler.
     */
    private void PostServer() {
        String advice=et_advice.getText().toString().trim();
        String contact=et_contact.getText().toString().trim();
        JSONObject jo=new JSONObject();
        try {
            jo.put("UserId",Constant.UserId);
            jo.put("Content",advice);
            jo.put("Contact",contact);
            jo.put("Token", Constant.SERVER_TOKEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestQueue requestQueue= Tools.getQueue(getApplicationContext());
        // Sends jo as the POST body; if building it throws a JSONException, that is only logged
        // and the partly filled object is still sent.
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, Constant.getIP()+Constant.getFeedback(), jo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("BackInfo",response.toString());
                try {
                    // A reply with no string "response" throws JSONException, which is only
                    // logged; any value other than "OK" leaves the screen open without a message.
                    String value=response.getString("response");
                    if (value.equals("OK")){
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.back_success),Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BackInfo", error.getMessage(), error);
                // On failure the form keeps its text, so the user can submit it again.
                Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jsonReq);
    }
}

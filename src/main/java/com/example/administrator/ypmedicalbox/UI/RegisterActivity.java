/*
 * Registers a user from three input fields. register() refuses to send when any trimmed field is
 * empty, posts the name, password and contact as JSON, and on a reply whose "response" is "OK"
 * copies the returned user id and token into Constant and the "User" preferences before opening
 * MainActivity. The login button only opens LoginActivity.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册新用户，保存token和UserId后进入主界面
 */
public class RegisterActivity extends BaseActivity {
    private EditText etUsername;
    private EditText etPwd;
    private EditText etPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        etUsername = (EditText) findViewById(R.id.userName);
        etPwd = (EditText) findViewById(R.id.pwd);
        etPhone = (EditText) findViewById(R.id.phone);
        Button bntRegister = (Button) findViewById(R.id.register);
        bntRegister.setOnClickListener(clickListener);
        Button bntLogin = (Button) findViewById(R.id.login);
        bntLogin.setOnClickListener(clickListener);
    }

    /**
     * One listener serves both buttons and branches on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.register:
                    register();
                    break;
                case R.id.login:
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    private void register() {
        // The trimmed values are both checked and sent, so a field holding only spaces counts as
        // empty.
        final String userName = etUsername.getText().toString().trim();
        final String pwd = etPwd.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getResources().getText(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("UserName", userName);
            object.put("Password", pwd);
            object.put("UserContact", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Volley delivers the response and error callbacks on the main thread, so they can show
        // toasts and start activities directly.
        RequestQueue queue = Tools.getQueue(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constant.getIP() + Constant.getRegister(), object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("register", jsonObject.toString());
                        try {
                            // Any value other than exactly "OK" stops here with a toast, before
                            // anything is stored; a reply without a "response" key throws and
                            // lands in the catch below.
                            if (!TextUtils.equals(jsonObject.getString("response"), "OK")) {
                                Toast.makeText(RegisterActivity.this, "用户名已存在", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Constant holds the values for the running process, and the
                            // preferences write them to disk together with the name and phone.
                            Constant.UserId = jsonObject.getInt("UserId");
                            Constant.SERVER_TOKEN = jsonObject.getString("Token");
                            SharedPreferences.Editor editor = getSharedPreferences("User", MODE_PRIVATE).edit();
                            editor.putString("token", Constant.SERVER_TOKEN);
                            editor.putInt("UserId", Constant.UserId);
                            editor.putString("UserName", userName);
                            editor.putString("phone", phone);
                            // apply writes the preferences asynchronously, so MainActivity starts
                            // without waiting on disk.
                            editor.apply();
                            startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                Log.e("register", volleyError.getMessage(), volleyError);
            }
        });
        queue.add(request);
    }
}

/*
 * Signs a user in: the entered name or phone and the password are posted as JSON to the login
 * endpoint. On success the returned user id is stored in Constant.UserId and in the "User"
 * preferences, then MainActivity is opened. Login builds the request body and the pending
 * preference edits together, but the edits are applied only from the success callback, so a failed
 * request leaves the stored values unchanged. A register button opens RegisterActivity, and the
 * back key needs two presses within one second to call ActivityCollector.finishAll().
 */
package com.example.administrator.ypmedicalbox.UI;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.administrator.ypmedicalbox.ActivityCollector.ActivityCollector;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private EditText etUsername;
    private EditText etPwd;

    /**
     * Time in milliseconds of the last back press that showed the hint toast; starting at 0 makes
     * the first press always show it.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etUsername = (EditText) findViewById(R.id.userName);
        etPwd = (EditText) findViewById(R.id.pwd);
        Button bntLogin = (Button) findViewById(R.id.login);
        bntLogin.setOnClickListener(clickListener);
        Button bntRegister = (Button) findViewById(R.id.next_step);
        bntRegister.setOnClickListener(clickListener);
    }
    /**
     * One listener serves both the login and register buttons and dispatches on the clicked view's
     * id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login:
                    Login();
                    break;
                case R.id.next_step:
                    startActivity(new Intent(getApplicationContext(),RegisterActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    private void Login() {

        // The editor is final because the anonymous success listener below captures it and is the
        // only place its edits are applied.
        final SharedPreferences share=getSharedPreferences("User",MODE_PRIVATE);
        final SharedPreferences.Editor editor=share.edit();
        String userNameOrPhone=etUsername.getText().toString().trim();
        final String pwd=etPwd.getText().toString().trim();
        JSONObject object=new JSONObject();
        try {
            // The input decides which key is sent and stored: "13800000000" (11 characters,
            // leading 1) goes out as UserContact and is saved as "phone", while "alice" or an
            // empty field goes out as UserName and is saved under "UserName".
            if(isPhoneNumber(userNameOrPhone)) {
                object.put("UserContact",userNameOrPhone);
                editor.putString("phone",userNameOrPhone);
            }
                else {
                object.put("UserName",userNameOrPhone);
                editor.putString("UserName",userNameOrPhone);
            }
                object.put("Password",pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestQueue queue = Tools.getQueue(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,Constant.getIP()+Constant.getLogin(),object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            Log.d("login", jsonObject.toString());
                            try {
                                // Expects "response" to hold the user id as decimal text; it is
                                // parsed, kept in Constant.UserId for MainActivity's push-token
                                // request, and saved under "UserId" together with the name or
                                // phone queued earlier.
                                String sUserId = jsonObject.getString("response");
                                Constant.UserId = Integer.parseInt(sUserId);
                                editor.putInt("UserId",Constant.UserId);
                                editor.apply();
                                startActivity(new Intent(LoginActivity.this,MainActivity.class));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley error, including network failures and timeouts, shows the same
                // wrong-credentials toast.
                Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                Log.e("login", volleyError.getMessage(), volleyError);
            }
        });
        queue.add(request);
    }
    /**
     * Treats any 11-character string starting with '1' as a phone number, without checking that
     * the other characters are digits; the length test comes first, so an empty string returns
     * false before charAt is reached.
     */
    private boolean isPhoneNumber(String phone){
        if(phone.length()==11&&phone.charAt(0)=='1')
            return true;
        else
            return false;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at time t shows the toast and sets exitTime to t; another press at
        // t+600 ms takes the else branch. Returning true consumes the key, so the default back
        // handling never runs here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 1000) {
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.press_again), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                ActivityCollector.finishAll();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

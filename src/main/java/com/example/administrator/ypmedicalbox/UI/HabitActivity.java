/*
 * Shows the user's medication habit as three counts named onTime, delay and notEat. onCreate first
 * builds the views and the request queue in init, then getServer fetches one JSON object for
 * Constant.BoxId. Its three integers are written into the three TextViews.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.administrator.ypmedicalbox.MyViews.TitleLayout;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class HabitActivity extends BaseActivity {
    TextView tv_onTime;
    TextView tv_delay;
    TextView tv_notEat;
    RequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit);
        // init must run first, because the response callback writes to the TextViews and the
        // request is added to queue.
        init();
        getServer();
    }

    private void init() {
        TitleLayout titleLayout=(TitleLayout)findViewById(R.id.title_layout);
        TextView title=(TextView)titleLayout.findViewById(R.id.title_text);
        title.setText(getResources().getText(R.string.habit));
        tv_onTime=(TextView)findViewById(R.id.habit_ontime);
        tv_delay=(TextView)findViewById(R.id.habit_delay);
        tv_notEat=(TextView)findViewById(R.id.habit_noteat);
        queue= Tools.getQueue(getApplicationContext());
    }

    /**
     * 从服务器上获取用户服药习惯
     */
    private void getServer(){
        // With a null body, Volley's JsonObjectRequest sends a GET.
        JsonObjectRequest habitRequest = new JsonObjectRequest(Constant.getIP()+Constant.getEvaluation()+Constant.BoxId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject!=null){
                    Log.d("habitActivity", jsonObject.toString());
                    try {
                        // All three values are read before any text is set, so a single missing or
                        // non-integer field leaves all three views unchanged.
                        int onTime = jsonObject.getInt("onTime");
                        int delay = jsonObject.getInt("delay");
                        int notEat = jsonObject.getInt("notEat");
                        tv_onTime.setText(String.valueOf(onTime));
                        tv_delay.setText(String.valueOf(delay));
                        tv_notEat.setText(String.valueOf(notEat));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only logged, and the views keep the text the layout gave them.
                Log.e("habitActivity", volleyError.getMessage(), volleyError);
            }
        });
        queue.add(habitRequest);
    }
}

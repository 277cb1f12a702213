/*
 * Lists the medication records of one day for the current box, the day coming from the "today"
 * intent extra and shown in the title. Each onStart fetches the records for Constant.BoxId and
 * that day, and paresRecord turns the reply into EatRecord rows for the list. A record without an
 * eat time, or a failed request for a day that Tools.beforeNow does not report as past, switches
 * the title to the plan wording.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.example.administrator.ypmedicalbox.Adapter.RecordAdapter_new;
import com.example.administrator.ypmedicalbox.Bean.EatRecord;
import com.example.administrator.ypmedicalbox.MyViews.TitleLayout;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends BaseActivity {
    ListView recordListView;
    String today;
    TitleLayout titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        recordListView = (ListView) findViewById(R.id.record_list);
        // The day string is used both in the title and as the last path segment of the records
        // URL.
        today = getIntent().getStringExtra("today");
        Log.d("today", today);
        titleLayout = (TitleLayout) findViewById(R.id.title_layout);
        TextView titleText = (TextView) titleLayout.findViewById(R.id.title_text);
        titleText.setText(today + getResources().getText(R.string.record));

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart refreshes the list each time the activity comes back to the front.
        getServer();
    }

    private void getServer() {
        RequestQueue queue = Tools.getQueue(this);
        JsonArrayRequest recordRequest = new JsonArrayRequest(Constant.getIP() + Constant.getRecords()
                + Constant.BoxId + "/" + today, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                Log.d("Records", jsonArray.toString());
                paresRecord(jsonArray);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Records", volleyError.getMessage(), volleyError);
                // On error, a past day shows a no-record toast, and any other day is treated as a
                // plan: the title changes and a no-plan toast is shown.
                if (Tools.beforeNow(today)) {
                    Toast.makeText(RecordActivity.this, "没有吃药记录", Toast.LENGTH_SHORT).show();
                } else {
                    TextView titleText = (TextView) titleLayout.findViewById(R.id.title_text);
                    titleText.setText(today + getResources().getText(R.string.eat_plan));
                    Toast.makeText(RecordActivity.this, "没有吃药计划", Toast.LENGTH_SHORT).show();
                }
            }
        });
        queue.add(recordRequest);
    }

    private void paresRecord(JSONArray jsonArray) {
        ArrayList<EatRecord> records = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int id = jsonObject.getInt("Id");
                String EatTime = jsonObject.getString("Date");
                String state = jsonObject.getString("State");
                String remindTime = jsonObject.getString("RemindTime");
                String medicineName = jsonObject.getString("MedicineName");
                // The id is checked only after all five fields are read, so an element with id 0
                // must still carry every field, or parsing stops there.
                if (id == 0) {
                    continue;
                }
                EatRecord eatRecord = new EatRecord();
                eatRecord.setId(id);
                // An empty Date marks a record not yet taken, so the eat time stays blank and the
                // title switches to the plan wording.
                if (TextUtils.isEmpty(EatTime)){
                    eatRecord.setEatTime("");
                    TextView titleText = (TextView) titleLayout.findViewById(R.id.title_text);
                    titleText.setText(today + getResources().getText(R.string.eat_plan));
                }else{
                    // The part after the first space is kept, so a value like "<day> 08:30" shows
                    // as "08:30"; non-empty values need a space.
                    eatRecord.setEatTime(EatTime.split(" ")[1]);
                }

                if (TextUtils.isEmpty(remindTime)){
                    eatRecord.setRemindTime(remindTime);
                }else {
                    eatRecord.setRemindTime(remindTime.split(" ")[1]);
                }

                eatRecord.setState(state);
                eatRecord.setMedicineName(medicineName);
                records.add(eatRecord);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Set in finally, so the list shows whatever records were parsed before an error.
            recordListView.setAdapter(new RecordAdapter_new(getApplicationContext(), R.layout.convertview_record, records));

        }

    }

}

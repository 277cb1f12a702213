/*
 * Reminder tab: a calendar whose days are marked by four decorators built on the box's eat
 * records, and a list of the box's remind plans. getServer sends two independent GET requests for
 * the current Constant.BoxId, both tagged with the fragment; paresRemind rebuilds the plan list
 * and sets a new adapter, and paresRecord refills eatRecords in place and redraws the decorators.
 * Tapping a day opens RecordActivity for that date, and tapping a plan or the add button opens the
 * edit or add screen unless the demo box is in use.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.example.administrator.ypmedicalbox.Adapter.RemindPlanAdapter;
import com.example.administrator.ypmedicalbox.Bean.EatRecord;
import com.example.administrator.ypmedicalbox.Bean.RemindPlan;
import com.example.administrator.ypmedicalbox.Decorators.DelayDecorate;
import com.example.administrator.ypmedicalbox.Decorators.NotEatDecorate;
import com.example.administrator.ypmedicalbox.Decorators.OntimeDecorate;
import com.example.administrator.ypmedicalbox.Decorators.PlanDecorate;
import com.example.administrator.ypmedicalbox.Dialog.BindingDialog;
import com.example.administrator.ypmedicalbox.Formater.DataTitleFormatter;
import com.example.administrator.ypmedicalbox.Formater.DataWeekDayFormatter;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Serialize.RemindSerialize;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒页：日历按吃药记录的状态标记日期，下方是药箱的提醒计划
 */
public class RemindFragment extends Fragment {

    /**
     * Set in onCreateView and used by paresRecord to redraw the decorators.
     */
    MaterialCalendarView calendarView;
    ListView remindListView;
    RequestQueue queue;
    /**
     * Replaced by a new list on each plan reply; the item click listener reads positions from this
     * field, which match the adapter built on the same list.
     */
    ArrayList<RemindPlan> remindPlans = new ArrayList<>();
    // The four decorators keep this list by reference, so it is refilled in place.
    ArrayList<EatRecord> eatRecords = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remind, null);
        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        calendarView.setTitleFormatter(new DataTitleFormatter());
        calendarView.setWeekDayFormatter(new DataWeekDayFormatter());
        // All four get the same eatRecords list, each with its own dot image.
        calendarView.addDecorators(new PlanDecorate(getActivity(), R.mipmap.dot_plan, eatRecords),
                new OntimeDecorate(getActivity(), R.mipmap.dot_ontime, eatRecords),
                new DelayDecorate(getActivity(), R.mipmap.dot_delay, eatRecords),
                new NotEatDecorate(getActivity(), R.mipmap.dot_noteat, eatRecords));
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                Intent intent = new Intent(getActivity(), RecordActivity.class);
                // The code adds 1 to getMonth(); month index 2 and day 5 give "-03-05" after the
                // four-digit year, each part zero padded.
                intent.putExtra("today", String.format("%04d-%02d-%02d", date.getYear(), date.getMonth() + 1, date.getDay()));
                startActivity(intent);
            }
        });
        remindListView = (ListView) view.findViewById(R.id.remind_list);
        remindListView.setOnItemClickListener(itemClickListener);
        ImageView addRemind = (ImageView) view.findViewById(R.id.add_remind);
        addRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showBindingDialog returns true when it showed the dialog, in which case the add
                // screen is not opened.
                if (!showBindingDialog()) {
                    startActivity(new Intent(getActivity(), AddRemindActivity.class));
                }
            }
        });
        // Kept for getServer and for the cancelAll in onStop.
        queue = Tools.getQueue(getActivity());
        return view;
    }

    /**
     * Loads each time the tab becomes visible, and on resume, which also covers the first show
     * (the hint arrives before the fragment is attached) and the return from adding or editing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Without the isResumed check, a hint set before the view exists would reach getServer
        // while queue and the views are still null.
        if (isVisibleToUser && isResumed()) {
            getServer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hint check keeps a resumed but off-screen neighbouring page from loading, since the
        // ViewPager resumes adjacent pages too.
        if (getUserVisibleHint()) {
            getServer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Replies that come after the tab has stopped are dropped; onResume loads again.
        queue.cancelAll(this);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // On the demo box no plan is opened for editing; the dialog asking to bind a box shows
            // instead.
            if (showBindingDialog()) {
                return;
            }
            // The plan is copied field by field into a RemindSerialize, which goes into the intent
            // under the key RemindPlan.
            RemindPlan plan = remindPlans.get(position);
            RemindSerialize serialize = new RemindSerialize();
            serialize.setId(plan.getId());
            serialize.setBoxId(plan.getBoxId());
            serialize.setUserName(plan.getUserName());
            serialize.setRemindTime(plan.getRemindTime());
            serialize.setMedicineName(plan.getMedicineName());
            serialize.setDose(plan.getDose());
            serialize.setRepeat(plan.getRepeat());
            serialize.setState(plan.getState());
            serialize.setWay(plan.getWay());
            Intent intent = new Intent(getActivity(), EditRemindActivity.class);
            intent.putExtra("RemindPlan", serialize);
            startActivity(intent);
        }
    };

    /**
     * On the demo box the changing actions ask for a box to be bound first.
     */
    private boolean showBindingDialog() {
        // Compares the current box id with the demo id; TextUtils.equals treats two nulls as equal
        // and one null as different.
        if (TextUtils.equals(Constant.BoxId, Constant.BoxId_demo)) {
            BindingDialog bindingDialog = new BindingDialog(getActivity());
            bindingDialog.show();
            bindingDialog.setTitle(getResources().getString(R.string.bind_first));
            return true;
        }
        return false;
    }

    private void getServer() {
        // The URL is the base address, the reminds path and the box id followed by a slash, so box
        // 7 ends in "7/".
        JsonArrayRequest remindRequest = new JsonArrayRequest(Constant.getIP() + Constant.getReminds() + Constant.BoxId + "/",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        Log.d("RemindPlan", jsonArray.toString());
                        paresRemind(jsonArray);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only logged; the list keeps what it showed before.
                Log.e("RemindPlan", volleyError.getMessage(), volleyError);
            }
        });
        JsonArrayRequest recordRequest = new JsonArrayRequest(Constant.getIP() + Constant.getRecords() + Constant.BoxId + "/",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        Log.d("EatRecord", jsonArray.toString());
                        paresRecord(jsonArray);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("EatRecord", volleyError.getMessage(), volleyError);
            }
        });
        // Tagging both requests with this fragment lets onStop cancel exactly them with
        // cancelAll(this).
        remindRequest.setTag(this);
        recordRequest.setTag(this);
        // The two requests run independently, so either reply may come first, and one can fail
        // while the other still updates its part.
        queue.add(remindRequest);
        queue.add(recordRequest);
    }

    private void paresRemind(JSONArray jsonArray) {
        // A new list is built rather than clearing the old one, so the old adapter keeps its data
        // until finally replaces the adapter.
        remindPlans = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                RemindPlan plan = new RemindPlan();
                plan.setId(object.getInt("Id"));
                plan.setBoxId(object.getString("BoxId"));
                plan.setRemindTime(object.getString("RemindTime"));
                plan.setMedicineName(object.getString("MedicineName"));
                plan.setDose(object.getInt("Dose"));
                plan.setRepeat(object.getString("Repeat"));
                plan.setUserName(object.getString("UserName"));
                plan.setState(object.getString("State"));
                // optString does not throw when Type is missing, unlike the getters above.
                plan.setWay(object.optString("Type"));
                remindPlans.add(plan);
            }
        } catch (JSONException e) {
            // A bad entry stops parsing at its index; the plans read before it stay in the list.
            e.printStackTrace();
        } finally {
            // The adapter is set even after a parse error, so the list shows whatever was parsed;
            // an empty array gives no rows.
            remindListView.setAdapter(new RemindPlanAdapter(getActivity(), R.layout.convertview_remindplan, remindPlans));
        }
    }

    private void paresRecord(JSONArray jsonArray) {
        // Cleared first so records from an earlier load or another box do not remain.
        eatRecords.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // Only Id, Time and State are read here; the medicine name and remind time stay
                // unset.
                EatRecord eatRecord = new EatRecord();
                eatRecord.setId(object.getInt("Id"));
                eatRecord.setEatTime(object.getString("Time"));
                eatRecord.setState(object.getString("State"));
                eatRecords.add(eatRecord);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // invalidateDecorators makes the calendar consult the decorators again, which now see
            // the refilled list; this runs even after a parse error.
            calendarView.invalidateDecorators();
        }
    }
}

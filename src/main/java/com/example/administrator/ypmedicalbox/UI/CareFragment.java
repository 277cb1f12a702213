/*
 * Shows the medicine box's latest intake records, its battery level and its remaining days, all
 * fetched from the server whenever the tab starts or becomes visible again. getServer sends three
 * independent reads, and each response fills its own view through one of the pares methods.
 * Tapping a record opens a menu to change its state or delete it. The change is sent as a PUT and
 * the delete as a DELETE, and the list is then cleared and reloaded. getServer and paresRecord set
 * the shared queue, recordRequest and recordAdapter that the dialogs later read, and every request
 * is tagged with the fragment so onStop can cancel them together.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.administrator.ypmedicalbox.Adapter.RecordAdapter;
import com.example.administrator.ypmedicalbox.Bean.EatRecord;
import com.example.administrator.ypmedicalbox.Dialog.BindingDialog;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareFragment extends Fragment{

	ViewPager viewPager;
	ListView lastRecordListView;
	RelativeLayout rl_total_medicine, rl_battery, rl_habit, rl_add_medicine_record;
	TextView textViewBattery, textViewRestDay;
	RequestQueue queue;
	/**
	 * Rebuilt on every record response, and read by the edit and delete dialogs to map a tapped
	 * position back to its EatRecord.
	 */
	RecordAdapter recordAdapter;
    /**
     * Kept as a field so a successful state change can queue this same read again without
     * rebuilding its URL and listeners.
     */
    JsonArrayRequest recordRequest;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, and the views below are looked up once and kept in fields for
		// the response callbacks.
		View view = inflater.inflate(R.layout.fragment_care, null);
		viewPager = (ViewPager) view.findViewById(R.id.webLink);
		lastRecordListView = (ListView) view.findViewById(R.id.lastThreeRecord);
        // Only the habit and add-record rows get the click listener; the total and battery rows
        // are looked up but receive no clicks here.
        lastRecordListView.setOnItemClickListener(itemClickListener);
		rl_total_medicine = (RelativeLayout) view.findViewById(R.id.total_medicine);
		rl_battery = (RelativeLayout) view.findViewById(R.id.battery);
        rl_habit = (RelativeLayout) view.findViewById(R.id.habit);
        rl_habit.setOnClickListener(listener);
        rl_add_medicine_record = (RelativeLayout) view.findViewById(R.id.add_medicine_record);
        rl_add_medicine_record.setOnClickListener(listener);
        textViewBattery = (TextView) view.findViewById(R.id.text_battery);
        textViewRestDay = (TextView) view.findViewById(R.id.rest_day);
		return view;
	}
    @Override
    public void onStart(){
        super.onStart();
        Log.d("Fragment","CareFragment.onStart");
        // The first visible hint comes before the fragment is attached, so the first load runs here.
        if (getUserVisibleHint()) {
            getServer();
        }
    }
    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Refetches every time the tab becomes visible, so the data is current each time the user
		// swipes back to it; before the fragment has started, onStart loads instead.
		if (isVisibleToUser && isResumed()) {
			getServer();
		}
	}
    @Override
    public void onStop() {
        super.onStop();
        // Replies that come after the tab has stopped are dropped; onStart loads again.
        Tools.getQueue(getActivity()).cancelAll(this);
    }
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each registered row starts its own activity, and ids without a case are ignored.
            switch (view.getId()) {
                case R.id.habit:
                    startActivity(new Intent(getActivity(), HabitActivity.class));
                    break;
                case R.id.add_medicine_record:
                    startActivity(new Intent(getActivity(), AddMedicineRecordActivity.class));
                    break;
            }
        }
    };
	/**
	 * Sends the three reads. Each call makes a new recordRequest, which later edits and deletes
	 * reuse. The list only gets rows from this request's response, so the queue is always set
	 * before a row can be clicked.
	 */
	private void getServer() {
		queue = Tools.getQueue(getActivity());
		// The URL is built from the server address, the records path, the current box id, a slash
		// and the path from Constant.getLAST().
		recordRequest = new JsonArrayRequest(Constant.getIP()
				+ Constant.getRecords() + Constant.BoxId+"/"+ Constant.getLAST(),
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray jsonArray) {
						Log.d("LastEatRecord", jsonArray.toString());
						paresRecord(jsonArray);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("LastEatRecord", volleyError.getMessage(),
								volleyError);
					}
				});
		// No request body is sent (null), so Volley issues this as a GET.
		JsonObjectRequest batteryRequest = new JsonObjectRequest(Constant
				.getIP() + Constant.getBattery() + Constant.BoxId + "/", null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						paresBattery(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("Battery", volleyError.getMessage(), volleyError);

					}
				});
		// Uses the same URL pattern as the battery read, but with the rest-day path.
		JsonObjectRequest restDayRequest = new JsonObjectRequest(Constant.getIP() + Constant.getRestday() + Constant.BoxId + "/", null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				paresRestDay(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("RestDay", error.getMessage(), error);
				// On any failure the rest-day field shows a fixed warning text in red, the same
				// colour a count under 8 gets.
				textViewRestDay.setText("极少");
				textViewRestDay.setTextColor(getResources().getColor(R.color.red));
			}
		});
        // All three share the fragment as their tag, which is what cancelAll in onStop matches on.
        recordRequest.setTag(this);
        batteryRequest.setTag(this);
        restDayRequest.setTag(this);
        // The three reads run independently and can complete in any order, since each callback
        // only touches its own view.
        queue.add(recordRequest);
		queue.add(batteryRequest);
		queue.add(restDayRequest);
	}
    /**
     * Turns the JSON array into EatRecords, one per element in server order, so an empty array
     * yields an empty list.
     */
    private void paresRecord(JSONArray data) {
        ArrayList<EatRecord> serverRecords = new ArrayList<>();
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject eatRecord = data.getJSONObject(i);
                int eatId = eatRecord.getInt("Id");
                String boxId = eatRecord.getString("BoxId");
                String eatTime = eatRecord.getString("Time");
                String eatState = eatRecord.getString("State");
                EatRecord record = new EatRecord();
                record.setId(eatId);
                record.setBoxId(boxId);
                // Drops Constant.SUB_START characters from the front of the time string and
                // Constant.SUB_END from its end before display.
                record.setEatTime(eatTime.substring(Constant.SUB_START,
                        eatTime.length() - Constant.SUB_END));
                record.setState(eatState);
                serverRecords.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so even if a JSONException stops parsing partway, the records read
            // before the bad element are still shown.
            recordAdapter = new RecordAdapter(getActivity(),
                    R.layout.convertview_lastthreerecord, serverRecords);
            lastRecordListView.setAdapter(recordAdapter);
        }
    }
	private void paresBattery(JSONObject data) {
		try {
			final int battery = data.getInt("Battery");
			// A reading of 9 turns the text red and 10 keeps it black; the number itself is shown
			// as received.
			if (battery < 10) {
				textViewBattery.setTextColor(getResources().getColor(R.color.red));
			} else {
				textViewBattery.setTextColor(getResources().getColor(R.color.black));
			}
			textViewBattery.setText(String.valueOf(battery));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void paresRestDay(JSONObject data) {
		try {
			String restDay = data.getString("response");
			// The server sends the day count as a string under "response"; it is parsed only to
			// choose the colour and then shown unchanged.
			int day = Integer.parseInt(restDay);
			// Fewer than 8 days is flagged red, so "7" is red and "8" is black.
			if (day < 8) {
				textViewRestDay.setTextColor(getResources().getColor(R.color.red));
			} else {
				textViewRestDay.setTextColor(getResources().getColor(R.color.black));
			}
			textViewRestDay.setText(restDay);
		} catch (JSONException e ) {
			e.printStackTrace();
		}
	}
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the current recordAdapter, which is the adapter paresRecord
            // built from the latest response.
            showSelectDialog(position);
            Tools.postAppOperation(getActivity(), Constant.UserId, "Click", "", "lastRecordListView", "androidMarket", Constant.SERVER_TOKEN);
        }
    };
    private void showSelectDialog(final int position) {
        new AlertDialog.Builder(getActivity()).setItems(new String[]{"修改","删除"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // While the demo box id is in use, neither option runs; instead a binding dialog
                // asks the user to bind a box first.
                if (TextUtils.equals(Constant.BoxId,Constant.BoxId_demo)){
                    BindingDialog bindingDialog = new BindingDialog(getActivity());
                    bindingDialog.show();
                    bindingDialog.setTitle(getResources().getString(R.string.bind_first));
                } else {
                    // Item 0 of the menu opens the state editor and item 1 the delete
                    // confirmation, each followed by a click report to Tools.postAppOperation.
                    switch (which) {
                        case 0:
                            changeDialog(position);
                            Tools.postAppOperation(getActivity(), Constant.UserId, "Click", "", "changeLastRecordDialog", "androidMarket", Constant.SERVER_TOKEN);
                            break;
                        case 1:
                            showDeleteDialog(position);
                            Tools.postAppOperation(getActivity(), Constant.UserId, "Click", "", "deleteLastRecordDialog", "androidMarket", Constant.SERVER_TOKEN);
                            break;
                    }
                }
            }
        }).show();
    }
    private void changeDialog(int position) {
        final String[] stateOfMeds = new String[]{"开箱", "准时", "延迟", "未吃", "关箱", "放药"};
        final EatRecord record = (EatRecord) recordAdapter.getItem(position);
        // the states are not sorted, so a linear search finds the current one
        int select = Arrays.asList(stateOfMeds).indexOf(record.getState());
        new AlertDialog.Builder(getActivity())
                .setTitle(record.getEatTime())
                .setSingleChoiceItems(stateOfMeds, select,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking any item, including the one already checked, sends the
                                // change at once and closes the dialog, with no separate confirm
                                // step.
                                changeStateServer(record.getId(), stateOfMeds[which]);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
    /**
     * The body carries the id, the new state text and the server token, and the same id is
     * appended to the record path to form the PUT URL.
     */
    private void changeStateServer(int id, String state) {
        JSONObject data = new JSONObject();
        try {
            data.put("Id", id);
            data.put("State", state);
            data.put("Token", Constant.SERVER_TOKEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest changeStateRequest = new JsonObjectRequest(Request.Method.PUT,Constant.getIP() + Constant.getRecord() + String.valueOf(id), data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String errorCode = response.getString("response");
                    // Only an "OK" in the response field counts as success; any other value ends
                    // silently, with no toast and no reload.
                    if (TextUtils.equals(errorCode, "OK")) {
                        Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                        // An empty adapter replaces the old rows, whose state is now stale, until
                        // the requeued read refills the list through paresRecord.
                        lastRecordListView.setAdapter(new RecordAdapter(getActivity(),R.layout.convertview_lastthreerecord, new ArrayList<EatRecord>()));
                        queue.add(recordRequest);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
                Log.e("changeStateServer", volleyError.getMessage(), volleyError);
            }
        });
        changeStateRequest.setTag(this);
        queue.add(changeStateRequest);
    }
    private void showDeleteDialog(int position) {
        // The record is taken before the dialog opens, so the delete targets the row the user
        // tapped even if the list changes meanwhile.
        final EatRecord record = (EatRecord) recordAdapter.getItem(position);
        new AlertDialog.Builder(getActivity())
                .setMessage("是否删除")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRecordServer(record.getId());
                    }
                }).show();
    }
    private void deleteRecordServer(int id) {
        // A DELETE with no body, addressed by the record id on the same path as the state change.
        JsonObjectRequest deleteRequest = new JsonObjectRequest(Request.Method.DELETE, Constant.getIP() + Constant.getRecord() + String.valueOf(id),null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String errorCode = response.getString("response");
                    // As with the state change, any reply other than "OK" leaves the list
                    // unchanged and shows nothing.
                    if (TextUtils.equals(errorCode, "OK")) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        lastRecordListView.setAdapter(new RecordAdapter(getActivity(),R.layout.convertview_lastthreerecord, new ArrayList<EatRecord>()));
                        // Unlike the state change, a delete reloads all three values.
                        getServer();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                Log.e("deleteRecordServer", volleyError.getMessage(), volleyError);
            }
        });
        deleteRequest.setTag(this);
        // Uses the queue that getServer set, so this relies on at least one load having run first.
        queue.add(deleteRequest);
    }

}

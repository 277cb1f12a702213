/*
 * Collects one medicine reminder and posts it to the server for the current box. The reminder
 * holds a medicine, a dose, a whole-hour time, the repeat days and a reminder way. On every resume
 * the activity fetches the box's inventory into medicineList, which feeds the medicine picker
 * dialog. Each clickable view goes through clickListener, which runs the view's action and then
 * posts a click record. The repeat, weekday and reminder-way dialogs are built on first use and
 * then reused, while the medicine dialog is rebuilt after each inventory load; submitRemind
 * combines repeatDate and remindWay with the picker time and the two text fields.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.example.administrator.ypmedicalbox.MyViews.TitleLayout;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRemindActivity extends BaseActivity {

    TitleLayout titleLayout;
    EditText etMedicine, etTakeMedicineNum;

    ImageView decreaseMedicineNum, addMedicineNum;

    TimePicker timePicker;

    RelativeLayout theWayRemind, repeat;

    TextView theWayText, tvRepeatDate;

    /**
     * The dialogs are created on first use and reused afterwards, so their item arrays and
     * listeners stay fixed after the first show.
     */
    AlertDialog singleDialog, multiDialog, remindDialog, medicineDialog;

    Button sure;

    /**
     * repeatDate starts as the layout's repeat text and remindWay as a fixed default. Both change
     * only through their choice dialogs.
     */
    String repeatDate, remindWay;

    RequestQueue requestQueue;

    /**
     * Filled by paresRest. Its contents are read only when the medicine dialog is built.
     */
    ArrayList<String> medicineList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remind);
        initView();
    }

    private void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.title_layout);
        ImageView rightButton = (ImageView) titleLayout.findViewById(R.id.right_image);
        rightButton.setVisibility(View.INVISIBLE);
        TextView title = (TextView) titleLayout.findViewById(R.id.title_text);
        title.setText(getResources().getText(R.string.add_remind));

        etMedicine = (EditText) findViewById(R.id.medicine);
        etMedicine.setOnClickListener(clickListener);
        etTakeMedicineNum = (EditText) findViewById(R.id.take_medicine_number);
        decreaseMedicineNum = (ImageView) findViewById(R.id.decrease_medicine_number);
        decreaseMedicineNum.setOnClickListener(clickListener);
        addMedicineNum = (ImageView) findViewById(R.id.add_medicine_number);
        addMedicineNum.setOnClickListener(clickListener);
        timePicker = (TimePicker) findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(changedListener);
        timePicker.setCurrentHour(Tools.getNowHour());
        Log.d("CurrentHour:",String.valueOf(Tools.getNowHour()));
        // The picker opens at the current hour with minute 0, in line with the whole-hour rule
        // that changedListener enforces.
        timePicker.setCurrentMinute(0);
        Log.d("CurrentMinute:",String.valueOf(Tools.getNowMinute()));
        repeat = (RelativeLayout) findViewById(R.id.repeatRelative);
        repeat.setOnClickListener(clickListener);
        theWayRemind = (RelativeLayout) findViewById(R.id.way);
        theWayRemind.setOnClickListener(clickListener);
        theWayText = (TextView) findViewById(R.id.way_text);
        tvRepeatDate = (TextView) findViewById(R.id.repeat_text);
        // The repeat row's initial layout text becomes repeatDate. If that text is empty,
        // submitRemind refuses to send until a repeat is chosen.
        repeatDate = tvRepeatDate.getText().toString();
        remindWay = "同步";

        sure = (Button) findViewById(R.id.sure);
        sure.setOnClickListener(clickListener);

        // A shared Volley queue from Tools, used for both the inventory request and the submit
        // request.
        requestQueue = Tools.getQueue(getApplicationContext());

        medicineList = new ArrayList<>();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from AddMedicineActivity. Each response
        // replaces medicineList.
        getServer();
    }

    private void getServer() {
        // GET of the inventory path for Constant.BoxId with a trailing slash. The body is expected
        // to be a JSON array.
        JsonArrayRequest medicineRequest = new JsonArrayRequest(Constant.getIP() + Constant.getInventory() + Constant.BoxId + "/"
                , new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                if (jsonArray != null) {
                    Log.d("inventory", jsonArray.toString());
                    paresRest(jsonArray);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only printed, so medicineList and any cached medicine dialog keep
                // their earlier contents.
                volleyError.printStackTrace();
            }
        });

        requestQueue.add(medicineRequest);

    }

    /**
     * Each element must carry MedicineName and Number. The first element missing either one ends
     * the loop, and entries added before it stay in the list. The medicine dialog is built again
     * from the new list.
     */
    private void paresRest(JSONArray jsonArray) {
        // Clearing the list first and dropping the cached dialog means the picker never shows
        // entries from an earlier response.
        medicineList.clear();
        medicineDialog = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String medicine = jsonObject.getString("MedicineName");
                String number = jsonObject.getString("Number");
                // The name is joined to its count, for example "Aspirin 剩余：5".
                // showCurrentMedicine splits at " 剩余：" to recover the name.
                medicineList.add(medicine + " 剩余：" + number);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves every clickable view and picks the action by view id. After the action,
     * the click is reported with a tag naming the control.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String click = "";

            switch (v.getId()) {
                case R.id.decrease_medicine_number:
                    changeTakeMedicineNum(-1);
                    click = "reduceMedicineNumber";
                    break;
                case R.id.add_medicine_number:
                    changeTakeMedicineNum(1);
                    click = "addMedicineNumber";
                    break;
                case R.id.repeatRelative:
                    showSingleDialog();
                    click = "repeatTime";
                    break;
                case R.id.way:
                    showRemindWay();
                    click = "showRemindType";
                    break;
                case R.id.sure:
                    submitRemind();
                    click = "submitRemindButton";
                    break;
                case R.id.medicine:
                    showCurrentMedicine();
                    click = "showMedicineSelection";
                    break;
            }
            // Runs after the switch for every click, including the sure button. The report is sent
            // even when submitRemind only shows the missing-info toast.
            Tools.postAppOperation(AddRemindActivity.this, Constant.UserId, "Click", "", click, "androidMarket", Constant.SERVER_TOKEN);
        }
    };

    private void showRemindWay() {
        // Built on the first call. Later calls reopen the same dialog, which keeps its last
        // selection.
        if (remindDialog == null) {

            final String[] arr = getResources().getStringArray(R.array.way_remind);

            remindDialog = new AlertDialog.Builder(AddRemindActivity.this)
                    .setTitle(getResources().getString(R.string.way_remind))
                    .setSingleChoiceItems(arr, 1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tapped item's text is exactly what submitRemind later sends as
                            // Type.
                            AddRemindActivity.this.remindWay = arr[which];
                            theWayText.setText(AddRemindActivity.this.remindWay);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }else {
            remindDialog.show();
        }
    }

    private void showCurrentMedicine() {
        if (medicineDialog==null){
            // The item array is taken from medicineList when the dialog is built; a new inventory
            // response drops the cached dialog.
            final String[] array=medicineList.toArray(new String[medicineList.size()]);
            medicineDialog=new AlertDialog.Builder(AddRemindActivity.this)
                    .setTitle("请选择药品")
                    .setSingleChoiceItems(array, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Keeps the text before " 剩余：". "Aspirin 剩余：5" becomes "Aspirin",
                            // and "Vitamin C 剩余：5" becomes "Vitamin C".
                            etMedicine.setText(array[which].split(" 剩余：")[0]);
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("添加药品", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // After the user returns from AddMedicineActivity, onResume reloads
                            // the inventory, and the next tap on the medicine field builds a fresh
                            // list.
                            startActivity(new Intent(AddRemindActivity.this, AddMedicineActivity.class));

                        }
                    })
                    .setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }else {
            medicineDialog.show();
        }
    }

    /**
     * Adds num (+1 or -1) to the dose field, never going below 0. For example, "2" with -1 gives
     * "1", and "0" with -1 gives -1, which is clamped to "0". An empty field becomes "0" whatever
     * num is, so the first + on an empty field yields 0. A non-empty field must hold an integer
     * for parseInt.
     */
    private void changeTakeMedicineNum(int num) {
        String et = etTakeMedicineNum.getText().toString().trim();
        if (et.equals("")) {
            et = "0";
        } else {
            int x = Integer.parseInt(et);
            x += num;
            if (x < 0) {
                et = "0";
            } else {
                et = "" + x;
            }
        }
        etTakeMedicineNum.setText(et);
    }

    //分钟固定为0，只能选择整点
    TimePicker.OnTimeChangedListener changedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            view.setCurrentHour(hourOfDay);
            // The minute is reset on every change, so turning it to 37 while the hour is 14 puts
            // the picker back at 14:00.
            view.setCurrentMinute(0);
        }
    };

    private void showSingleDialog() {
        // Reused like the other choice dialogs. Picking a plain entry stores it in repeatDate and
        // shows it in tvRepeatDate.
        if (singleDialog == null) {
            final String arr[] = getResources().getStringArray(R.array.repeat_date);
            singleDialog = new AlertDialog.Builder(AddRemindActivity.this)
                    .setTitle(getResources().getString(R.string.repeat))
                    .setSingleChoiceItems(arr, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The user-defined entry opens the weekday dialog, whose result becomes
                            // the repeat.
                            if (arr[which].equals(getResources().getString(R.string.user_defined))) {
                                dialog.dismiss();
                                showMultiDialog();
                                return;
                            }
                            AddRemindActivity.this.repeatDate = arr[which];
                            tvRepeatDate.setText(AddRemindActivity.this.repeatDate);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            singleDialog.show();
        }

    }

    private void showMultiDialog() {
        if (multiDialog == null) {
            final String[] arr = getResources().getStringArray(R.array.everyday);
            // Holds the ticked days in the order they were ticked. It lives as long as the cached
            // multiDialog, so ticks from earlier openings still count the next time.
            final ArrayList<String> arrayList = new ArrayList<String>();
            multiDialog = new AlertDialog.Builder(AddRemindActivity.this)
                    .setTitle(getResources().getString(R.string.user_defined))
                    .setMultiChoiceItems(arr, null, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            if (isChecked) {
                                arrayList.add(arr[which]);
                            } else {
                                // remove(Object) drops the first equal string, which undoes the
                                // matching add.
                                arrayList.remove(arr[which]);
                            }
                        }
                    }).setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getResources().getText(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The days are joined in tick order with no separator. Ticking arr[2]
                            // and then arr[0] gives arr[2] followed by arr[0]. With nothing
                            // ticked, repeatDate becomes empty and submitRemind will not send.
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < arrayList.size(); i++) {
                                sb.append(arrayList.get(i));
                            }
                            repeatDate = sb.toString();
                            tvRepeatDate.setText(repeatDate);
                        }
                    })
                    .show();
        } else {
            multiDialog.show();
        }
    }

    //网络请求，添加药品提醒
    private void submitRemind() {
        int currentHour = timePicker.getCurrentHour();
        int currentMin = timePicker.getCurrentMinute();
        DecimalFormat format = new DecimalFormat("00");
        // DecimalFormat("00") pads each part to two digits, so hour 9 and minute 0 give
        // "09:00:00".
        String currentTime = format.format(currentHour) + ":" + format.format(currentMin) +":00";

        Log.d("currentTime:", currentTime);


        String MedicineName = etMedicine.getText().toString().trim();
        String MedicineNum = etTakeMedicineNum.getText().toString().trim();

        // The medicine, the dose and repeatDate must all be non-empty. Otherwise only a toast is
        // shown and nothing is sent.
        if (MedicineName.equals("") || MedicineNum.equals("") || repeatDate.equals("")) {
            Toast.makeText(AddRemindActivity.this, getResources().getText(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
        } else {
            JSONObject jo = new JSONObject();

            try {
                jo.put("BoxId", Constant.BoxId);
                jo.put("UserId", Constant.UserId);
                jo.put("RemindTime", currentTime);
                jo.put("MedicineName", MedicineName);
                // Dose is sent as a number rather than a string.
                jo.put("Dose", Integer.parseInt(MedicineNum));
                jo.put("Repeat", repeatDate);
                jo.put("Type", remindWay);
                jo.put("State", "open");
                Log.d("JSON_DATA:", jo.toString());
                // Token is added after the log call, so the logged JSON does not contain it.
                jo.put("Token", Constant.SERVER_TOKEN);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // POST to the reminds path built from Constant.BoxId and Constant.getPhone(), with jo
            // as the body.
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, Constant.getIP() + Constant.getReminds() + Constant.BoxId + "/" + Constant.getPhone(), jo, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("AddRemindActivity", "response -> " + jsonObject.toString());

                    try {
                        // The activity closes only when the response field equals "OK". Any other
                        // value leaves the form open with no message.
                        if (jsonObject.getString("response").equals("OK")) {
                            Toast.makeText(AddRemindActivity.this, getResources().getText(R.string.add_success), Toast.LENGTH_SHORT).show();
                            AddRemindActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged. The form stays open, so sure can be pressed again.
                    Log.e("AddRemindActivity_error", error.getMessage(), error);
                }
            });
            requestQueue.add(jsonRequest);
        }

    }

}

/*
 * Lets the user change or delete one existing reminder plan. The plan arrives as a RemindSerialize
 * extra named "RemindPlan", and initView uses it once to fill the form; its id, BoxId and State
 * are kept so they can be sent back unchanged. Each onStart asks the server for the box inventory,
 * and paresRest turns it into the choices of the medicine dialog. The repeat, reminder-way and
 * medicine dialogs are kept in fields and shown again on later clicks. One click listener handles
 * every control and also posts a Click operation record; the sure button sends the whole plan by
 * PUT, the delete icon sends a DELETE by id, and either request finishes the activity when it
 * succeeds.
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
import com.android.volley.toolbox.StringRequest;
import com.example.administrator.ypmedicalbox.MyViews.TitleLayout;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Serialize.RemindSerialize;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑提醒计划
 */
public class EditRemindActivity extends BaseActivity {

    TitleLayout titleLayout;
    EditText etMedicine;
    EditText etTakeMedicineNum;
    ImageView decreaseMedicineNum;
    ImageView addMedicineNum;
    TimePicker timePicker;
    RelativeLayout repeat;
    TextView tvRepeatDate;
    RelativeLayout theWayRemind;
    TextView theWayText;
    Button sure;

    /**
     * Set only by a choice in the reminder-way dialog; submitRemind sends it as Type.
     */
    String remindWay;
    /**
     * Starts as the plan's repeat text and is replaced by a choice in the single-choice or custom
     * multi-choice dialog; submitRemind requires it to be non-empty and sends it as Repeat.
     */
    String repeatDate;
    /**
     * Display strings for the medicine dialog, in the form "name 剩余：count", rebuilt by paresRest
     * on each inventory response.
     */
    ArrayList<String> medicineList;
    private RequestQueue requestQueue;
    /**
     * id, BoxId and State are copied from the passed plan and go back unchanged in the PUT body;
     * id also ends the DELETE URL.
     */
    private int id;
    private String BoxId;
    private String medicine;
    private String State;


    //对话框
    AlertDialog singleDialog;
    /**
     * Each dialog is built on its first use and kept, so a reopened dialog still shows its earlier
     * selection; only medicineDialog is cleared, by paresRest, so that it is rebuilt from fresh
     * inventory.
     */
    AlertDialog multiDialog;
    AlertDialog remindDialog;
    AlertDialog medicineDialog;
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the add-reminder layout; initView then turns the title bar's right image into a
        // delete icon and sets the edit title.
        setContentView(R.layout.activity_add_remind);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.title_layout);
        // The title bar's right image becomes the delete control; its click goes through
        // clickListener to showDeleteDialog.
        ImageView rightImage=(ImageView)titleLayout.findViewById(R.id.right_image);
        rightImage.setBackgroundResource(R.mipmap.ic_delete);
        rightImage.setOnClickListener(clickListener);
        TextView titleText=(TextView) titleLayout.findViewById(R.id.title_text);
        titleText.setText(getResources().getText(R.string.edit_remind));

        etMedicine = (EditText) findViewById(R.id.medicine);
        // Tapping the medicine field opens the inventory choice dialog (showCurrentMedicine)
        // instead of only editing text.
        etMedicine.setOnClickListener(clickListener);
        etTakeMedicineNum = (EditText) findViewById(R.id.take_medicine_number);
        decreaseMedicineNum = (ImageView) findViewById(R.id.decrease_medicine_number);
        decreaseMedicineNum.setOnClickListener(clickListener);
        addMedicineNum = (ImageView) findViewById(R.id.add_medicine_number);
        addMedicineNum.setOnClickListener(clickListener);

        timePicker = (TimePicker) findViewById(R.id.time_picker);
        // The 24-hour view lets the hours parsed from RemindTime (0 to 23) go straight into the
        // picker.
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(changedListener);
        repeat = (RelativeLayout) findViewById(R.id.repeatRelative);
        repeat.setOnClickListener(clickListener);

        tvRepeatDate = (TextView) findViewById(R.id.repeat_text);
        theWayRemind = (RelativeLayout) findViewById(R.id.way);
        theWayRemind.setOnClickListener(clickListener);
        theWayText = (TextView) findViewById(R.id.way_text);
        sure = (Button) findViewById(R.id.sure);
        sure.setOnClickListener(clickListener);

        //获取传入的提醒计划并将其添加到对应view中
        Intent intent = getIntent();
        // The caller must supply the RemindPlan extra; if it is missing, serialize is null and the
        // next line throws.
        RemindSerialize serialize = (RemindSerialize) intent.getSerializableExtra("RemindPlan");
        id=serialize.getId();
        BoxId=serialize.getBoxId();
        medicine=serialize.getMedicineName();
        etMedicine.setText(medicine);
        // The dose is shown as text; changeTakeMedicineNum and submitRemind read it back with
        // Integer.parseInt.
        etTakeMedicineNum.setText(String.valueOf(serialize.getDose()));
        tvRepeatDate.setText(serialize.getRepeat());
        // RemindTime is split on ':'; for "08:00:00" the hour is 8 and the minute is 0.
        timePicker.setCurrentHour(parseHour(serialize.getRemindTime()));
        timePicker.setCurrentMinute(parseMinute(serialize.getRemindTime()));
        repeatDate=serialize.getRepeat();
        State=serialize.getState();
        theWayText.setText(serialize.getWay());

        //初始化提醒药品清单
        requestQueue = Tools.getQueue(this);
        // The list starts empty and is filled by the response to the getServer call in onStart, so
        // the medicine dialog has no items until that response arrives.
        medicineList=new ArrayList<>();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Fetching on every start keeps the remaining counts current when the user comes back to
        // this screen.
        getServer();
    }
    /**
     * 从服务器获取药品清单和数目
     */
    private void getServer() {

        // This GET uses the global Constant.BoxId in its URL; the JSON array it returns goes to
        // paresRest.
        JsonArrayRequest medicineRequest = new JsonArrayRequest(Constant.getIP()+Constant.getInventory()+Constant.BoxId, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                // Volley delivers responses on the main thread, so paresRest can update
                // medicineList and the dialog field directly.
                if (jsonArray!=null){
                    Log.d("Inventory", jsonArray.toString());
                    paresRest(jsonArray);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed fetch is only logged; the earlier list and the cached dialog stay as
                // they were.
                volleyError.printStackTrace();
            }
        });
        requestQueue.add(medicineRequest);
    }

    /**
     * Each item becomes "name 剩余：number"; for example, {"MedicineName":"A","Number":"3"} gives "A
     * 剩余：3". The dialog recovers the name by splitting at " 剩余：". A JSONException stops the loop
     * and keeps the entries added before it. Each response replaces the list, and the medicine
     * dialog is built again from it.
     */
    private void paresRest(JSONArray jsonArray) {
        medicineList.clear();
        medicineDialog = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String MedicineName = item.getString("MedicineName");
                String Number = item.getString("Number");
                medicineList.add(MedicineName + " 剩余：" + Number);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the part after the first colon, so "07:30:00" gives 30; text with no colon throws
     * ArrayIndexOutOfBoundsException, and a part that is not a number throws
     * NumberFormatException.
     */
    private int parseMinute(String remindTime) {
        String[] time = remindTime.split(":");
        return Integer.parseInt(time[1]);
    }
    /**
     * Returns the part before the first colon, so "07:30:00" gives 7.
     */
    private int parseHour(String remindTime) {
        String[] time = remindTime.split(":");
        return Integer.parseInt(time[0]);
    }

    /**
     * 只允许选择整点，分钟始终置为0
     */
    TimePicker.OnTimeChangedListener changedListener=new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            view.setCurrentHour(hourOfDay);
            // Because the minute is always reset, submitRemind sends times such as "14:00:00" for
            // whatever the user picks.
            view.setCurrentMinute(0);
        }
    };


    /**
     * 弹出单选按钮对话框
     */
    @SuppressWarnings("deprecation")
    private void showRemindWay() {
        if (remindDialog==null) {
            // The items come from the way_remind array; item 0 is checked when the dialog is first
            // built, whatever way the plan already had.
            final String[] arr = getResources().getStringArray(R.array.way_remind);
            remindDialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.way_remind))
                    .setSingleChoiceItems(arr, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The chosen text becomes the label and is stored in remindWay, which
                            // submitRemind sends as Type.
                            remindWay = arr[i];
                            theWayText.setText(remindWay);
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }else remindDialog.show();
    }
    /***
     * 弹出当前盒子所有药品清单及数量
     */
    @SuppressWarnings("deprecation")
    private void showCurrentMedicine() {
        // The item array is copied from medicineList when the dialog is built; a new inventory
        // response drops the cached dialog.
        if (medicineDialog == null) {
            final String[] str = medicineList.toArray(new String[medicineList.size()]);
            int selectId = 0;
            for (int i = 0; i < str.length; i++) {
                // Checks the entry whose name matches the plan's original medicine; with no match
                // item 0 stays checked, and if several entries match, the last one is checked.
                if (medicine.equals(str[i].split(" 剩余：")[0])) selectId = i;
            }
            medicineDialog = new AlertDialog.Builder(this).setTitle("请选择药品")
                    .setSingleChoiceItems(str, selectId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Only the name before " 剩余：" is written back, dropping the
                            // remaining-count suffix.
                            etMedicine.setText(str[which].split(" 剩余：")[0]);
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        } else medicineDialog.show();
    }
    /**
     * 当增加或减少按钮被点击时需要调用的函数
     */
    private void changeTakeMedicineNum(int delta) {
        String takeMedicineNum = etTakeMedicineNum.getText().toString().trim();
        // Empty text becomes "0" and delta is not applied; otherwise the value moves by delta and
        // cannot go below 0, so "1" with -1 gives "0" and "0" with -1 stays "0"; text that is not
        // a number throws NumberFormatException.
        if (takeMedicineNum.equals("")) {
            takeMedicineNum = "0";
        } else {
            int num = Integer.parseInt(takeMedicineNum);
            num += delta;
            if (num < 0) takeMedicineNum = "0";
            else takeMedicineNum = num + "";
        }
        etTakeMedicineNum.setText(takeMedicineNum);

    }
    /**
     * 弹出重复日期单选按钮对话框
     */
    @SuppressWarnings("deprecation")
    private void showSingleDialog() {
        if (singleDialog == null) {
            // 建立Dialog的建构子Builder
            final String[] arr = getResources().getStringArray(R.array.repeat_date);
            singleDialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.repeat))
                    .setSingleChoiceItems(arr, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Choosing the user_defined item leaves repeatDate unchanged and opens
                            // the multi-choice dialog instead.
                            if (arr[i].equals(getResources().getString(R.string.user_defined))) {
                                dialogInterface.dismiss();
                                showMultiDialog();
                                return;
                            }
                            repeatDate = arr[i];
                            tvRepeatDate.setText(repeatDate);
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        } else singleDialog.show();
    }

    /**
     * 弹出自定义重复日期的多选按钮对话框
     */
    @SuppressWarnings("deprecation")
    private void showMultiDialog() {
        if (multiDialog == null) {
            final String[] arr = getResources().getStringArray(R.array.everyday);
            // arrayList lives as long as the cached dialog, so the days it holds match the boxes
            // that stay checked when the dialog is opened again.
            final ArrayList<String> arrayList = new ArrayList<>();
            multiDialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.user_defined))
                    .setMultiChoiceItems(arr, null, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                            // Days are added in click order, so the saved text follows that order
                            // rather than the array's order; unchecking a day removes its first
                            // equal entry.
                            if (b) arrayList.add(arr[i]);
                            else arrayList.remove(arr[i]);
                        }
                    }).setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setPositiveButton(getResources().getText(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Days are joined with no separator, so checking "A" and then "B"
                            // gives "AB"; if nothing is checked, repeatDate becomes "" and
                            // submitRemind will show the fill-all toast instead of sending.
                            StringBuilder sb = new StringBuilder();
                            for (int j = 0; j < arrayList.size(); j++) {
                                sb.append(arrayList.get(j));
                            }
                            repeatDate = sb.toString();
                            tvRepeatDate.setText(repeatDate);

                        }
                    }).show();
        } else multiDialog.show();

    }

    /**
     * 弹出删除提示对话框
     */
    private void showDeleteDialog() {
        // Built anew on each call, unlike the choice dialogs; only the positive button starts the
        // server delete, and the activity closes only after the server replies.
        new AlertDialog.Builder(this).setMessage("是否删除此设置?").setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                    deleteServer();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }
    /**
     * 提交数据并关闭当前Activity
     */
    private void submitRemind() {
        int hour=timePicker.getCurrentHour();
        int minute=timePicker.getCurrentMinute();
        //格式化输出时间 02:01:00
        String strHour = String.format("%02d", hour);
        String strMinute = String.format("%02d", minute);
        // The picker has no seconds, so the seconds part is always "00"; hour 9 gives "09:00:00".
        String currentTime = strHour+":"+strMinute+":00";
        Log.d("currentTime:",currentTime);
        String MedicineName = etMedicine.getText().toString().trim();
        String MedicineNum = etTakeMedicineNum.getText().toString().trim();
        // If any of the three is empty, only a toast is shown and the screen stays open for
        // correction.
        if (MedicineName.equals("") || MedicineNum.equals("") || repeatDate.equals("")) {
            Toast.makeText(this, getResources().getText(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
        } else {
            // The body carries the whole plan: id, BoxId and State unchanged from the passed plan,
            // the edited fields, and the saved user id and token.
            JSONObject jo = new JSONObject();
            try {
                jo.put("Id", id);
                jo.put("BoxId", BoxId);
                jo.put("UserId", Constant.UserId);
                jo.put("RemindTime", currentTime);
                jo.put("MedicineName", MedicineName);
                jo.put("Dose", Integer.parseInt(MedicineNum));
                jo.put("Repeat", repeatDate);
                jo.put("State", State);
                jo.put("Type", remindWay);
                jo.put("Token", Constant.SERVER_TOKEN);
                Log.d("JSON_DATA:", jo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sends the plan by PUT to the reminds path for Constant.BoxId with a "/phone" suffix;
            // a success reply shows a toast and finishes the activity.
            JsonRequest<JSONObject> jsonReq = new JsonObjectRequest(Request.Method.PUT, Constant.getIP() + Constant.getReminds()+Constant.BoxId+"/phone", jo,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("EditRemindActivity_suc", "response -> " + response.toString());
                            Toast.makeText(EditRemindActivity.this, getResources().getText(R.string.update_success), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("EdiRemindActivity_error", error.getMessage(), error);
                    // Nothing was saved, so the screen stays open with the user's changes.
                    Toast.makeText(EditRemindActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                }
            });
            //请求返回数据
            requestQueue.add(jsonReq);
        }
    }
    private void deleteServer() {
        // Sends a DELETE to the single-reminder path ending in the plan id; a non-null reply
        // counts as success and closes the screen.
        StringRequest request=new StringRequest(Request.Method.DELETE, Constant.getIP()+Constant.getRemind()+id, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("Delete:",s);
                if (s!=null){
                    Toast.makeText(EditRemindActivity.this, getResources().getText(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Error", volleyError.getMessage(), volleyError);
                // On failure the screen stays open, so the user can try again.
                Toast.makeText(EditRemindActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(request);
    }
    /**
     * 监听点击事件
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Names the action in the operation record; it stays "" for a view id not listed
            // below.
            String click="";
            switch (view.getId()){
                case R.id.add_medicine_number:
                    changeTakeMedicineNum(1);
                    click="addMedicineNumber";
                    break;
                case R.id.decrease_medicine_number:
                    changeTakeMedicineNum(-1);
                    click="reduceMedicineNumber";
                    break;
                case R.id.way:
                    showRemindWay();
                    click="showRemindType";
                    break;
                case R.id.sure:
                    submitRemind();
                    click="submitRemindButton";
                    break;
                case R.id.repeatRelative:
                    showSingleDialog();
                    click="repeatTime";
                    break;
                case R.id.medicine:
                    showCurrentMedicine();
                    click="showMedicineSelection";
                    break;
                case R.id.right_image:
                    showDeleteDialog();
                    click="shwoDeleteDialog";
                    break;
            }
            // Runs after the action for every click, including clicks that only open a dialog or
            // show a toast.
            Tools.postAppOperation(EditRemindActivity.this, Constant.UserId,"Click","",click,"androidMarket", Constant.SERVER_TOKEN);
        }
    };
}

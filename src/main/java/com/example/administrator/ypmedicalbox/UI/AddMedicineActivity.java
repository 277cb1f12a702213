/*
 * Lets the user enter a medicine name, with completions suggested by a remote search, and a
 * quantity, then posts the new record for the current box. While typing is true, each text change
 * restarts a 500 ms Timer. When the timer fires, a GET fills medicineNameList, and a Handler
 * message shows that list in a PopupWindow below the name field. Choosing a suggestion writes it
 * into the field with typing turned off, so the write starts no new search. The confirm button
 * checks that both fields are filled, then POSTs the record and closes the screen on an OK reply.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.example.administrator.ypmedicalbox.MyViews.TitleLayout;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  增添药品名称、数量，上传服务器
 */
public class AddMedicineActivity extends BaseActivity {

    //控件
    TitleLayout titleLayout;
    AutoCompleteTextView etMedicine;
    EditText etNumber;
    ListView listMedicine;
    Button bnt;
    PopupWindow popupWindow;

    //变量
    RequestQueue queue;
    /**
     * Holds only the latest pending search; it is replaced on each change that schedules one.
     */
    Timer timer;
    /**
     * The field text after the latest change. The timer task reads it when it fires, not when it
     * is scheduled, and onTextChanged reads it to decide whether to turn typing back on.
     */
    String keyword; //药品名关键字
    /**
     * Boxed Boolean, starting true, so the first characters typed trigger searches.
     */
    Boolean typing = true; //自动完成是否处于输入状态，在选择装备列表中的项时，传递数据不触发自动填充功能
    /**
     * Each entry reads "name,factory". It is cleared and refilled by each search reply and read
     * both by the handler and by the item click.
     */
    ArrayList<String> medicineNameList; //药品名列表

    /**
     * The URL-encoded keyword is appended directly after the trailing name= parameter.
     */
    private final static String medicineWeb = "http://api2.juheapi.com/medicine/search?key=YOUR_JUHE_API_KEY&name=";//根据关键字获取药品信息的网站

    //设置确定按钮的单击事件，当两个编辑框都有有效信息才上传服务器
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String medicineName = etMedicine.getText().toString().trim();
            String number = etNumber.getText().toString().trim();
            // Both values are trimmed first, so a field holding only spaces counts as empty and
            // shows the fill-all toast.
            if (!TextUtils.isEmpty(medicineName) && !TextUtils.isEmpty(number)) {
                // The quantity goes on as text and is parsed into an int inside PostServer.
                PostServer(medicineName, number);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
            }
        }
    };

    //设置列表项的单击事件，当选择其中一项时，将药品全名和生产厂商名赋值给自动完成的编辑框
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Set before setText, so the afterTextChanged that setText triggers sees false and
            // schedules no search for the chosen text.
            typing = false;
            etMedicine.setText(medicineNameList.get(position));
            // Moves the cursor to the end of the inserted suggestion.
            etMedicine.setSelection(medicineNameList.get(position).length());
            popupWindow.dismiss();
        }
    };

    //设置输入文字的监听，失去焦点前每输入一个字，启动定时器，查询自动补全信息，提高反应速度，减少服务器访问次数
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("textWatcher", "beforeChanged," + s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("textWatcher", "onChanged," + s);
            // keyword still holds the text from before this change, so typing turns back on only
            // when the field was empty. For example, after choosing a suggestion the user clears
            // the field, and the next character typed turns searching back on. keyword starts as
            // null, which isEmpty also treats as empty.
            if (TextUtils.isEmpty(keyword)) { //如果关键字为空，设置为在输入状态
                typing = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            keyword = s.toString();
            Log.d("textWatcher", "afterChanged," + keyword);
            Log.d("textWatcher", "afterChanged,typing:" + typing.toString());
            if (typing) {
                // Cancelling drops the pending search, so fast input sends one request. Two
                // characters typed 200 ms apart cancel the first timer and search once, 500 ms
                // after the second.
                if (timer != null) {
                    timer.cancel();
                    Log.d("textWatcher", "timer cancel");
                }

                // A cancelled Timer cannot take new tasks, so each change creates a fresh one. Its
                // task runs on that timer's own background thread.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer thread; Volley still delivers the reply on the main
                        // thread.
                        getMedicineNameFromServer();
                    }
                }, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medicine);
        initView();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.title_layout);
        TextView mTitle = (TextView) titleLayout.findViewById(R.id.title_text);
        mTitle.setText(getResources().getText(R.string.add_medicine));

        etMedicine = (AutoCompleteTextView) findViewById(R.id.add_medicine);
        etMedicine.addTextChangedListener(watcher);
        etNumber = (EditText) findViewById(R.id.add_medicine_number);
        bnt = (Button) findViewById(R.id.sure);
        bnt.setOnClickListener(clickListener);
        queue = Tools.getQueue(this);

        View popupWindowView = getLayoutInflater().inflate(R.layout.layout_popuwindow, null);//获取自定义布局文件layout_popuwindow.xml的视图
        listMedicine = (ListView) popupWindowView.findViewById(R.id.list_medicine_name);
        listMedicine.setOnItemClickListener(itemClickListener);
        // The final true makes the popup focusable from the start, so it takes touches and the
        // back key while shown.
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);                                 //设置允许在外点击消失 //PopupWindow 选择背景才能点击外面不消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null)); //设置此参数获得焦点，否则无法点击

        // Filled only by search replies; until one arrives, the list is empty.
        medicineNameList = new ArrayList<>();
    }

    private void getMedicineNameFromServer() {
        // If UTF-8 encoding fails, the raw keyword is sent unchanged.
        String encodedKeyword = keyword;
        try {
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JsonObjectRequest medicineNameRequest = new JsonObjectRequest(medicineWeb + encodedKeyword, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("medicineNameRequest", jsonObject.toString());
                try {
                    // Expects a "result" object holding a "list" array. A missing key here jumps
                    // to the catch before clear, so the old suggestions stay and no popup is
                    // shown.
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    JSONArray listArray = resultObject.getJSONArray("list");
                    // If an item lacks name or factory after this clear, the list stays partly
                    // refilled and the handler is not messaged.
                    medicineNameList.clear();
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject object = listArray.getJSONObject(i);
                        String name = object.getString("name");
                        String factory = object.getString("factory");
                        // Name A with factory text "null" gives "A,无厂家"; name A with factory B
                        // gives "A,B".
                        String medicine = name + "," + (TextUtils.equals(factory, "null") ? "无厂家" : factory);
                        Log.d("medicineNameRequest", "medicine:" + medicine);
                        medicineNameList.add(medicine);
                    }
                    // An empty result still sends the message, which shows an empty popup. The
                    // message code is not read by handleMessage.
                    handler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("medicineNameRequest", volleyError.getMessage(), volleyError);
            }
        });
        queue.add(medicineNameRequest);
    }

    //根据得到的自动补全列表，设置列表adapter和selection，显示补全框
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the screen was closed has no window to show on.
            if (isFinishing()) return;
            // The adapter gets a snapshot array copied at this moment. Clicks, however, read the
            // live medicineNameList by position.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddMedicineActivity.this, R.layout.convertview_popup, medicineNameList.toArray(new String[medicineNameList.size()]));
            listMedicine.setAdapter(adapter);
            popupWindow.showAsDropDown(etMedicine);
        }
    };

    //往服务器Post增加药品记录
    private void PostServer(String name, String number) {
        // The body carries the box, name, quantity, fixed state, user and token. A put failure is
        // only printed, and the request is still sent.
        JSONObject jo = new JSONObject();
        try {
            jo.put("BoxId", Constant.BoxId);                     //老人盒子编号
            jo.put("MedicineName", name);                	//药品名称
            // The quantity goes out as an int parsed from the field text.
            jo.put("Number", Integer.parseInt(number));   		 //数量
            jo.put("State", "有效");
            jo.put("UserId", Constant.UserId);
            jo.put("Token",Constant.SERVER_TOKEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestQueue requestQueue = Tools.getQueue(getApplicationContext());
        // POSTs to the medicines path plus BoxId and "/", the same URL that
        // AddMedicineRecordActivity reads with GET.
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, Constant.getIP() + Constant.getMedicines() + Constant.BoxId + "/", jo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) { //返回值也是json对象
                Log.d("AddMedicine:", jsonObject.toString());
                String response = null;
                try {
                    response = jsonObject.getString("response");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only "response" equal to "OK" closes the screen. Otherwise, as when the field is
                // missing, the screen stays open and says the adding failed.
                if (TextUtils.equals(response, "OK")) {
                    Toast.makeText(AddMedicineActivity.this, getResources().getText(R.string.add_success), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(AddMedicineActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("AddMedicine", volleyError.getMessage(), volleyError);
                // A network or HTTP error shows the same failure toast as a non-OK reply, and the
                // screen stays open so the user can retry.
                Toast.makeText(AddMedicineActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jsonRequest);//添加到请求队列
    }

}

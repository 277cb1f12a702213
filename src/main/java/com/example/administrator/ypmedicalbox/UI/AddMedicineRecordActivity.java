/*
 * Lists the current box's medicine-adding records and lets the user change a record's quantity or
 * delete it. onCreate fetches the records as a JSON array, and each parse builds AddMedicineRecord
 * objects and a fresh adapter. Tapping a row opens a modify/delete chooser; for the demo box it
 * shows a binding prompt instead. The chosen action sends a PUT or a DELETE for that record's Id,
 * and on an OK reply the list is blanked and fetched again. Row clicks and both actions are also
 * reported through Tools.postAppOperation.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.administrator.ypmedicalbox.Adapter.AddMedicineRecordAdapter;
import com.example.administrator.ypmedicalbox.Bean.AddMedicineRecord;
import com.example.administrator.ypmedicalbox.Dialog.BindingDialog;
import com.example.administrator.ypmedicalbox.MyViews.TitleLayout;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMedicineRecordActivity extends BaseActivity {

    //控件
    private ListView addMedicineListView;

    //变量
    private RequestQueue queue;
    /**
     * Assigned only when a fetch is parsed; row clicks read records from it by position.
     */
    private AddMedicineRecordAdapter recordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_medicine_record);

        //设置标题
        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.title_layout);
        TextView mTitle = (TextView) titleLayout.findViewById(R.id.title_text);
        mTitle.setText(getResources().getText(R.string.add_medicine_record));

        addMedicineListView = (ListView) findViewById(R.id.record_list);    //增加药品记录列表
        addMedicineListView.setOnItemClickListener(itemClickListener);
        queue = Tools.getQueue(this);

        // First load; the list stays empty until the reply is parsed.
        getServer();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {  //列表项点击，弹出修改-删除选项
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position indexes the adapter's list directly, so the dialog acts on the
            // record shown in that row.
            final AddMedicineRecord addMedicineRecord = (AddMedicineRecord) recordAdapter.getItem(position);
            showItemDialog(addMedicineRecord);
            // Reports the click under the view name addMedicineListView, after the chooser has
            // been opened.
            Tools.postAppOperation(AddMedicineRecordActivity.this,Constant.UserId,"Click","","addMedicineListView","androidMarket",Constant.SERVER_TOKEN);
        }
    };

    /**
     * 弹出的对话框项目：修改、删除
     */
    private void showItemDialog(final AddMedicineRecord addMedicineRecord) {
        new AlertDialog.Builder(AddMedicineRecordActivity.this).setItems(new String[]{"修改", "删除"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // When the current box is the demo box, both choices show the binding dialog, and
                // no change or delete request is made.
                if(TextUtils.equals(Constant.BoxId,Constant.BoxId_demo)){
                    BindingDialog bindingDialog = new BindingDialog(AddMedicineRecordActivity.this);
                    bindingDialog.show();
                    bindingDialog.setTitle(AddMedicineRecordActivity.this.getResources().getString(R.string.bind_first)); //提示应该先绑定手机
                } else{
                    // Index 0 is 修改 and index 1 is 删除, in the order of the item array above.
                    switch (i) {
                        case 0:
                            showChangeDialog(addMedicineRecord);
                            Tools.postAppOperation(AddMedicineRecordActivity.this,Constant.UserId,"Click","","changeDialog","androidMarket",Constant.SERVER_TOKEN);
                            break;
                        case 1:
                            showDeleteDialog(addMedicineRecord);
                            Tools.postAppOperation(AddMedicineRecordActivity.this,Constant.UserId,"Click","","deleteDialog","androidMarket",Constant.SERVER_TOKEN);
                            break;
                        default:
                            break;
                    }
                }
            }
        }).show();
    }

    /**
     * 修改数量的对话框
     */
    private void showChangeDialog(final AddMedicineRecord addMedicineRecord) {
        final MaterialEditText editText = new MaterialEditText(AddMedicineRecordActivity.this);
        editText.setGravity(Gravity.CENTER);
        // Numeric input type; a value beyond int range is refused with a toast.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(AddMedicineRecordActivity.this).setMessage("修改" + addMedicineRecord.getMedicineName() + "的剂量").setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String input = editText.getText().toString().trim();
                // Empty input closes the dialog with no request and no message.
                if (TextUtils.isEmpty(input)) {
                    return;
                }
                int number;
                try {
                    // Zero and other in-range values pass and are sent as they are; for example,
                    // 12 sends Number 12.
                    number = Integer.parseInt(input);
                } catch (NumberFormatException e) {
                    Toast.makeText(AddMedicineRecordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sends the record's server Id, not its position in the list.
                updateServer(addMedicineRecord.getId(), number);
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 删除的对话框
     */
    private void showDeleteDialog(final AddMedicineRecord addMedicineRecord) {
        new AlertDialog.Builder(AddMedicineRecordActivity.this).setMessage("是否删除?").setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The record is deleted by its server Id only after this second confirmation.
                deleteServer(addMedicineRecord.getId());
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 从服务器获取增加药品记录
     */
    private void getServer() {
        // GETs the medicines path plus BoxId and "/", the URL AddMedicineActivity posts to. On
        // error, the list keeps its current adapter.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Constant.getIP() + Constant.getMedicines()+Constant.BoxId+"/", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                Log.d("addMedicineRecord", jsonArray.toString());
                paresJsonArray(jsonArray);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("addMedicineRecord", volleyError.getMessage(), volleyError);
            }
        });
        queue.add(jsonArrayRequest);
    }

    /**
     * 解析服务器返回的信息，建立用药记录数组，转化为Adapter与ListView相耦合
     */
    private void paresJsonArray(JSONArray jsonArray) {
        // A fresh list for each fetch, so a reload replaces rows instead of adding to them.
        ArrayList<AddMedicineRecord> addList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = null;
            try {
                // A JSONException on any field skips only that record, because add is the last
                // step; the other records still load.
                jsonObject = jsonArray.getJSONObject(i);
                AddMedicineRecord addMedicineRecord = new AddMedicineRecord();
                int Id = jsonObject.getInt("Id");
                addMedicineRecord.setId(Id);
                addMedicineRecord.setBoxId(jsonObject.getString("BoxId"));
                addMedicineRecord.setMedicineName(jsonObject.getString("MedicineName"));
                addMedicineRecord.setState(jsonObject.getString("State"));
                addMedicineRecord.setUserId(jsonObject.getInt("UserId"));
                String Time = jsonObject.getString("Time");
                // Removes Constant.SUB_START characters from the front and Constant.SUB_END from
                // the end, so Time must be at least their sum in length.
                Time = Time.substring(Constant.SUB_START, Time.length() - Constant.SUB_END);
                addMedicineRecord.setTime(Time);
                addMedicineRecord.setNumber(jsonObject.getInt("Number"));
                addList.add(addMedicineRecord);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Replaces both the ListView's adapter and recordAdapter, so later clicks read this
        // fetch's records.
        recordAdapter = new AddMedicineRecordAdapter(this, R.layout.convertview_addmedicinerecord, addList);
        addMedicineListView.setAdapter(recordAdapter);
    }

    /**
     * 删除服务器的记录
     */
    private void deleteServer(int Id) {
        // DELETE goes to the singular medicine path plus the record Id.
        JsonObjectRequest deleteRequest = new JsonObjectRequest(Request.Method.DELETE, Constant.getIP()+Constant.getMedicine() + Id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String result;
                try {
                    result = jsonObject.getString("response");
                    // Only an exact "OK" refreshes the list. Any other value shows nothing, and a
                    // missing response key only prints a trace.
                    if (TextUtils.equals(result, "OK")) {
                        Toast.makeText(AddMedicineRecordActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        ArrayList<AddMedicineRecord> mlist = new ArrayList<>();
                        addMedicineListView.setAdapter(new AddMedicineRecordAdapter(AddMedicineRecordActivity.this, R.layout.convertview_addmedicinerecord, mlist)); //先置空，再重新获取数据，防止数据累加
                        // The refetch assigns recordAdapter again when its reply is parsed.
                        getServer();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("addMedicineRecord", volleyError.getMessage(), volleyError);
            }
        });
        queue.add(deleteRequest);
    }

    /**
     * 更新服务器的数据
     */
    private void updateServer(int Id, int number) {
        // The Id is sent both in the body and at the end of the URL.
        JSONObject updateObject = new JSONObject();
        try {
            updateObject.put("Id", Id);
            updateObject.put("Number", number);
            updateObject.put("Token",Constant.SERVER_TOKEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // PUT to the same per-record URL that deleteServer uses.
        JsonObjectRequest updateRequest = new JsonObjectRequest(Request.Method.PUT, Constant.getIP()+Constant.getMedicine() + Id, updateObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Only an exact "OK" shows success and reloads; a missing key goes to the
                    // catch with no message.
                    if (TextUtils.equals(jsonObject.getString("response"), "OK")) {
                        Toast.makeText(AddMedicineRecordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        ArrayList<AddMedicineRecord> mlist = new ArrayList<>();
                        addMedicineListView.setAdapter(new AddMedicineRecordAdapter(AddMedicineRecordActivity.this, R.layout.convertview_addmedicinerecord, mlist));//先置空，再重新获取数据，防止数据累加
                        getServer();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are only logged; the user sees no toast and the list is unchanged.
                Log.e("addMedicineRecord", volleyError.getMessage(), volleyError);
            }
        });
        queue.add(updateRequest);
    }

}

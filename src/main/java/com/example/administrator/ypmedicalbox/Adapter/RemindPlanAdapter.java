/*
 * Shows each reminder plan as a list row with its time, medicine, dose, repeat text, setter name
 * and an on/off switch, and sends switch changes to the server. getView fills cached row views and
 * attaches one shared listener, which finds the plan through the id stored in the switch tag. For
 * the demo box the listener asks the user to bind a box first; otherwise it logs the click and
 * calls updateServer, which PUTs the new state. On success the new state is written into the
 * matching plans; on refusal or failure notifyDataSetChanged rebinds the rows so each switch shows
 * the stored state again.
 */
package com.example.administrator.ypmedicalbox.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.administrator.ypmedicalbox.Bean.RemindPlan;
import com.example.administrator.ypmedicalbox.Dialog.BindingDialog;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindPlanAdapter extends ArrayAdapter {

    /**
     * Layout id used to inflate every new row.
     */
    private int resource;

    /**
     * The id passed here goes to the superclass and is also kept as the row layout, so it must
     * name a layout that holds all six views looked up in getView.
     */
    public RemindPlanAdapter(Context context, int textViewResourceId, ArrayList<RemindPlan> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemindPlan remindPlan = (RemindPlan) getItem(position);
        View view;
        ViewHolder viewHolder;
        // A new row is inflated once and its views are cached in a ViewHolder set as the row's
        // tag; a recycled row only reads that tag back, which avoids findViewById on every bind.
        if(convertView==null){
            view = LayoutInflater.from(getContext()).inflate(resource,null);
            viewHolder = new ViewHolder();
            viewHolder.time = (TextView)view.findViewById(R.id.time);
            viewHolder.medicine = (TextView)view.findViewById(R.id.medicine);
            viewHolder.takeMedicineNumber = (TextView)view.findViewById(R.id.take_medicine_number);
            viewHolder.repeat = (TextView)view.findViewById(R.id.repeat);
            viewHolder.setter = (TextView)view.findViewById(R.id.setter);
            viewHolder.switchBar = (Switch) view.findViewById(R.id.switch_bar);
            view.setTag(viewHolder);
        }else{
            view = convertView;
            viewHolder  = (ViewHolder) view.getTag();
        }
        viewHolder.time.setText(remindPlan.getRemindTime());
        viewHolder.medicine.setText(remindPlan.getMedicineName());
        // Dose is an int with a suffix appended, so a dose of 2 shows as "2片".
        viewHolder.takeMedicineNumber.setText(remindPlan.getDose()+"片");
        viewHolder.repeat.setText(remindPlan.getRepeat());
        viewHolder.setter.setText(remindPlan.getUserName());
        // A recycled row still carries the previous item's listener and tag
        viewHolder.switchBar.setOnCheckedChangeListener(null);
        // Only the exact value "open" turns the switch on; "close" or any other value shows it
        // off.
        if (remindPlan.getState().equals("open")){
            viewHolder.switchBar.setChecked(true);
        }else {
            viewHolder.switchBar.setChecked(false);
        }
        // The plan id is stored on the switch so the single shared listener can tell which plan a
        // toggle belongs to.
        viewHolder.switchBar.setTag(remindPlan.getId());

        viewHolder.switchBar.setOnCheckedChangeListener(listener);
        return view;
    }
    /**
     * One listener instance serves every row; it holds no row state and reads the plan id from the
     * switch tag.
     */
    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(TextUtils.equals(Constant.BoxId,Constant.BoxId_demo)){
                BindingDialog bindingDialog = new BindingDialog(getContext());
                bindingDialog.show();
                bindingDialog.setTitle(getContext().getResources().getString(R.string.bind_first));
                // Rebinding the rows puts the switch back to the plan's unchanged state.
                notifyDataSetChanged();
            }else {
                Tools.postAppOperation(getContext(),Constant.UserId,"Click","","switchRemind","", Constant.SERVER_TOKEN);
                // The tag is the Integer set in getView and is unboxed here; the checked state
                // becomes "open" or "close".
                int id = (int) buttonView.getTag();
                updateServer(id,isChecked?"open":"close");
            }
        }
    };

    class ViewHolder{
        TextView time ;
        TextView medicine ;
        TextView takeMedicineNumber ;
        TextView repeat ;
        TextView setter ;
        Switch switchBar;
    }
    //向服务器传参
    private void updateServer(int id,String State) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Id",id);
            jsonObject.put("State",State);
            jsonObject.put("Token",Constant.SERVER_TOKEN);
            RequestQueue mQueue = Tools.getQueue(getContext());
            JsonObjectRequest jsonObjectRequest =
                    new JsonObjectRequest(Request.Method.PUT, Constant.getIP()+ Constant.getRemind()+id+"/"+Constant.getStatus(), jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // "OK" keeps the new state in the plan, so a rebound row shows it;
                                // any other value puts the switch back. A missing key throws and
                                // is caught below.
                                if(jsonObject.getString("response").equals("OK")){
                                    //提交成功
                                    Log.d("State","提交成功");
                                    // Every item whose id matches is updated, so plans that share
                                    // an id all take the new state.
                                    for (int i = 0; i < getCount(); i++) {
                                        if (((RemindPlan) getItem(i)).getId() == id)
                                            ((RemindPlan) getItem(i)).setState(State);
                                    }
                                }else {
                                    notifyDataSetChanged();
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e("IsWork",volleyError.getMessage(),volleyError);
                            // On failure a toast is shown and the switch goes back to the plan's state.
                            Toast.makeText(getContext(),"提交失败",Toast.LENGTH_SHORT).show();
                            notifyDataSetChanged();
                        }
                    });
            // Volley runs the request off the main thread and calls both listeners back on the
            // main thread, where the adapter can be changed.
            mQueue.add(jsonObjectRequest);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}

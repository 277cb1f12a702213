/*
 * Shows one day's eat records in rows of medicine, remind time, eat time and state. It uses the
 * same ViewHolder scheme as RecordAdapter but binds four fields; the eat time goes into the view
 * with id time and the remind time into remind_time.
 */
package com.example.administrator.ypmedicalbox.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.administrator.ypmedicalbox.Bean.EatRecord;
import com.example.administrator.ypmedicalbox.R;

import java.util.ArrayList;

/**
 * 某一天的吃药记录：药品、提醒时间、吃药时间和状态
 */
public class RecordAdapter_new extends ArrayAdapter {

    private int resource;

    public RecordAdapter_new(Context context, int textViewResourceId, ArrayList<EatRecord> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EatRecord eatRecord = (EatRecord) getItem(position);
        View view;
        ViewHolder viewHolder;
        // Only a freshly inflated row does the four lookups; a recycled row gets its holder back
        // from the tag set here.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.medicine = (TextView) view.findViewById(R.id.medicine);
            viewHolder.remindTime = (TextView) view.findViewById(R.id.remind_time);
            viewHolder.eatTime = (TextView) view.findViewById(R.id.time);
            viewHolder.state = (TextView) view.findViewById(R.id.state);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // All four setters run on every call, so a recycled row never keeps text from the record
        // it showed before.
        viewHolder.medicine.setText(eatRecord.getMedicineName());
        viewHolder.remindTime.setText(eatRecord.getRemindTime());
        viewHolder.eatTime.setText(eatRecord.getEatTime());
        viewHolder.state.setText(eatRecord.getState());
        return view;
    }

    class ViewHolder {
        TextView medicine;
        TextView remindTime;
        TextView eatTime;
        TextView state;
    }
}

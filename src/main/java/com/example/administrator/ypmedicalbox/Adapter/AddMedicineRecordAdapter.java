/*
 * Binds each AddMedicineRecord to a row with four text views: medicine name, number, time and
 * state. getView inflates the row layout only when no recycled view is offered, caches its four
 * views in a ViewHolder stored as the view's tag, and on later calls only rebinds the texts.
 */
package com.example.administrator.ypmedicalbox.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.administrator.ypmedicalbox.Bean.AddMedicineRecord;
import com.example.administrator.ypmedicalbox.R;

import java.util.ArrayList;

/**
 * 添加药品的记录：药品、数量、时间和状态
 */
public class AddMedicineRecordAdapter extends ArrayAdapter {

    /**
     * Row layout id, kept here so getView can inflate rows with it.
     */
    private int resource;

    public AddMedicineRecordAdapter(Context context, int textViewResourceId, ArrayList<AddMedicineRecord> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddMedicineRecord record = (AddMedicineRecord) getItem(position);
        View view;
        ViewHolder viewHolder;
        // A null convertView means the list has no row to recycle, so a new one is inflated and
        // its holder attached as the tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.medicine = (TextView) view.findViewById(R.id.medicine);
            viewHolder.number = (TextView) view.findViewById(R.id.number);
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            viewHolder.state = (TextView) view.findViewById(R.id.state);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.medicine.setText(record.getMedicineName());
        // The count goes through String.valueOf because setText(int) would read the int as a
        // string resource id.
        viewHolder.number.setText(String.valueOf(record.getNumber()));
        viewHolder.time.setText(record.getTime());
        viewHolder.state.setText(record.getState());
        return view;
    }

    class ViewHolder {
        TextView medicine;
        TextView number;
        TextView time;
        TextView state;
    }
}

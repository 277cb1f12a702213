/*
 * Shows eat records as rows of eat time and state. getView reuses recycled rows through a
 * ViewHolder kept in the view's tag, so findViewById runs only when a row is first inflated.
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
 * 最近的吃药记录：时间和状态
 */
public class RecordAdapter extends ArrayAdapter {

    /**
     * Row layout id passed to the constructor and used for inflation.
     */
    private int resource;

    public RecordAdapter(Context context, int textViewResourceId, ArrayList<EatRecord> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EatRecord eatRecord = (EatRecord) getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent means the layout_ attributes on the row's root in XML
            // are not applied.
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            viewHolder.state = (TextView) view.findViewById(R.id.state);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Both fields are strings taken from the record and shown as they are, with no formatting.
        viewHolder.time.setText(eatRecord.getEatTime());
        viewHolder.state.setText(eatRecord.getState());
        return view;
    }

    class ViewHolder {
        TextView time;
        TextView state;
    }
}

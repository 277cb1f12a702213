/*
 * Lists the medicines left in a box with their counts, one AddMedicine per row. Rows are recycled
 * through a ViewHolder in the view tag, and each call rebinds the name and the number.
 */
package com.example.administrator.ypmedicalbox.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.administrator.ypmedicalbox.Bean.AddMedicine;
import com.example.administrator.ypmedicalbox.R;

import java.util.ArrayList;

/**
 * 药箱里剩余的药品和数量
 */
public class RestMedicineAdapter extends ArrayAdapter {

    /**
     * Layout id used to inflate each row.
     */
    private int resource;

    public RestMedicineAdapter(Context context, int textViewResourceId, ArrayList<AddMedicine> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddMedicine addMedicine = (AddMedicine) getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.medicine = (TextView) view.findViewById(R.id.medicine);
            viewHolder.number = (TextView) view.findViewById(R.id.number);
            view.setTag(viewHolder);
        } else {
            // A recycled row was built by this adapter, so its tag holds a ViewHolder.
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.medicine.setText(addMedicine.getMedicine());
        // String.valueOf turns the count into text, so 12 shows as "12"; setText(12) would instead
        // be taken as a resource id.
        viewHolder.number.setText(String.valueOf(addMedicine.getNumber()));
        return view;
    }

    class ViewHolder {
        TextView medicine;
        TextView number;
    }
}

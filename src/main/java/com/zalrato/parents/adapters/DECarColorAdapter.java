/*
 * Shows the car colours filled in by DECarColorList.init, one row per colour with its image and
 * name.
 */
package com.zalrato.parents.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrato.parents.R;
import com.zalrato.parents.models.DECarColor;
import com.zalrato.parents.models.DECarColorList;

public class DECarColorAdapter extends BaseAdapter {
    private final Context context;
    private DECarColorList carColorList;

    public DECarColorAdapter(Context context) {
        this.context = context;
        // The list is filled at construction from the context, so rows are available as soon as
        // the adapter exists.
        carColorList = new DECarColorList();
        carColorList.init(this.context);
    }

    @Override
    public int getCount() {
        return carColorList.getList().size();
    }

    @Override
    public Object getItem(int position) {
        return carColorList.getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        DECarColor data = carColorList.getList().get(position);
        // The id is the hash of the colour's id, so a colour keeps the same id wherever it sits in
        // the list. That matches hasStableIds returning true.
        return data.getId().hashCode();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_car_color_list, parent, false);
        }
        DECarColor data = (DECarColor) getItem(position);
        ImageView iv = (ImageView) v.findViewById(R.id.carImage);
        iv.setImageResource(data.getResourceId());
        TextView tvColor = (TextView) v.findViewById(R.id.carColor);
        tvColor.setText(data.getName());
        return v;
    }

    public final DECarColorList getCarColorList() {
        return carColorList;
    }


    /**
     * The new list is used as given, without calling init, and the view redraws immediately.
     */
    public final void setCarColorList(DECarColorList value) {
        carColorList = value;
        notifyDataSetChanged();
    }

}

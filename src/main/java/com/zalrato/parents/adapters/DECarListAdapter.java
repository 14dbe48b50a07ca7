/*
 * Shows the user's cars, each with a colour image, a description and a plate, backed by a
 * DECarDataList that starts empty. Every change goes through add, set, delete or setCarList, each
 * of which updates the list and then notifies the view.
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
import com.zalrato.parents.models.DECarData;
import com.zalrato.parents.models.DECarDataList;

public class DECarListAdapter extends BaseAdapter {

    private final Context context;
    private DECarDataList carList;

    public DECarListAdapter(Context context) {
        this.context = context;
        carList = new DECarDataList();
    }


    @Override
    public int getCount() {
        return carList.getList().size();
    }

    @Override
    public Object getItem(int position) {
        return carList.getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        DECarData data = carList.getList().get(position);
        // intValue narrows the car id. Stable ids depend on the narrowed value still being unique
        // per car.
        return data.getIdCar().intValue();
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
            v = inflater.inflate(R.layout.row_car_list, parent, false);
        }
        DECarData data = (DECarData) getItem(position);
        ImageView iv = (ImageView) v.findViewById(R.id.carImage);
        // The colour image and the description are both resolved through the context.
        iv.setImageResource(data.getColorResourceId(this.context));
        TextView tvDescription = (TextView) v.findViewById(R.id.carDescription);
        tvDescription.setText(data.getDescription(this.context));
        TextView tvPlate = (TextView) v.findViewById(R.id.carPlate);
        tvPlate.setText(data.getPlate());
        return v;
    }

    public final DECarDataList getCarList() {
        return carList;
    }

    public final void setCarList(DECarDataList value) {
        carList = value;
        notifyDataSetChanged();
    }

    /**
     * Each mutator notifies right after changing the list, so these must be called on the UI
     * thread like any adapter notification.
     */
    public final void add(DECarData car) {
        carList.add(car);
        notifyDataSetChanged();
    }

    /**
     * Passes the car to DECarDataList.set, then redraws.
     */
    public final void set(DECarData car) {
        carList.set(car);
        notifyDataSetChanged();
    }

    /**
     * Passes the car to DECarDataList.delete, then redraws.
     */
    public final void delete(DECarData car) {
        carList.delete(car);
        notifyDataSetChanged();
    }
}

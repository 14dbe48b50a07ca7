/*
 * Lists people from a DEDataMaintainList built from the context, showing each person's avatar,
 * name and kinship. Replacing the list through setDataList redraws the view.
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
import com.zalrato.parents.models.DEDataMaintain;
import com.zalrato.parents.models.DEDataMaintainList;

public class DEDataMaintainAdapter extends BaseAdapter {

    private final Context context;
    private DEDataMaintainList dataList;

    public DEDataMaintainAdapter(Context context) {
        this.context = context;
        dataList = new DEDataMaintainList(context);
    }

    @Override
    public int getCount() {
        return dataList.getList().size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        DEDataMaintain data = dataList.getList().get(position);
        // The id is narrowed with intValue. Because hasStableIds returns false, ListView does not
        // rely on these ids across data changes.
        return data.getId().intValue();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Declares ids unstable, so the list does not carry row identity across a
        // notifyDataSetChanged.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_data_maintain, parent, false);
        }

        DEDataMaintain data = (DEDataMaintain) getItem(position);
        ImageView iv = (ImageView) v.findViewById(R.id.imageViewPerson);
        TextView tvName = (TextView) v.findViewById(R.id.textViewName);
        TextView tvKinship = (TextView) v.findViewById(R.id.textViewKinship);
        tvName.setText(data.getName());
        // The kinship line is hidden when its text is empty, and the line's space collapses.
        // getKinshipName must not return null here.
        if (data.getKinshipName().isEmpty()) {
            tvKinship.setVisibility(View.GONE);
        } else {
            tvKinship.setVisibility(View.VISIBLE);
            tvKinship.setText(data.getKinshipName());
        }

        // The model fills the avatar itself, which happens again each time a recycled row is
        // bound.
        data.putInImageView(iv);
        return v;
    }

    public final DEDataMaintainList getDataList() {
        return dataList;
    }

    /**
     * Swaps in the new list and redraws at once, so getCount and getItem read the new list from
     * then on.
     */
    public final void setDataList(DEDataMaintainList value) {
        dataList = value;
        notifyDataSetChanged();
    }
}

/*
 * Feeds a list view with rows built from two parallel lists, one of label texts and one of
 * drawable resource ids. Adding or clearing always changes both lists together and then calls
 * notifyDataSetChanged so the view redraws. getView reuses a recycled TextView when one is given,
 * or else builds one sized by screen density, then binds that position's text and icon.
 */
package com.zalrato.common.adapters;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The actions of an options dialog, each a label with an icon; an item's position is its index
 * in the order added.
 */
public class DEActionsAdapter extends BaseAdapter {

    /**
     * Parallel lists: index i of each describes the same row. Change them only together, as
     * addAction and clearActions do, or getView reads a mismatched or missing icon.
     */
    private final ArrayList<String> labels = new ArrayList<String>();
    private final ArrayList<Integer> icons = new ArrayList<Integer>();

    public void clearActions() {
        labels.clear();
        icons.clear();
        notifyDataSetChanged();
    }

    public void addAction(String label, int drawableRes) {
        labels.add(label);
        icons.add(drawableRes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a row's id changes after clearActions and re-adding in
        // another order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the padding and style it got when built, so only text and icon are
        // bound again below.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            float density = parent.getResources().getDisplayMetrics().density;
            // 16 dp turned into pixels, e.g. density 2.0 gives 32 px on each side and between icon
            // and text.
            int padding = (int) (16 * density);
            textView = new TextView(parent.getContext());
            textView.setPadding(padding, padding, padding, padding);
            textView.setCompoundDrawablePadding(padding);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(16);
        }
        textView.setText(labels.get(position));
        // The icon goes on the left and 0 leaves the other sides empty; it is set on every bind
        // because a recycled row still shows its former position's icon.
        textView.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
        return textView;
    }
}

/*
 * Builds the fixed set of six car colours and looks colours up by code. Each colour pairs the code
 * stored on the server with an image and with a name read from the app's strings. init must run
 * before getList or findByID return anything, because the constructor leaves the list empty.
 */
package com.zalrato.parents.models;

import android.content.Context;

import com.zalrato.parents.R;

import java.util.ArrayList;

/**
 * The colours a car can be given, with their images and names.
 */
public class DECarColorList {

    private final ArrayList<DECarColor> list = new ArrayList<>();

    public DECarColorList() {
        super();
    }

    public void init(Context context) {
        // Clearing first keeps a second init from doubling the entries.
        list.clear();
        list.add(new DECarColor("WHITE", R.drawable.car_white, context.getString(R.string.car_color_white)));
        list.add(new DECarColor("BLACK", R.drawable.car_black, context.getString(R.string.car_color_black)));
        list.add(new DECarColor("SILVER", R.drawable.car_silver, context.getString(R.string.car_color_silver)));
        list.add(new DECarColor("RED", R.drawable.car_red, context.getString(R.string.car_color_red)));
        list.add(new DECarColor("BLUE", R.drawable.car_blue, context.getString(R.string.car_color_blue)));
        list.add(new DECarColor("GREEN", R.drawable.car_green, context.getString(R.string.car_color_green)));
    }

    public ArrayList<DECarColor> getList() {
        return list;
    }

    /**
     * The colour with this code, or null.
     */
    public DECarColor findByID(String id) {
        for (DECarColor color : list) {
            if (color.getId().equals(id)) {
                return color;
            }
        }
        return null;
    }
}

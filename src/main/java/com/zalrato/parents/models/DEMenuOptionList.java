/*
 * Builds a fixed menu of six entries from string and drawable resources, using each entry's string
 * resource id as its menu id so that it can be found later by that constant. doUpdateList copies
 * the calendar, diary and notification counts from DEMenuUpdates onto the matching entries. It
 * therefore needs doInitMenuEntries, or a load whose ids match, to run first. The list can also be
 * saved to and loaded from a JSON array.
 */
package com.zalrato.parents.models;

import android.content.Context;

import com.zalrato.parents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEMenuOptionList {
    /**
     * The same list object that getMenuList returns, so callers see every later change to it.
     */
    ArrayList<DEMenuOption> menuList = new ArrayList<DEMenuOption>();

    /**
     * Clears first, so a load replaces the whole menu.
     */
    public void load(final JSONArray json) throws Exception {
        menuList.clear();
        for(int i=0;i<json.length();i++){
            JSONObject obj = json.getJSONObject(i);
            DEMenuOption menuOption=new DEMenuOption();
            menuOption.load(obj);
            menuList.add(menuOption);
        }
    }

    public JSONArray save() throws Exception{
        JSONArray json = new JSONArray();
        for(DEMenuOption menuOption : getMenuList()) {
            json.put(menuOption.save());
        }
        return json;
    }

    /**
     * Rebuilds the list from scratch in a fixed order: diary, notification, calendar, medicine,
     * data, settings.
     */
    public void doInitMenuEntries(final Context context) throws Exception{
        menuList.clear();

        // The label's string resource id doubles as the menu id, which is what getById matches on.
        menuList.add(new DEMenuOption(R.string.menu_diary,
                            context.getString(R.string.menu_diary),
                            R.drawable.ic_diary));

        menuList.add(new DEMenuOption(R.string.menu_notification,
                context.getString(R.string.menu_notification),
                R.drawable.ic_notification));

        menuList.add(new DEMenuOption(R.string.menu_calendar,
                    context.getString(R.string.menu_calendar),
                    R.drawable.ic_calendar));

        menuList.add(new DEMenuOption(R.string.menu_medicine,
                context.getString(R.string.menu_medicine),
                R.drawable.ic_medicine));

        menuList.add(new DEMenuOption(R.string.menu_data,
                context.getString(R.string.menu_data),
                R.drawable.ic_data_maintain));

        menuList.add(new DEMenuOption(R.string.menu_settings,
                    context.getString(R.string.menu_settings),
                    R.drawable.ic_settings));
    }

    /**
     * Only these three entries are touched; medicine, data and settings keep their current counts.
     */
    public void doUpdateList(final DEMenuUpdates menuUpdates) throws Exception{

        getById(R.string.menu_calendar).setUpdateCount(menuUpdates.getCalendarCount());

        getById(R.string.menu_diary).setUpdateCount(menuUpdates.getDiaryCount());

        getById(R.string.menu_notification).setUpdateCount(menuUpdates.getNotificationCount());
    }

    /**
     * Linear search by id that returns null when no entry matches, so doUpdateList needs all three
     * ids to be present.
     */
    private DEMenuOption getById(final Integer idMenu){
        for(DEMenuOption menuOption : menuList) {
            if(menuOption.getIdMenu().equals(idMenu))
                return menuOption;
        }
        return null;
    }

    public final ArrayList<DEMenuOption> getMenuList() {
        return menuList;
    }

}

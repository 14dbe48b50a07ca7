/*
 * One menu entry, holding an id, a display name, a drawable resource id and a count of pending
 * updates. It round-trips through a JSON object with the keys id, name, bitmap and updates.
 * getUpdateCountOutput turns the count into short badge text.
 */
package com.zalrato.parents.models;

import org.json.JSONObject;

public class DEMenuOption {

    private Integer idMenu;

    private String name;
    private Integer bitmapResource;
    /**
     * Only the count has a default: 0 gives an empty badge, while the other fields stay null after
     * the no-argument constructor.
     */
    private Integer updateCount=0;

    public DEMenuOption() {}

    public DEMenuOption(final Integer idMenu, final String name, final Integer bitmapResource) {
        this.idMenu = idMenu;
        this.name = name;
        this.bitmapResource = bitmapResource;
        this.updateCount=0;
    }

    /**
     * All four keys are required; a missing one throws, and the fields set before it keep their
     * new values.
     */
    public void load(final JSONObject json) throws Exception {
        setIdMenu(json.getInt("id"));
        setName(json.getString("name"));
        setBitmapResource(json.getInt("bitmap"));
        setUpdateCount(json.getInt("updates"));
    }

    public JSONObject save() throws Exception{
        JSONObject json = new JSONObject();
        json.put("id",getIdMenu());
        json.put("name",getName());
        json.put("bitmap",getBitmapResource());
        json.put("updates",getUpdateCount());
        return json;
    }

    public final Integer getIdMenu() {
        return this.idMenu;
    }

    public final void setIdMenu(final Integer value) {
        this.idMenu = value;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(final String value) {
        this.name = value;
    }

    public final Integer getBitmapResource() {
        return this.bitmapResource;
    }

    public final void setBitmapResource(final Integer value) {
        this.bitmapResource = value;
    }

    public final Integer getUpdateCount() {
        return this.updateCount;
    }

    /**
     * Caps the text at two characters: 12 gives "+9", 3 gives "3", and 0 or any negative count
     * gives an empty string.
     */
    public final String getUpdateCountOutput() {
        if (updateCount > 9)
            return "+9";
        else if (updateCount > 0)
            return Integer.toString(updateCount);
        else
            return "";
    }

    public final void setUpdateCount(final Integer value) {
        this.updateCount=value;
    }


}

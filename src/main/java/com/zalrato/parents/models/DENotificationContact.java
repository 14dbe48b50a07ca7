/*
 * Reads and writes one messaging contact as a JSON object with the same five keys in both
 * directions, so load followed by save reproduces them. The image field takes no part in either
 * and is reachable only through its getter.
 */
package com.zalrato.parents.models;

import com.zalrato.common.file.DEImage;

import org.json.JSONObject;

/**
 * A channel the user can write to, for one student (the contact): its name, the student's name and
 * the thumbnail shown beside them.
 */
public class DENotificationContact {

    private Integer idContact = 0;
    private Integer idNotificationChannel = 0;
    private String name = "";
    private String studentName = "";
    private String thumbnailURL = "";
    /**
     * Created empty with the object and never replaced, since it has no setter.
     */
    private DEImage image = new DEImage();

    public void load(JSONObject jsonObject) throws Exception {
        // The two ids are required and throw when missing, while the three texts fall back to
        // empty strings through optString.
        idContact = jsonObject.getInt("idContact");
        idNotificationChannel = jsonObject.getInt("idNotificationChannel");
        name = jsonObject.optString("name");
        studentName = jsonObject.optString("studentName");
        thumbnailURL = jsonObject.optString("thumbnailURL");
    }

    public JSONObject save() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("idContact", idContact);
        jsonObject.put("idNotificationChannel", idNotificationChannel);
        jsonObject.put("name", name);
        jsonObject.put("studentName", studentName);
        jsonObject.put("thumbnailURL", thumbnailURL);
        return jsonObject;
    }

    public Integer getIdContact() {
        return idContact;
    }

    public Integer getIdNotificationChannel() {
        return idNotificationChannel;
    }

    public String getName() {
        return name;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public DEImage getImage() {
        return image;
    }
}

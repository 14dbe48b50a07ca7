/*
 * Part of the stand-in for the school's backend (see Backend): the message services.
 * The store's "notificationChannels" holds the channels each account (idResponsible) can write to,
 * one per student (idContact); "notifications" holds their messages, "read" once confirmed;
 * "diaryStudents" and "diaries" hold each account's students and their diaries by date (yyyyMMdd).
 * "notificationFiles" holds the sample messages' files (name -> base64). Uploads: uploadService.getUploadURLs hands out /files/ addresses, where the app PUTs the file.
 */
package com.zalrato.backend;

import com.zalrato.backend.Backend.BackendError;
import com.zalrato.backend.Backend.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

class MessageServices {

    static void register(Backend backend) throws JSONException {
        // the sample messages' files (name -> base64 bytes)
        JSONObject files = backend.store().optJSONObject("notificationFiles");
        if (files != null) {
            for (java.util.Iterator<String> names = files.keys(); names.hasNext(); ) {
                String name = names.next();
                backend.files().put(name, Base64.getDecoder().decode(files.getString(name)));
            }
        }
        // each channel's thumbnail, a plain square of its own colour
        JSONArray channels = Backend.list(backend.store(), "notificationChannels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            backend.files().put(thumbnailName(channel), png(Color.getHSBColor(i * 0.3f, 0.6f, 0.9f)));
        }
        backend.register("responsible", "getNotificationContactsV2", MessageServices::getNotificationContacts);
        backend.register("responsible", "getNotificationsV2", MessageServices::getNotifications);
        backend.register("responsible", "confirmReadNotificationsV2", MessageServices::confirmReadNotifications);
        backend.register("responsible", "sendNotificationV2", MessageServices::sendNotification);
        backend.register("responsible", "getNotificationContentsRawData", MessageServices::getNotificationContentsRawData);
        backend.register("responsible", "getStudentsDiaries", MessageServices::getStudentsDiaries);
        backend.register("uploadService", "getUploadURLs", MessageServices::getUploadURLs);
    }

    /** The caller's channels whose name or student's name holds the search term. */
    static Object getNotificationContacts(Call call) throws Exception {
        JSONObject user = call.user();
        String term = call.parameters.optString("searchTerm").toLowerCase(Locale.ROOT);
        JSONArray contacts = new JSONArray();
        for (JSONObject channel : channels(call, user)) {
            String text = (channel.optString("name") + " " + channel.optString("studentName")).toLowerCase(Locale.ROOT);
            if (text.contains(term)) {
                JSONObject contact = contact(channel);
                if (call.parameters.optBoolean("thumbnailURL")) {
                    contact.put("thumbnailURL", call.fileURL(thumbnailName(channel)));
                }
                contacts.put(contact);
            }
        }
        return contacts;
    }

    /** The messages of one of the caller's channels, with the caller's contacts. */
    static Object getNotifications(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject channel = channel(call, user, call.parameters.optInt("forStudentId"), call.parameters.optInt("forChannelId"));
        JSONArray contacts = new JSONArray();
        for (JSONObject each : channels(call, user)) {
            contacts.put(contact(each));
        }
        JSONArray notifications = new JSONArray();
        JSONArray all = call.list("notifications");
        for (int i = 0; i < all.length(); i++) {
            JSONObject notification = all.getJSONObject(i);
            if (sameChannel(notification, channel)) {
                JSONObject copy = new JSONObject(notification.toString());
                copy.remove("idContact");
                copy.remove("idNotificationChannel");
                copy.remove("read");
                copy.remove("file");
                if (notification.has("file")) {
                    copy.put("mediaURL", call.fileURL(notification.getString("file")));
                }
                notifications.put(copy);
            }
        }
        return new JSONObject().put("contacts", contacts).put("notifications", notifications);
    }

    /** Marks the channel's messages up to idLastNotification as read. */
    static Object confirmReadNotifications(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject channel = channel(call, user, call.parameters.optInt("forStudentId"), call.parameters.optInt("forChannelId"));
        int last = call.parameters.getInt("idLastNotification");
        JSONArray all = call.list("notifications");
        for (int i = 0; i < all.length(); i++) {
            JSONObject notification = all.getJSONObject(i);
            if (sameChannel(notification, channel) && notification.getInt("idNotification") <= last) {
                notification.put("read", true);
            }
        }
        return new JSONObject();
    }

    /**
     * A message of the caller: a picture sent with the call ("image", base64 JPEG) or a file uploaded
     * before to its filePath.
     */
    static Object sendNotification(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject data = call.data();
        JSONObject channel = channel(call, user, data.optInt("idStudent"), data.optInt("idNotificationChannel"));
        int idNotification = call.nextId();
        int idMedia = call.nextId();
        String file;
        if (call.parameters.has("image")) {
            file = "notification_" + idMedia + ".jpg";
            call.backend.files().put(file, Base64.getDecoder().decode(call.parameters.getString("image")));
        } else {
            file = data.optString("filePath");
            if (file.isEmpty() || !call.backend.files().containsKey(file)) {
                throw new BackendError("ER53", "The file was not uploaded");
            }
        }
        call.list("notifications").put(new JSONObject()
                .put("idNotification", idNotification)
                .put("idContact", channel.getInt("idContact"))
                .put("idNotificationChannel", channel.getInt("idNotificationChannel"))
                .put("message", "")
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()))
                .put("sentByResponsible", true)
                .put("mimeType", data.optString("mimeType"))
                .put("idMedia", idMedia)
                .put("file", file)
                .put("originalFileName", data.optString("originalFileName"))
                .put("read", true));
        return new JSONObject().put("idNotification", idNotification).put("idMedia", idMedia).put("mediaURL", call.fileURL(file));
    }

    /** The picture of one of the caller's messages, base64. */
    static Object getNotificationContentsRawData(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject notification = Backend.find(call.list("notifications"), "idNotification", call.data().optInt("idNotification"));
        if (notification == null || !notification.has("file")
                || channel(call, user, notification.getInt("idContact"), notification.getInt("idNotificationChannel")) == null) {
            throw new BackendError("ER53", "Message not found");
        }
        byte[] contents = call.backend.files().get(notification.getString("file"));
        if (contents == null) {
            throw new BackendError("ER53", "Message not found");
        }
        return new JSONObject().put("image", Base64.getEncoder().encodeToString(contents));
    }

    /** The caller's students, each with its diary of the date (empty when there is none). */
    static Object getStudentsDiaries(Call call) throws Exception {
        JSONObject user = call.user();
        String date = call.parameters.optString("date", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()));
        JSONArray students = call.list("diaryStudents");
        JSONArray diaries = call.list("diaries");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < students.length(); i++) {
            JSONObject student = students.getJSONObject(i);
            if (student.optInt("idResponsible") != user.optInt("idResponsible")) {
                continue;
            }
            JSONObject entry = new JSONObject(student.toString());
            entry.remove("idResponsible");
            JSONObject diary = new JSONObject().put("diaryGroups", new JSONArray());
            for (int j = 0; j < diaries.length(); j++) {
                JSONObject each = diaries.getJSONObject(j);
                if (each.optInt("idStudent") == student.optInt("idStudent") && date.equals(each.optString("date"))) {
                    diary.put("diaryGroups", each.getJSONArray("diaryGroups"));
                }
            }
            entry.put("diary", diary);
            answer.put(entry);
        }
        return answer;
    }

    /** One upload address per mime type: a new /files/ name, where the file is PUT and then read. */
    static Object getUploadURLs(Call call) throws Exception {
        call.user();
        JSONArray mimeTypes = call.parameters.getJSONArray("uploadMimeTypes");
        JSONArray urls = new JSONArray();
        for (int i = 0; i < mimeTypes.length(); i++) {
            String type = mimeTypes.getString(i);
            String name = "upload_" + call.nextId() + "." + type.substring(type.indexOf('/') + 1).replaceAll("[^A-Za-z0-9]", "");
            urls.put(new JSONObject().put("uploadUrl", call.fileURL(name)).put("downloadUrl", call.fileURL(name)).put("filePath", name));
        }
        return new JSONObject().put("uploadURLs", urls);
    }

    /** The messages to the caller, in its channels, that it has not read. */
    static int unread(Call call, JSONObject user) throws JSONException {
        int count = 0;
        JSONArray all = call.list("notifications");
        for (JSONObject channel : channels(call, user)) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject notification = all.getJSONObject(i);
                if (sameChannel(notification, channel) && !notification.optBoolean("read") && !notification.optBoolean("sentByResponsible")) {
                    count++;
                }
            }
        }
        return count;
    }

    private static java.util.List<JSONObject> channels(Call call, JSONObject user) throws JSONException {
        java.util.List<JSONObject> mine = new java.util.ArrayList<>();
        JSONArray channels = call.list("notificationChannels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            if (channel.optInt("idResponsible") == user.optInt("idResponsible")) {
                mine.add(channel);
            }
        }
        return mine;
    }

    /** One of the caller's channels; ER53 when the caller has no such channel. */
    private static JSONObject channel(Call call, JSONObject user, int idContact, int idChannel) throws Exception {
        for (JSONObject channel : channels(call, user)) {
            if (channel.optInt("idContact") == idContact && channel.optInt("idNotificationChannel") == idChannel) {
                return channel;
            }
        }
        throw new BackendError("ER53", "Channel not found");
    }

    private static boolean sameChannel(JSONObject notification, JSONObject channel) {
        return notification.optInt("idContact") == channel.optInt("idContact")
                && notification.optInt("idNotificationChannel") == channel.optInt("idNotificationChannel");
    }

    private static JSONObject contact(JSONObject channel) throws JSONException {
        return new JSONObject()
                .put("idContact", channel.getInt("idContact"))
                .put("idNotificationChannel", channel.getInt("idNotificationChannel"))
                .put("name", channel.optString("name"))
                .put("studentName", channel.optString("studentName"));
    }

    private static String thumbnailName(JSONObject channel) {
        return "channel_" + channel.optInt("idContact") + "_" + channel.optInt("idNotificationChannel") + ".png";
    }

    private static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}

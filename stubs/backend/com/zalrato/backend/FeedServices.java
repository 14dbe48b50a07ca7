/*
 * Part of the stand-in for the school's backend (see Backend): the feed services (timelineService,
 * surveyService, classroomService).
 * The store's "feedTimelines" are the timelines (with the idResponsible of their "followers" and
 * "publishers"), "feedAuthors" the post authors (a parent's by its idResponsible), "feedPosts" the
 * posts (pageIndex orders them, newest highest), "feedReads" the read marks per idResponsible
 * (idFeed -> timestamp; a post's idFeed is its idPost), "feedSurveyAnswers" the answers sent,
 * "feedClassroomFrequency" the summary frequency per idResponsible and "feedFiles" the media files
 * (file name -> base64 bytes). A string "files/NAME" in the store is answered as the file's URL.
 */
package com.zalrato.backend;

import com.zalrato.backend.Backend.BackendError;
import com.zalrato.backend.Backend.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

class FeedServices {

    static final int PAGE_SIZE = 10;

    static void register(Backend backend) throws JSONException {
        JSONObject files = backend.store().optJSONObject("feedFiles");
        if (files != null) {
            for (Iterator<String> names = files.keys(); names.hasNext(); ) {
                String name = names.next();
                backend.files().put(name, Base64.getDecoder().decode(files.getString(name)));
            }
        }
        backend.register("timelineService", "getInitialScreenData", FeedServices::getInitialScreenData);
        backend.register("timelineService", "getFeed", FeedServices::getFeed);
        backend.register("timelineService", "setPostsAsRead", FeedServices::setPostsAsRead);
        backend.register("timelineService", "getTimelinesResponsibleCanPublish", FeedServices::getTimelinesResponsibleCanPublish);
        backend.register("timelineService", "createPost", FeedServices::createPost);
        backend.register("timelineService", "deletePost", FeedServices::deletePost);
        backend.register("surveyService", "setAnswer", FeedServices::setAnswer);
        backend.register("classroomService", "setSummaryFrequency", FeedServices::setSummaryFrequency);
    }

    /** Timelines, first posts, the caller's author and the post types of the caller's feed (and those asked for). */
    static Object getInitialScreenData(Call call) throws Exception {
        JSONObject user = call.user();
        JSONArray postTypes = call.parameters.optJSONArray("postTypeFilter");
        TreeSet<Integer> types = new TreeSet<>();
        for (JSONObject post : visiblePosts(call, user)) {
            types.add(post.getInt("postType"));
        }
        for (int i = 0; postTypes != null && i < postTypes.length(); i++) {
            types.add(postTypes.getInt(i));
        }
        JSONArray postTypesForFilter = new JSONArray();
        for (int type : types) {
            postTypesForFilter.put(new JSONObject().put("idPostType", type).put("translationKey", "post_type_" + type));
        }
        return new JSONObject()
                .put("followedTimelines", timelines(call, user, "followers"))
                .put("timelinesCanPublish", timelines(call, user, "publishers"))
                .put("posts", feed(call, user, new JSONObject().put("postTypeFilter", postTypes == null ? new JSONArray() : postTypes)))
                .put("authorData", files(call, author(call, user)))
                .put("postTypesForFilter", postTypesForFilter);
    }

    static Object getFeed(Call call) throws Exception {
        return feed(call, call.user(), call.data());
    }

    static Object getTimelinesResponsibleCanPublish(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject answer = new JSONObject().put("timelinesToPublish", timelines(call, user, "publishers"));
        if (call.data().optBoolean("withAuthorData")) {
            answer.put("authorData", files(call, author(call, user)));
        }
        return answer;
    }

    /** Marks the given feeds read now (a feed read before keeps its first time). */
    static Object setPostsAsRead(Call call) throws Exception {
        JSONObject reads = reads(call, call.user());
        JSONArray feeds = call.data().optJSONArray("feeds");
        for (int i = 0; feeds != null && i < feeds.length(); i++) {
            String idFeed = String.valueOf(feeds.getInt(i));
            if (!reads.has(idFeed)) {
                reads.put(idFeed, now());
            }
        }
        return new JSONObject();
    }

    static Object createPost(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject data = call.data();
        JSONObject timeline = Backend.find(call.list("feedTimelines"), "idTimeline", data.optInt("idTimeline"));
        if (timeline == null || !has(timeline.optJSONArray("publishers"), user.optInt("idResponsible"))) {
            throw new BackendError("ER33", "You cannot publish to this timeline");
        }
        if (!data.has("contentJSON") || data.optJSONObject("contentJSON") == null) {
            throw new BackendError("ER500", "A post needs its contents");
        }
        int pageIndex = 0;
        JSONArray posts = call.list("feedPosts");
        for (int i = 0; i < posts.length(); i++) {
            pageIndex = Math.max(pageIndex, posts.getJSONObject(i).getInt("pageIndex"));
        }
        JSONObject post = new JSONObject()
                .put("idPost", call.nextId())
                .put("idTimeline", timeline.getInt("idTimeline"))
                .put("idAuthor", author(call, user).getInt("idAuthor"))
                .put("postType", data.optInt("idPostType", 1))
                .put("timestamp", now())
                .put("pageIndex", pageIndex + 1)
                .put("contentJSON", data.getJSONObject("contentJSON"));
        posts.put(post);
        return new JSONObject().put("idPost", post.getInt("idPost")).put("timestamp", post.getString("timestamp"))
                .put("pageIndex", String.valueOf(post.getInt("pageIndex")));
    }

    /** Only the author of a post removes it. */
    static Object deletePost(Call call) throws Exception {
        JSONObject user = call.user();
        JSONArray posts = call.list("feedPosts");
        int idPost = call.data().optInt("idPost");
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            if (post.getInt("idPost") == idPost) {
                if (post.getInt("idAuthor") != author(call, user).getInt("idAuthor")) {
                    throw new BackendError("ER33", "Only the author removes a post");
                }
                posts.remove(i);
                return new JSONObject();
            }
        }
        throw new BackendError("ER500", "No post " + idPost);
    }

    /** Records the caller's answers to a survey once; every question needs an answer. */
    static Object setAnswer(Call call) throws Exception {
        JSONObject user = call.user();
        int idSurveyDocument = call.parameters.optInt("idSurveyDocument");
        JSONObject survey = null;
        JSONArray posts = call.list("feedPosts");
        for (int i = 0; i < posts.length() && survey == null; i++) {
            JSONObject content = posts.getJSONObject(i).getJSONObject("contentJSON").optJSONObject("content");
            if (posts.getJSONObject(i).getInt("postType") == 6 && content != null && content.optInt("idSurveyDocument") == idSurveyDocument) {
                survey = content;
            }
        }
        if (survey == null) {
            throw new BackendError("ER500", "No survey " + idSurveyDocument);
        }
        if (surveyAnswer(call, user, idSurveyDocument) != null) {
            throw new BackendError("ER500", "The survey was already answered");
        }
        JSONArray answers = call.parameters.optJSONArray("answers");
        JSONArray questions = survey.getJSONArray("questions");
        for (int q = 0; q < questions.length(); q++) {
            JSONObject answer = answers == null ? null : Backend.find(answers, "idSurveyQuestion", questions.getJSONObject(q).getInt("idSurveyQuestion"));
            if (answer == null || (!answer.has("idSurveyOption") && answer.optString("answer").trim().isEmpty())) {
                throw new BackendError("ER500", "Every question needs an answer");
            }
        }
        call.list("feedSurveyAnswers").put(new JSONObject().put("idSurveyDocument", idSurveyDocument)
                .put("idResponsible", user.optInt("idResponsible")).put("idPost", call.parameters.optInt("idPost")).put("answers", answers));
        return new JSONObject();
    }

    static Object setSummaryFrequency(Call call) throws Exception {
        JSONObject user = call.user();
        if (!call.store.has("feedClassroomFrequency")) {
            call.store.put("feedClassroomFrequency", new JSONObject());
        }
        call.store.getJSONObject("feedClassroomFrequency").put(String.valueOf(user.optInt("idResponsible")),
                String.valueOf(call.parameters.optInt("summaryFrequency")));
        return new JSONObject();
    }

    /**
     * A page of the caller's feed, newest first: older than beforePageIndex, or newer than
     * afterPageIndex, matching searchTerm, postTypeFilter and timelineFilter when given.
     */
    static JSONArray feed(Call call, JSONObject user, JSONObject data) throws Exception {
        JSONArray postTypes = data.optJSONArray("postTypeFilter");
        JSONArray timelineFilter = data.optJSONArray("timelineFilter");
        String searchTerm = data.optString("searchTerm").toLowerCase();
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject post : visiblePosts(call, user)) {
            int pageIndex = post.getInt("pageIndex");
            if ((data.has("beforePageIndex") && pageIndex >= data.getInt("beforePageIndex"))
                    || (data.has("afterPageIndex") && pageIndex <= data.getInt("afterPageIndex"))
                    || (postTypes != null && postTypes.length() > 0 && !has(postTypes, post.getInt("postType")))
                    || (timelineFilter != null && timelineFilter.length() > 0 && !has(timelineFilter, post.getInt("idTimeline")))
                    || (!searchTerm.isEmpty() && !texts(post.get("contentJSON")).toLowerCase().contains(searchTerm))) {
                continue;
            }
            posts.add(post);
        }
        posts.sort((a, b) -> Integer.compare(b.optInt("pageIndex"), a.optInt("pageIndex")));
        JSONArray page = new JSONArray();
        for (int i = 0; i < posts.size() && i < PAGE_SIZE; i++) {
            page.put(files(call, postForUser(call, user, posts.get(i))));
        }
        return page;
    }

    /** The posts of the timelines the caller follows, and the caller's own. */
    static List<JSONObject> visiblePosts(Call call, JSONObject user) throws Exception {
        List<JSONObject> visible = new ArrayList<>();
        JSONArray posts = call.list("feedPosts");
        int idAuthor = author(call, user).getInt("idAuthor");
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            JSONObject timeline = Backend.find(call.list("feedTimelines"), "idTimeline", post.getInt("idTimeline"));
            if (post.getInt("idAuthor") == idAuthor || (timeline != null && has(timeline.optJSONArray("followers"), user.optInt("idResponsible")))) {
                visible.add(post);
            }
        }
        return visible;
    }

    /** The posts the caller sees, others' than its own, that it has not read. */
    static int unread(Call call, JSONObject user) throws Exception {
        int count = 0;
        JSONObject reads = reads(call, user);
        int idAuthor = author(call, user).getInt("idAuthor");
        for (JSONObject post : visiblePosts(call, user)) {
            if (post.getInt("idAuthor") != idAuthor && !reads.has(String.valueOf(post.getInt("idPost")))) {
                count++;
            }
        }
        return count;
    }

    /** A stored post as the app reads it: timeline, author, read mark and the caller's answers. */
    static JSONObject postForUser(Call call, JSONObject user, JSONObject stored) throws Exception {
        JSONObject timeline = Backend.find(call.list("feedTimelines"), "idTimeline", stored.getInt("idTimeline"));
        JSONObject author = Backend.find(call.list("feedAuthors"), "idAuthor", stored.getInt("idAuthor"));
        JSONObject reads = reads(call, user);
        String idFeed = String.valueOf(stored.getInt("idPost"));
        JSONObject post = new JSONObject()
                .put("idPost", stored.getInt("idPost"))
                .put("idFeed", stored.getInt("idPost"))
                .put("idTimeline", stored.getInt("idTimeline"))
                .put("timelineName", timeline.getString("description"))
                .put("timelineOwner", timeline.getString("ownerType"))
                .put("timelineOwnerGender", timeline.optString("ownerGender"))
                .put("timelineThumbnailURL", timeline.optString("thumbnailURL"))
                .put("timelineIdMediaContent", String.valueOf(timeline.optInt("idMediaContent")))
                .put("timestamp", stored.getString("timestamp"))
                .put("postType", stored.getInt("postType"))
                .put("contentJSON", new JSONObject(stored.getJSONObject("contentJSON").toString()))
                .put("pageIndex", String.valueOf(stored.getInt("pageIndex")))
                .put("canEdit", stored.getInt("idAuthor") == author(call, user).getInt("idAuthor"))
                .put("isRead", reads.has(idFeed) ? 1 : 0)
                .put("numberOfRates", 0).put("numberOfShares", 0).put("numberOfComments", 0)
                .put("idAuthor", author.getInt("idAuthor"))
                .put("authorName", author.optString("authorName"))
                .put("authorRole", author.optString("authorRole"))
                .put("authorGender", author.optString("authorGender"))
                .put("authorThumbnailURL", author.optString("authorThumbnailURL"));
        if (reads.has(idFeed)) {
            post.put("readTimestamp", reads.getString(idFeed));
        }
        JSONObject content = post.getJSONObject("contentJSON");
        if (post.getInt("postType") == 6) {
            applySurveyAnswer(call, user, content.getJSONObject("content"));
        }
        if (post.getInt("postType") == 10 && call.store.has("feedClassroomFrequency")) {
            String frequency = call.store.getJSONObject("feedClassroomFrequency").optString(String.valueOf(user.optInt("idResponsible")));
            if (!frequency.isEmpty()) {
                content.put("frequency", frequency);
            }
        }
        return post;
    }

    /** An answered survey shows as posted, with the caller's options and texts. */
    static void applySurveyAnswer(Call call, JSONObject user, JSONObject survey) throws Exception {
        JSONObject answered = surveyAnswer(call, user, survey.getInt("idSurveyDocument"));
        survey.put("isAnswerPosted", answered != null);
        if (answered == null) {
            return;
        }
        JSONArray questions = survey.getJSONArray("questions");
        for (int q = 0; q < questions.length(); q++) {
            JSONObject question = questions.getJSONObject(q);
            JSONObject answer = Backend.find(answered.getJSONArray("answers"), "idSurveyQuestion", question.getInt("idSurveyQuestion"));
            if (answer == null) {
                continue;
            }
            question.put("answer", answer.optString("answer"));
            JSONArray options = question.optJSONArray("options");
            for (int o = 0; options != null && o < options.length(); o++) {
                options.getJSONObject(o).put("selected", options.getJSONObject(o).getInt("idSurveyOption") == answer.optInt("idSurveyOption", -1));
            }
        }
    }

    static JSONObject surveyAnswer(Call call, JSONObject user, int idSurveyDocument) throws JSONException {
        JSONArray answers = call.list("feedSurveyAnswers");
        for (int i = 0; i < answers.length(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            if (answer.getInt("idSurveyDocument") == idSurveyDocument && answer.getInt("idResponsible") == user.optInt("idResponsible")) {
                return answer;
            }
        }
        return null;
    }

    /** The timelines whose followers or publishers hold the caller. */
    static JSONArray timelines(Call call, JSONObject user, String members) throws Exception {
        JSONArray timelines = call.list("feedTimelines");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < timelines.length(); i++) {
            JSONObject timeline = timelines.getJSONObject(i);
            if (has(timeline.optJSONArray(members), user.optInt("idResponsible"))) {
                JSONObject copy = new JSONObject(timeline.toString());
                copy.remove("followers");
                copy.remove("publishers");
                answer.put(files(call, copy));
            }
        }
        return answer;
    }

    /** The caller's author record, made from the account the first time. */
    static JSONObject author(Call call, JSONObject user) throws Exception {
        JSONArray authors = call.list("feedAuthors");
        JSONObject author = Backend.find(authors, "idResponsible", user.optInt("idResponsible"));
        if (author == null) {
            author = new JSONObject().put("idAuthor", call.nextId()).put("idResponsible", user.optInt("idResponsible"))
                    .put("authorName", user.optString("name")).put("authorRole", "responsible").put("authorGender", "");
            authors.put(author);
        }
        return author;
    }

    static JSONObject reads(Call call, JSONObject user) throws JSONException {
        if (!call.store.has("feedReads")) {
            call.store.put("feedReads", new JSONObject());
        }
        JSONObject reads = call.store.getJSONObject("feedReads");
        String key = String.valueOf(user.optInt("idResponsible"));
        if (!reads.has(key)) {
            reads.put(key, new JSONObject());
        }
        return reads.getJSONObject(key);
    }

    /** A copy whose "files/NAME" strings are the URLs of the stored files. */
    static JSONObject files(Call call, JSONObject object) throws JSONException {
        return (JSONObject) fileURLs(call, new JSONObject(object.toString()));
    }

    static Object fileURLs(Call call, Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.put(key, fileURLs(call, object.get(key)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, fileURLs(call, array.get(i)));
            }
        } else if (value instanceof String && ((String) value).startsWith("files/")) {
            return call.fileURL(((String) value).substring("files/".length()));
        }
        return value;
    }

    /** All the texts of a post's contents, for the search. */
    static String texts(Object value) throws JSONException {
        StringBuilder texts = new StringBuilder();
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                texts.append(texts(((JSONObject) value).get(keys.next()))).append(' ');
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                texts.append(texts(((JSONArray) value).get(i))).append(' ');
            }
        } else if (value instanceof String) {
            texts.append(value);
        }
        return texts.toString();
    }

    static boolean has(JSONArray list, int value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optInt(i, Integer.MIN_VALUE) == value) {
                return true;
            }
        }
        return false;
    }

    static String now() {
        return new Timestamp(System.currentTimeMillis() / 1000 * 1000).toString().replace(".0", "");
    }
}

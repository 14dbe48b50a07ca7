/*
 * Drives the timeline screen through publishing and removing posts. The publish helper types the
 * text, taps send and picks a timeline from a chooser that must list two. The tests then wait on
 * the post's service status and check both the row's indicators and what the server store keeps.
 * Between steps, edits to the store force a failure: one test empties a timeline's publishers and
 * the other deletes the stored post. Once the store is put back, tapping the row's error mark
 * retries the same post.
 */
package com.zalrato.parents.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.views.DEEditText;
import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.views.DETimelineView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Publishing a text post and removing one's own post. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends FeedTestBase {

    /**
     * Publishes through the UI and returns the newest post. timelineChoice is the list index
     * clicked, so 0 and 1 pick different timelines; the tests below find them stored as timelines
     * 2 and 3. Reading posts(timeline).get(0) right after the click relies on the new post being
     * placed first in the feed before the server has answered.
     */
    private DEPost publish(DETimelineView timeline, String text, int timelineChoice) {
        ((DEEditText) timeline.findViewById(R.id.timeline_post_text)).setText(text);
        timeline.findViewById(R.id.timeline_post_send).performClick();
        // getLatestAlertDialog returns the chooser only because the send tap is the last thing
        // that opened a dialog.
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choose.getListView().getAdapter().getCount());
        shadowOf(choose).clickOnItem(timelineChoice);
        return posts(timeline).get(0);
    }

    @Test
    public void aTextPostShowsAtOnceBusyAndIsKeptByTheServer() throws Exception {
        DETimelineView timeline = openTimeline();
        // Without a visible publish bar there would be no text field or send button to drive.
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.timeline_publish_bar).getVisibility());

        DEPost post = publish(timeline, "See you at the fair", 1);
        View row = row(timeline, post);
        assertEquals("See you at the fair", text(row, R.id.post_content_text));
        assertEquals("Ana Souza", text(row, R.id.post_author));
        assertEquals("Parents of 3rd grade A", text(row, R.id.timeline_name));
        // Right after the click, before the server answers, the row already shows the text,
        // author, timeline name and the busy mark.
        assertTrue(shown(row, R.id.post_busy));

        // waitFor blocks until the status reaches COMPLETED; only after that does the row drop the
        // busy mark and offer its options button.
        App.waitFor(() -> post.getServiceStatus() == DEServiceStatus.COMPLETED);
        row = row(timeline, post);
        assertFalse(shown(row, R.id.post_busy));
        assertTrue(shown(row, R.id.post_options));
        // The stored copy is looked up by the id the post received; its text is the first field of
        // its content JSON, and chooser index 1 maps to timeline 3.
        JSONObject stored = storedPost(post.getIdPost());
        assertEquals(3, stored.getInt("idTimeline"));
        assertEquals("See you at the fair", stored.getJSONObject("contentJSON").getJSONArray("fields").getJSONObject(0).getString("fieldContent"));
    }

    @Test
    public void aRefusedPostOffersARetry() throws Exception {
        DETimelineView timeline = openTimeline();
        // Emptying the publishers array of the second stored timeline makes the server refuse the
        // post. The object is edited where it sits in the store, so no write-back is needed.
        JSONObject classTimeline = store("feedTimelines").getJSONObject(1);
        classTimeline.put("publishers", new JSONArray());

        DEPost post = publish(timeline, "Homework question", 0);
        // A refused post ends in ERROR, and its row shows the error mark instead of the busy one.
        App.waitFor(() -> post.getServiceStatus() == DEServiceStatus.ERROR);
        View row = row(timeline, post);
        assertTrue(shown(row, R.id.post_error));
        assertFalse(shown(row, R.id.post_busy));

        // Adding id 1 back to the publishers lets the retry pass. Tapping the error mark resends
        // the same post object, which then reaches COMPLETED and is stored on timeline 2.
        classTimeline.put("publishers", new JSONArray().put(1));
        row.findViewById(R.id.post_error).performClick();
        App.waitFor(() -> post.getServiceStatus() == DEServiceStatus.COMPLETED);
        assertFalse(shown(row(timeline, post), R.id.post_error));
        assertEquals(2, storedPost(post.getIdPost()).getInt("idTimeline"));
    }

    /**
     * Removes a post through its options button. Item 0 of the options dialog opens a
     * confirmation, whose message must be the removal prompt before its positive button is
     * pressed.
     */
    private void remove(DETimelineView timeline, int idPost) {
        row(timeline, idPost).findViewById(R.id.post_options).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(timeline.getString(R.string.msg_confirm_post_remove), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theUsersOwnPostIsRemovedAfterConfirmingAndAFailedRemovalOffersARetry() throws Exception {
        DETimelineView timeline = openTimeline();
        // 116 is the user's own post, the only one showing options. Its row leaves the list only
        // once the removal is done, hence the wait.
        remove(timeline, 116);
        App.waitFor(() -> !ids(timeline).contains(116));
        assertNull(storedPost(116));

        // another own post, gone from the server meanwhile: the removal fails and can be retried
        DEPost post = publish(timeline, "A post to remove", 1);
        App.waitFor(() -> post.getServiceStatus() == DEServiceStatus.COMPLETED);
        JSONObject stored = storedPost(post.getIdPost());
        // The post just published is the last entry of feedPosts. Dropping that entry deletes it
        // on the server while the client still shows it, so the removal then fails and marks the
        // post ERROR.
        JSONArray posts = store("feedPosts");
        posts.remove(posts.length() - 1);
        remove(timeline, post.getIdPost());
        App.waitFor(() -> post.getServiceStatus() == DEServiceStatus.ERROR);
        assertTrue(shown(row(timeline, post), R.id.post_error));

        // Restoring the saved copy lets the retry through the error mark delete it. Post 115 still
        // being stored shows that only the target went.
        posts.put(stored);
        row(timeline, post).findViewById(R.id.post_error).performClick();
        App.waitFor(() -> !ids(timeline).contains(post.getIdPost()));
        assertNull(storedPost(post.getIdPost()));
        assertNotNull(storedPost(115));
    }
}

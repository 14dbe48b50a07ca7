/*
 * Checks how the timeline feed draws each kind of post from its contents and what tapping its
 * buttons, thumbnails and attachments starts, against the sample posts the backend serves. Every
 * test starts from openAll, which opens the timeline and scrolls to the end so the older posts
 * load too, then finds rows by post id. Taps that open a viewer or another screen are checked
 * through the queue of started intents, so drain empties earlier intents before a tap whose intent
 * matters and started pops the next one. Two tests feed a drawn row back into the adapter to
 * imitate list recycling, and one swaps a static flavor field, restoring it in finally.
 */
package com.zalrato.parents.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.views.DEEditText;
import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEAlbum;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.models.DESurveyDocument;
import com.zalrato.parents.views.DEAlbumListView;
import com.zalrato.parents.views.DETimelineView;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** How each post type draws from its contents, and what its taps open. */
@RunWith(RobolectricTestRunner.class)
public class PostTypesTest extends FeedTestBase {

    /**
     * Scrolling to the bottom starts the load of older posts; the second wait lets that page
     * arrive so posts from both pages can be found by id.
     */
    private DETimelineView openAll() {
        DETimelineView timeline = openTimeline();
        scrollToBottom(timeline);
        waitLoaded(timeline);
        return timeline;
    }

    /** The next screen an app tap starts, once it has. */
    private static Intent started() {
        // The one-element array lets the lambda keep the intent it polled, as a lambda can only
        // capture effectively final locals; each poll removes one intent from the queue, so the
        // first non-null one is returned and consumed.
        Intent[] intent = new Intent[1];
        App.waitFor(() -> (intent[0] = shadowOf(App.application()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /**
     * The loop body is empty because each getNextStartedActivity call removes one queued intent;
     * the loop stops once the queue is empty.
     */
    private static void drain() {
        while (shadowOf(App.application()).getNextStartedActivity() != null) {
        }
    }

    @Test
    public void textDiaryFinanceAccessMedicineAndClassroomPostsDrawTheirContents() {
        DETimelineView timeline = openAll();

        // The link in the text post gives the TextView at least one URL span.
        assertTrue(((TextView) row(timeline, 114).findViewById(R.id.post_content_text)).getUrls().length > 0);

        View diary = row(timeline, 102);
        assertEquals("Diary of the day", text(diary, R.id.diary_group_text_view));
        assertEquals(2, ((ViewGroup) diary.findViewById(R.id.post_diary_items)).getChildCount());
        View diary2 = row(timeline, 103);
        assertFalse(shown(diary2, R.id.diary_post_header));
        // Diary post 103 hides its header and prefixes its subject with Disciplina.
        assertEquals("Disciplina: Mathematics", text(diary2, R.id.diary_subject_name));
        // entered after the post was read: bold
        assertEquals(Typeface.BOLD, ((TextView) diary2.findViewById(R.id.diary_item_name)).getTypeface().getStyle());

        // Draining here makes the intent read after action_button1 the invoice link, not one
        // queued while opening the feed.
        drain();
        View finance = row(timeline, 104);
        assertEquals("December invoice", text(finance, R.id.header_text_view));
        assertEquals("10/12/2026", text(finance, R.id.header_date));
        // This invoice offers two actions, so the third button is hidden.
        assertFalse(shown(finance, R.id.action_button2));
        // action_button0 copies the bill code to the clipboard and confirms it with the
        // data_copied toast.
        finance.findViewById(R.id.action_button0).performClick();
        ClipboardManager clipboard = (ClipboardManager) timeline.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("34191.79001 01043.510047 91020.150008 1 96610000012345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(timeline.getString(R.string.data_copied), ShadowToast.getTextOfLatestToast());
        finance.findViewById(R.id.action_button1).performClick();
        assertEquals("https://school.example/invoice/12", started().getDataString());

        View access = row(timeline, 101);
        // The access date is shown as day and month only.
        assertEquals("20/11", text(access, R.id.access_date));
        assertEquals(3, ((ViewGroup) access.findViewById(R.id.access_items)).getChildCount());

        View medicine = row(timeline, 107);
        assertEquals(timeline.getString(R.string.medicine_create_operation), text(medicine, R.id.medicine_operation));
        assertEquals("5 ml syrup of Paracetamol", text(medicine, R.id.medicine_name));
        assertEquals("08:00, 14:00", text(medicine, R.id.medicine_times));
        assertTrue(shown(medicine, R.id.medicine_prescription));

        View classroom = row(timeline, 108);
        assertEquals("Weekly summary of Pedro Souza", text(classroom, R.id.title));
        ViewGroup frame = (ViewGroup) classroom.findViewById(R.id.post_contents_frame);
        // header, 3 titles, 2 activities, course title and course with its activity
        assertEquals(9, frame.getChildCount());
        // The row at index 3 carries a late date, drawn in the late font color.
        TextView lateDate = (TextView) frame.getChildAt(3).findViewById(R.id.date);
        assertEquals("27/11", lateDate.getText().toString());
        assertEquals(timeline.getColor(R.color.timeline_item_late_font), lateDate.getCurrentTextColor());
    }

    @Test
    public void mealNewsAndPdfFilesDownloadAndOpen() throws Exception {
        DETimelineView timeline = openAll();
        drain();

        View meal = row(timeline, 106);
        assertEquals(timeline.getString(R.string.meal_of) + " Monday", text(meal, R.id.meal_day_name));
        assertEquals("Rice, beans, chicken and salad", text(meal, R.id.meal_contents));
        // The attachment is downloaded first, hence the downloading toast, and the PDF viewer then
        // gets a content URI served through FileProvider.
        meal.findViewById(R.id.attachment_frame).performClick();
        assertEquals(timeline.getString(R.string.msg_downloading_file), ShadowToast.getTextOfLatestToast());
        Intent pdf = started();
        assertEquals("application/pdf", pdf.getType());
        assertEquals("content", pdf.getData().getScheme());

        View news = row(timeline, 109);
        assertEquals("Science fair", text(news, R.id.post_title));
        ViewGroup thumbnails = (ViewGroup) news.findViewById(R.id.post_thumbnail_list);
        assertEquals(1, thumbnails.getChildCount());
        // The thumbnail download has to reach COMPLETED before the tap, so the image is on hand
        // when the viewer starts.
        App.waitFor(() -> post(timeline, 109).getAttachments().get(0).getThumbnail().getServiceStatus() == DEServiceStatus.COMPLETED);
        thumbnails.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        assertEquals("image/*", started().getType());

        View circular = row(timeline, 110);
        assertEquals("School circular", text(circular, R.id.post_content_text));
        circular.findViewById(R.id.pdf_thumbnail).performClick();
        // The downloaded PDF is saved under a name ending in downloadedPDF followed by the post
        // id, 110.
        assertTrue(started().getData().getPath().endsWith("downloadedPDF110.pdf"));
        // kept on disk: the next tap opens it without downloading
        row(timeline, 110).findViewById(R.id.pdf_thumbnail).performClick();
        // started() is not used here: the viewer intent is already queued when performClick
        // returns, so the second tap opens the kept file with no wait for a download.
        assertNotNull(shadowOf(App.application()).getNextStartedActivity());
    }

    /** Images read back from a file decode with native graphics too. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMealImageDownloadsThenOpensInTheImageViewerWithNativeGraphics() {
        DETimelineView timeline = openAll();
        drain();
        ViewGroup items = (ViewGroup) row(timeline, 106).findViewById(R.id.meal_day_items);
        // Child 1 of the meal items is the one whose attachment is an image.
        items.getChildAt(1).findViewById(R.id.attachment_frame).performClick();
        assertEquals("image/*", started().getType());
    }

    @Test
    public void anAlbumOpensItsListWhereImagesShowAndVideosDownloadThenPlay() {
        DETimelineView timeline = openAll();
        DEPost album = post(timeline, 105);
        // Drawing the row once starts the cover download; the row is drawn again after COMPLETED
        // so it shows the finished cover with no progress.
        row(timeline, album);
        App.waitFor(() -> album.getAlbumCover().getServiceStatus() == DEServiceStatus.COMPLETED);
        View row = row(timeline, album);
        assertEquals("Spring party", text(row, R.id.album_title));
        assertEquals("3", text(row, R.id.album_count));
        assertFalse(shown(row, R.id.album_progress));

        drain();
        row.findViewById(R.id.album_content).performClick();
        // App.open turns the started intent into the album list activity.
        DEAlbumListView albumList = (DEAlbumListView) App.open(started());
        assertEquals("Spring party", albumList.getTitle().toString());
        ListView list = (ListView) albumList.findViewById(R.id.album_list);
        assertEquals(2, list.getAdapter().getCount());
        DEAlbum photo = (DEAlbum) list.getAdapter().getItem(0);
        DEAlbum video = (DEAlbum) list.getAdapter().getItem(1);
        // Building each item's view starts its image load, and the wait needs both bitmaps.
        list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, null, list);
        App.waitFor(() -> photo.getImage().hasBitmap() && video.getImage().hasBitmap());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("image/*", started().getType());

        // a failed download plays nothing
        byte[] videoFile = app.backend.files().remove("album_video.mp4");
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Waiting for the download flag to drop and then settling gives any player start time to
        // happen before asserting none did.
        App.waitFor(() -> !video.isDownloadingVideo());
        App.settle();
        assertNull(shadowOf(App.application()).getNextStartedActivity());

        app.backend.files().put("album_video.mp4", videoFile);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Right after the tap the item is marked downloading and its row shows album_loading; the
        // flag clears once the player intent is started.
        assertTrue(video.isDownloadingVideo());
        assertTrue(shown(list.getAdapter().getView(1, null, list), R.id.album_loading));
        Intent play = started();
        assertEquals("video/*", play.getType());
        assertFalse(video.isDownloadingVideo());
    }

    @Test
    public void aSurveyRefusesMissingAnswersThenSendsThemAndShowsAnswered() throws Exception {
        DETimelineView timeline = openAll();
        DEPost post = post(timeline, 111);
        DESurveyDocument survey = (DESurveyDocument) post.getLoadedData();
        View row = row(timeline, post);
        assertEquals("End of year party", text(row, R.id.survey_title));
        // Answering with nothing chosen shows a dialog with survey_validate_error, and nothing
        // reaches feedSurveyAnswers, whose first entry below is the valid answer.
        row.findViewById(R.id.survey_answer_button).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(timeline.getString(R.string.survey_validate_error), shadowOf(refused).getMessage().toString());

        RadioGroup options = (RadioGroup) row.findViewById(R.id.survey_options_group);
        assertEquals(2, options.getChildCount());
        options.getChildAt(0).performClick();
        ((DEEditText) row(timeline, post).findViewById(R.id.survey_answer)).setText("3");
        // The option picked on the earlier row still reaches the sent answers, so the choice
        // outlives the view that was redrawn.
        row(timeline, post).findViewById(R.id.survey_answer_button).performClick();
        App.waitFor(survey::isAnswerPosted);

        // Answers are sent in option order: option id 11 first, then the free text 3.
        JSONObject sent = store("feedSurveyAnswers").getJSONObject(0);
        assertEquals(701, sent.getInt("idSurveyDocument"));
        assertEquals(11, sent.getJSONArray("answers").getJSONObject(0).getInt("idSurveyOption"));
        assertEquals("3", sent.getJSONArray("answers").getJSONObject(1).getString("answer"));
        row = row(timeline, post);
        // Once the answer is posted, a redrawn row shows answered, hides the button and disables
        // the inputs.
        assertEquals(timeline.getString(R.string.survey_status_answered), text(row, R.id.survey_status));
        assertFalse(shown(row, R.id.survey_answer_button));
        assertFalse(((RadioGroup) row.findViewById(R.id.survey_options_group)).getChildAt(1).isEnabled());
        assertFalse(row.findViewById(R.id.survey_answer).isEnabled());
    }

    /** The feed drawing the post in the row the list hands back, as it does when it recycles a row. */
    private static View redraw(DETimelineView timeline, int idPost, View row) {
        // Walks positions until the item is the same object as the post with that id, then asks
        // getView to rebind the given row at that position.
        int position = 0;
        while (feed(timeline).getItem(position) != post(timeline, idPost)) position++;
        return feed(timeline).getView(position, row, list(timeline));
    }

    @Test
    public void aSurveyRowWhoseAnswerWasLeftForAnOptionIsDrawnForTheNextPost() {
        DETimelineView timeline = openAll();
        // a finger on the screen: a cleared focus goes nowhere else
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        View survey = row(timeline, 111);
        // The answer field takes focus and picking an option then clears it; the row rebound to
        // post 115 must draw its own text and have no survey title.
        assertTrue(survey.findViewById(R.id.survey_answer).requestFocus());
        ((RadioGroup) survey.findViewById(R.id.survey_options_group)).getChildAt(0).performClick();
        View reused = redraw(timeline, 115, survey);
        assertNull(reused.findViewById(R.id.survey_title));
        assertEquals("Tomorrow we visit the library. Remember to bring a library card.", text(reused, R.id.post_content_text));
    }

    @Test
    public void aNewsRowOfTheUnifiedAppHidesItsTimelineHeaderAndShowsItAgainForTheNextPost() {
        DETimelineView timeline = openAll();
        String flavor = DEWhiteLabelFactory.FLAVOR_REDEDALTRO;
        // The flavor is a static field read when a row is drawn: set to unificado it hides the
        // header on news post 109, and rebinding that row to post 115 must show it again.
        DEWhiteLabelFactory.FLAVOR_REDEDALTRO = "unificado";
        try {
            View news = row(timeline, 109);
            assertFalse(shown(news, R.id.timeline_header));
            assertTrue(shown(redraw(timeline, 115, news), R.id.timeline_header));
        } finally {
            // Restored in finally so other tests see the default flavor even when an assertion
            // fails.
            DEWhiteLabelFactory.FLAVOR_REDEDALTRO = flavor;
        }
    }

    @Test
    public void anOverdueAuthorizationTakesNoAnswerAndOpensItsAttachment() {
        DETimelineView timeline = openAll();
        View row = row(timeline, 112);
        // The overdue survey shows the overdue status, no answer button and disabled options.
        assertEquals(timeline.getString(R.string.survey_status_overdue), text(row, R.id.survey_status));
        assertFalse(shown(row, R.id.survey_answer_button));
        RadioGroup options = (RadioGroup) row.findViewById(R.id.survey_options_group);
        assertFalse(options.getChildAt(0).isEnabled());
        // validate also returns false for this survey, matching the disabled inputs.
        assertFalse(((DESurveyDocument) post(timeline, 112).getLoadedData()).validate());

        // Draining first makes started() return the attachment viewer, whose file name ends in
        // enquete_702.pdf.
        drain();
        row.findViewById(R.id.survey_attachment).performClick();
        assertTrue(started().getData().getPath().endsWith("enquete_702.pdf"));
    }
}

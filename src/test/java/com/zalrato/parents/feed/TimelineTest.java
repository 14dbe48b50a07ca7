/*
 * Exercises the timeline screen opened by the base class. It covers the first page of followed
 * posts with its read marking, paging at both ends of the list, search, the filter drawer, a menu
 * shortcut, and a failed first load. Assertions read the feed adapter, where DEDate rows sit among
 * the posts, and the server store, which the tests also edit so that new data appears. Loads
 * finish asynchronously, so every step that reloads is followed by waitLoaded before ids are
 * compared.
 */
package com.zalrato.parents.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalrato.common.util.DEDate;
import com.zalrato.common.views.DEEditText;
import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DETimelineAdapter;
import com.zalrato.parents.views.DETimelineView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The timeline screen: opening, paging, search, filters and read marks. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest extends FeedTestBase {

    /**
     * Each row carries its timeline name, author, time and an unread mark. Opening the screen
     * records every shown post as read, so a reopened screen shows 115 without the mark.
     */
    @Test
    public void theCenterTileOpensTheFollowedPostsWithTimelineAuthorTimeAndUnreadMarkAndMarksThemRead() throws Exception {
        DETimelineView timeline = openTimeline();

        // the newest page of the followed timelines; 113 is on a timeline the user does not follow
        assertEquals(Arrays.asList(116, 115, 114, 112, 111, 110, 109, 108, 107, 106), ids(timeline));
        // The feed begins with a date row, while ids starts at post 116, so ids leaves the date
        // rows out.
        assertTrue(feed(timeline).getItem(0) instanceof DEDate);
        View row = row(timeline, 115);
        assertEquals("3rd grade A", text(row, R.id.timeline_name));
        assertEquals("Carla Lima", text(row, R.id.post_author));
        assertFalse(text(row, R.id.post_time).isEmpty());
        assertTrue(shown(row, R.id.new_post_image));
        assertEquals("Tomorrow we visit the library. Remember to bring a library card.", text(row, R.id.post_content_text));
        // only the user's own post offers its options
        assertTrue(shown(row(timeline, 116), R.id.post_options));
        // Post 115 belongs to someone else, so its options stay hidden.
        assertFalse(shown(row, R.id.post_options));

        // the shown posts are now read on the server
        JSONObject reads = app.backend.store().getJSONObject("feedReads").getJSONObject("1");
        // Every shown post id must be a key in the reads object kept under "1" in feedReads.
        for (int idPost : ids(timeline)) {
            assertTrue("read " + idPost, reads.has(String.valueOf(idPost)));
        }
        // Finishing and reopening fetches the posts again, so the unread mark now reflects the
        // reads stored above.
        timeline.finish();
        timeline = openTimeline();
        assertFalse(shown(row(timeline, 115), R.id.new_post_image));
    }

    @Test
    public void reachingTheBottomLoadsOlderPostsAndTheTopNewerOnes() throws Exception {
        DETimelineView timeline = openTimeline();
        // Reaching the end asks for the next older page. Until it arrives, a loading row sits last
        // instead of a post's date row.
        scrollToBottom(timeline);
        // the loading row is last while older posts load
        assertTrue(loading(timeline));
        assertFalse(feed(timeline).getItem(feed(timeline).getCount() - 1) instanceof DEDate);
        waitLoaded(timeline);
        // The older page adds five posts, 105 down to 101.
        assertEquals(Arrays.asList(116, 115, 114, 112, 111, 110, 109, 108, 107, 106, 105, 104, 103, 102, 101), ids(timeline));
        // a date row before the first post of each day
        int dates = 0;
        // 15 posts yield 15 date rows, so each post here falls on a day of its own.
        for (int i = 0; i < feed(timeline).getCount(); i++) {
            dates += feed(timeline).getItem(i) instanceof DEDate ? 1 : 0;
        }
        assertEquals(15, dates);

        // a post made meanwhile comes at the top
        JSONObject newer = new JSONObject(storedPost(115).toString()).put("idPost", 120).put("pageIndex", 40)
                .put("timestamp", "2026-12-11 09:00:00");
        store("feedPosts").put(newer);
        ListView list = list(timeline);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // Reporting the list at its top (first visible item 0) and then idle triggers the
        // newer-posts load. The loading row then takes first place, ahead of the leading date row.
        scroll.onScroll(list, 0, 3, feed(timeline).getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(loading(timeline));
        assertFalse(feed(timeline).getItem(0) instanceof DEDate);
        waitLoaded(timeline);
        // The copy now leads, and the count grows from 15 to 16.
        assertEquals(120, (int) ids(timeline).get(0));
        assertEquals(16, ids(timeline).size());
    }

    @Test
    public void aSearchShowsTheMatchingPostsUntilCancelled() {
        DETimelineView timeline = openTimeline();
        shadowOf(timeline).clickMenuItem(R.id.timeline_search);
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.timeline_search_bar).getVisibility());

        ((DEEditText) timeline.findViewById(R.id.timeline_search_text)).setText("LIBRARY");
        timeline.findViewById(R.id.timeline_search_button).performClick();
        waitLoaded(timeline);
        assertEquals(Arrays.asList(115), ids(timeline));

        // Cancelling reloads the unfiltered first page of 10 posts.
        timeline.findViewById(R.id.timeline_search_cancel).performClick();
        waitLoaded(timeline);
        assertEquals(10, ids(timeline).size());
    }

    @Test
    public void theFilterDrawerListsPostTypesAndTimelinesAndChoosingOneReloadsTheFeed() {
        DETimelineView timeline = openTimeline();
        shadowOf(timeline).clickMenuItem(R.id.timeline_filter);
        ListView filters = (ListView) timeline.findViewById(R.id.timeline_filter_list);
        assertEquals(View.VISIBLE, filters.getVisibility());
        DETimelineAdapter adapter = (DETimelineAdapter) filters.getAdapter();

        // header, 11 post types, header, 3 followed timelines
        assertEquals(16, adapter.getCount());
        assertEquals("Post types", text(adapter.getView(0, null, filters), R.id.timeline_filter_group_name));
        assertEquals("Texts", text(adapter.getView(1, null, filters), R.id.timeline_desc));
        assertEquals("Timelines", text(adapter.getView(12, null, filters), R.id.timeline_filter_group_name));
        View parents = adapter.getView(15, null, filters);
        assertEquals("Parents of 3rd grade A", text(parents, R.id.timeline_desc));

        // Clicking the row's main_layout selects the timeline. The view is fetched again from the
        // adapter to see its selected mark after the reload.
        parents.findViewById(R.id.main_layout).performClick();
        waitLoaded(timeline);
        assertEquals(Arrays.asList(116, 114), ids(timeline));
        assertTrue(shown(adapter.getView(15, null, filters), R.id.selected));

        // texts of that timeline only, then the texts of all
        adapter.getView(1, null, filters).findViewById(R.id.main_layout).performClick();
        waitLoaded(timeline);
        assertEquals(Arrays.asList(116, 114), ids(timeline));
        adapter.getView(15, null, filters).findViewById(R.id.main_layout).performClick();
        waitLoaded(timeline);
        assertEquals(Arrays.asList(116, 115, 114), ids(timeline));
    }

    @Test
    public void aMenuShortcutOpensTheTimelineWithItsPostTypeChosen() {
        // The meal shortcut opens with Meals (position 6) already chosen, so only post 106 shows.
        DETimelineView timeline = openTimeline(R.id.shortcut_meal);
        assertEquals(Arrays.asList(106), ids(timeline));
        shadowOf(timeline).clickMenuItem(R.id.timeline_filter);
        ListView filters = (ListView) timeline.findViewById(R.id.timeline_filter_list);
        View meals = ((DETimelineAdapter) filters.getAdapter()).getView(6, null, filters);
        assertEquals("Meals", text(meals, R.id.timeline_desc));
        assertTrue(shown(meals, R.id.selected));
    }

    @Test
    public void aFailedLoadTakesTheLoadingRowAwayAndSaysWhy() {
        // Making getInitialScreenData throw ER500 leaves the feed with no rows, not even a loading
        // row, and shows the generic error toast.
        app.backend.register("timelineService", "getInitialScreenData", call -> {
            throw new com.zalrato.backend.Backend.BackendError("ER500", "down");
        });
        DETimelineView timeline = openTimeline();
        assertEquals(0, feed(timeline).getCount());
        assertEquals(timeline.getString(R.string.msg_err_unknown), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}

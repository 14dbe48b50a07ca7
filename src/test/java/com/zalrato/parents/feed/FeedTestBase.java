package com.zalrato.parents.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zalrato.backend.Backend;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DEFeedAdapter;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.views.DETimelineView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Brings the sample user from the app's start through the main menu to the timeline. */
abstract class FeedTestBase {

    App app;
    Activity menu;

    @Before
    public void startBackend() throws Exception {
        app = new App();
        // FileProvider keeps the roots of the first app it served in a static cache; each test
        // runs with new app folders, so the cache is emptied as a new process would have it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopBackend() {
        app.stop();
    }

    /** Logs in with the stored register code and waits for the main menu. */
    Activity openMenu() {
        DEUserPreferences.setRegisterCode(App.application(), "ABC1234");
        menu = app.start();
        App.settle();
        while (menu.isFinishing()) {
            menu = App.next(menu);
            App.settle();
        }
        while (shadowOf(App.application()).getNextStartedActivity() != null) {
        }
        return menu;
    }

    /** Taps a view of the main menu that opens the timeline and waits for its first posts. */
    DETimelineView openTimeline(int menuView) {
        openMenu().findViewById(menuView).performClick();
        DETimelineView timeline = (DETimelineView) App.next(menu);
        waitLoaded(timeline);
        return timeline;
    }

    DETimelineView openTimeline() {
        return openTimeline(R.id.menuCenter);
    }

    static void waitLoaded(DETimelineView timeline) {
        App.waitFor(() -> !loading(timeline));
        App.settle();
    }

    /** Scrolls the feed to its end, which loads the older posts, and waits for them. */
    static void scrollToBottom(DETimelineView timeline) {
        ListView list = list(timeline);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        int total = feed(timeline).getCount();
        scroll.onScroll(list, 1, 3, total);
        scroll.onScroll(list, total - 3, 3, total);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static ListView list(DETimelineView timeline) {
        return (ListView) timeline.findViewById(R.id.timeline_feed_list);
    }

    static DEFeedAdapter feed(DETimelineView timeline) {
        return (DEFeedAdapter) list(timeline).getAdapter();
    }

    /** Whether the feed shows its loading row (an item that is neither a post nor a date). */
    static boolean loading(DETimelineView timeline) {
        DEFeedAdapter feed = feed(timeline);
        for (int i = 0; i < feed.getCount(); i++) {
            if (!(feed.getItem(i) instanceof DEPost) && !(feed.getItem(i) instanceof DEDate)) {
                return true;
            }
        }
        return false;
    }

    static List<DEPost> posts(DETimelineView timeline) {
        List<DEPost> posts = new ArrayList<>();
        DEFeedAdapter feed = feed(timeline);
        for (int i = 0; i < feed.getCount(); i++) {
            if (feed.getItem(i) instanceof DEPost) {
                posts.add((DEPost) feed.getItem(i));
            }
        }
        return posts;
    }

    static List<Integer> ids(DETimelineView timeline) {
        List<Integer> ids = new ArrayList<>();
        for (DEPost post : posts(timeline)) {
            ids.add(post.getIdPost());
        }
        return ids;
    }

    static DEPost post(DETimelineView timeline, int idPost) {
        for (DEPost post : posts(timeline)) {
            if (post.getIdPost() == idPost) {
                return post;
            }
        }
        throw new AssertionError("post " + idPost + " not shown");
    }

    /** The row the feed draws for a post. */
    static View row(DETimelineView timeline, DEPost post) {
        DEFeedAdapter feed = feed(timeline);
        for (int i = 0; i < feed.getCount(); i++) {
            if (feed.getItem(i) == post) {
                return feed.getView(i, null, list(timeline));
            }
        }
        throw new AssertionError("post " + post.getIdPost() + " not shown");
    }

    static View row(DETimelineView timeline, int idPost) {
        return row(timeline, post(timeline, idPost));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static boolean shown(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    JSONArray store(String key) {
        return app.backend.store().optJSONArray(key);
    }

    JSONObject storedPost(int idPost) {
        return Backend.find(store("feedPosts"), "idPost", idPost);
    }
}

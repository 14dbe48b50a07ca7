/*
 * Builds a feed list, a filter list, a search bar and a publish bar, all backed by one
 * DETimelineHolder that the adapters and service calls read and update. onCreate starts the screen
 * loader and, when publishing is allowed, the loader for the publish timelines. Scrolling,
 * searching and filter changes all go through loadFeed, which pages from the first or last DEPost
 * in the holder, or reloads when neither anchor is given. Every service result comes back to
 * onServiceFinish, which dispatches on the service class and then redraws the feed. A cancelled
 * service is handled the same way as a finished one.
 */
package com.zalrato.parents.views;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.views.DEEditText;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DEFeedAdapter;
import com.zalrato.parents.adapters.DETimelineAdapter;
import com.zalrato.parents.controlers.DEFeedLoader;
import com.zalrato.parents.controlers.DEFeedReadRecorder;
import com.zalrato.parents.controlers.DEPostRecorder;
import com.zalrato.parents.controlers.DEPostRemover;
import com.zalrato.parents.controlers.DEPublishTimelinesLoader;
import com.zalrato.parents.controlers.DETimelineScreenLoader;
import com.zalrato.parents.models.DENewsAttachment;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.models.DETimeline;
import com.zalrato.parents.models.DETimelineHolder;

import java.util.List;

/**
 * The school feed. Extras: "enable.publish" (boolean) shows the bar to write a text post, and
 * "filter.postTypes" (int[]) opens it with those post types selected in the filter.
 */
public class DETimelineView extends Activity implements DEServiceCaller.ServiceCallback
{
	/**
	 * The survey answer being typed; DEFeedAdapter keeps its row from being rebuilt.
	 */
	public DEEditText currentInputFocus;

	/**
	 * The single shared state: both adapters and every loader, recorder and remover started here
	 * are given this same instance.
	 */
	private final DETimelineHolder timelineHolder = new DETimelineHolder();
	private DEFeedAdapter feedAdapter;
	private DETimelineAdapter timelineAdapter;
	private ListView filterList;
	private View searchBar;
	private DEEditText searchText;
	private DEEditText postText;
	private boolean enablePublish;
	/**
	 * Kept between loads and passed to every DEFeedLoader, including scroll pages, so paging stays
	 * within the current search; empty means no search.
	 */
	private String searchTerm = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try {
			super.onCreate(savedInstanceState);
			// DEFileManager is given a context before any loader starts.
			DEFileManager.setContext(this);
			setContentView(R.layout.view_timeline);

			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			enablePublish = getIntent().getBooleanExtra("enable.publish", false);
			int[] postTypes = getIntent().getIntArrayExtra("filter.postTypes");
			// Without the extra, the holder keeps whatever filter it starts with.
			if (postTypes != null) {
				timelineHolder.setPostTypes(postTypes);
			}

			initFeedList();
			initFilterList();
			initSearchBar();
			initPublishBar();

			new DETimelineScreenLoader(this, timelineHolder).doExecute();
			// The timelines a post can go to are fetched only when publishing is on;
			// choosePublishTimeline reads them from the holder.
			if (enablePublish) {
				new DEPublishTimelinesLoader(this, timelineHolder).doExecute();
			}
			feedAdapter.notifyDataSetChanged();
		} catch (Exception error) {
			new DEBug(this.getClass().getSimpleName(), "onCreate", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	private void initFeedList()
	{
		feedAdapter = new DEFeedAdapter(timelineHolder);
		ListView feedList = (ListView) findViewById(R.id.timeline_feed_list);
		feedList.setAdapter(feedAdapter);
		// The scroll handler calls onReachTop and onReachBottom when either end of the list is
		// reached.
		feedList.setOnScrollListener(new DEProgressiveLoadScrollHandler() {
			@Override
			protected void onReachTop() {
				// Newer posts than the first one shown.
				if (timelineHolder.getLoadStatus() == 0) {
					// A load status of 0 means no load is running, so scroll events during a load
					// start nothing. With an empty feed getFirstPost returns null, both anchors
					// are null, and the feed reloads from the start.
					loadFeed(null, getFirstPost());
				}
			}

			@Override
			protected void onReachBottom() {
				// Older posts than the last one shown.
				DEPost lastPost = getLastPost();
				// With no post shown there is nothing older to page from.
				if (timelineHolder.getLoadStatus() == 0 && lastPost != null) {
					loadFeed(lastPost, null);
				}
			}
		});
	}

	private void initFilterList()
	{
		timelineAdapter = new DETimelineAdapter(timelineHolder);
		filterList = (ListView) findViewById(R.id.timeline_filter_list);
		filterList.setAdapter(timelineAdapter);
	}

	private void initSearchBar()
	{
		searchBar = findViewById(R.id.timeline_search_bar);
		searchText = (DEEditText) findViewById(R.id.timeline_search_text);
		findViewById(R.id.timeline_search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text becomes the term for this and later loads; both anchors null
				// reload the feed from the start.
				searchTerm = searchText.getText().toString().trim();
				loadFeed(null, null);
			}
		});
		findViewById(R.id.timeline_search_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchText.setText("");
				searchBar.setVisibility(View.GONE);
				// Reloads only if a search was active; otherwise the bar is just hidden.
				if (!searchTerm.isEmpty()) {
					searchTerm = "";
					loadFeed(null, null);
				}
			}
		});
	}

	private void initPublishBar()
	{
		findViewById(R.id.timeline_publish_bar).setVisibility(enablePublish ? View.VISIBLE : View.GONE);
		postText = (DEEditText) findViewById(R.id.timeline_post_text);
		findViewById(R.id.timeline_post_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePublishTimeline();
			}
		});
	}

	/**
	 * With one timeline to publish to the post goes there; with more the user picks one.
	 */
	private void choosePublishTimeline()
	{
		final String text = postText.getText().toString().trim();
		final List<DETimeline> timelines = timelineHolder.getPublishTimelines();
		// Blank text is ignored without any message.
		if (text.isEmpty()) {
			return;
		}
		if (timelines.isEmpty()) {
			Toast.makeText(this, R.string.timeline_no_publish, Toast.LENGTH_LONG).show();
		} else if (timelines.size() == 1) {
			publishPost(timelines.get(0), text);
		} else {
			// Names are built in the same order as the timelines, so the index of the tapped item
			// picks the matching timeline.
			String[] names = new String[timelines.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = timelines.get(i).getDescription();
			}
			new AlertDialog.Builder(this)
					.setTitle(R.string.timeline_publish_to)
					.setItems(names, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							publishPost(timelines.get(which), text);
						}
					})
					.show();
		}
	}

	private void publishPost(DETimeline timeline, String text)
	{
		// The post is added to the holder before it is recorded, so it appears at once; if
		// recording fails, onServiceFinish marks it with ERROR.
		DEPost post = new DEPost(timelineHolder, timelineHolder.getSelfAuthor(), timeline, text);
		timelineHolder.addNewPost(post);
		postText.setText("");
		new DEPostRecorder(this, post).doExecute();
		feedAdapter.notifyDataSetChanged();
	}

	private void loadFeed(DEPost beforePost, DEPost afterPost)
	{
		// A non-null beforePost asks for older posts, a non-null afterPost for newer ones, and
		// both null reload from the start; the last argument is always null here.
		new DEFeedLoader(this, timelineHolder, beforePost, afterPost, searchTerm, null).doExecute();
		feedAdapter.notifyDataSetChanged();
	}

	private DEPost getFirstPost()
	{
		// The holder's list can hold objects that are not posts, so the scan skips to the first
		// DEPost from the front.
		for (Object item : timelineHolder.getPosts()) {
			if (item instanceof DEPost) {
				return (DEPost) item;
			}
		}
		return null;
	}

	private DEPost getLastPost()
	{
		List<Object> posts = timelineHolder.getPosts();
		// The same scan run from the end, giving the oldest post shown.
		for (int i = posts.size() - 1; i >= 0; i--) {
			if (posts.get(i) instanceof DEPost) {
				return (DEPost) posts.get(i);
			}
		}
		return null;
	}

	/**
	 * Called by DETimelineAdapter when a post type or a timeline is chosen or cleared.
	 */
	public void onFilterChange()
	{
		// Any filter change redraws the filter list and reloads the feed from the start.
		timelineAdapter.notifyDataSetChanged();
		loadFeed(null, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_timeline, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try {
			switch (item.getItemId()) {
				case android.R.id.home:
					finish();
					break;
				case R.id.timeline_search:
					// Each tap toggles the bar between GONE and VISIBLE; the filter list below
					// toggles the same way.
					searchBar.setVisibility(searchBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
					break;
				case R.id.timeline_filter:
					filterList.setVisibility(filterList.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
					break;
			}
		} catch (Exception error) {
			new DEBug(this.getClass().getSimpleName(), "onOptionsItemSelected", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
		// All items are reported as handled.
		return true;
	}

	@Override
	public void onServiceStart(DEServiceCaller service)
	{
	}

	@Override
	public void onServiceCancel(DEServiceCaller service)
	{
		// A cancelled service may have no response; that counts as a failure below, so for example
		// a cancelled load still resets the load status.
		onServiceFinish(service);
	}

	@Override
	public void onServiceFinish(DEServiceCaller service)
	{
		try {
			DEServiceResponse response = service.getServiceResponse();
			// A missing response is treated as a failure.
			boolean isOk = response != null && response.isResponseOk();
			if (service instanceof DETimelineScreenLoader || service instanceof DEFeedLoader) {
				if (isOk) {
					// The posts now shown are marked as read.
					new DEFeedReadRecorder(this, timelineHolder).doExecute();
				} else {
					// The loaders clear the loading row only on success.
					timelineHolder.setLoadStatus(0);
					showError(response);
				}
				// The filter list is redrawn after every feed load, successful or not.
				timelineAdapter.notifyDataSetChanged();
			} else if (service instanceof DEPostRecorder) {
				// A failed post shows the retry button.
				if (!isOk) {
					((DEPostRecorder) service).getPost().setServiceStatus(DEServiceStatus.ERROR);
				}
			} else if (service instanceof DEPostRemover) {
				if (!isOk) {
					((DEPostRemover) service).getPost().setServiceStatus(DEServiceStatus.ERROR);
				}
			} else if (service instanceof DEServiceCallerURLImageGet) {
				DEServiceCallerURLImageGet imageCaller = (DEServiceCallerURLImageGet) service;
				if (isOk) {
					// A downloaded image is saved before any viewer opens it.
					imageCaller.getImage().saveImage();
					// A news image was asked for by a tap: it opens once loaded.
					if (imageCaller.getTag() instanceof DENewsAttachment) {
						DENewsAttachment attachment = (DENewsAttachment) imageCaller.getTag();
						// The viewer opens only when the attachment still refers to the very image
						// object this download filled.
						if (attachment.getImage() == imageCaller.getImage()) {
							attachment.showInViewer(this);
						}
					}
				}
			} else if (!isOk) {
				// Any other service shows its error only when it fails.
				showError(response);
			}
			// The feed is redrawn after every service, whether it succeeded or failed.
			feedAdapter.notifyDataSetChanged();
		} catch (Exception error) {
			new DEBug(this.getClass().getSimpleName(), "onServiceFinish", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	private void showError(DEServiceResponse response)
	{
		// When the response carries no error object, no toast is shown.
		if (response != null && response.getServiceError() != null) {
			Toast.makeText(this, response.getServiceError().getMappedErrorMessage(this), Toast.LENGTH_LONG).show();
		}
	}
}

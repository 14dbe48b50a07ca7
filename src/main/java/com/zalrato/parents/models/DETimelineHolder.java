package com.zalrato.parents.models;

import com.zalrato.common.util.DEDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

/**
 * The state of the timeline screen shared by its adapters and loaders: the feed rows (posts with
 * a DEDate before the first post of each day), the timelines, the post type filters and the
 * authors.
 */
public class DETimelineHolder {

	/**
	 * 0 idle, 1 loading the first or newer posts, 2 loading older posts.
	 */
	private int loadStatus = 0;
	private final List<Object> posts = new ArrayList<Object>();
	private final List<DETimeline> followedTimelines = new ArrayList<DETimeline>();
	private final List<DETimeline> publishTimelines = new ArrayList<DETimeline>();
	private final List<DEPostTypeFilter> postFilters = new ArrayList<DEPostTypeFilter>();
	private final List<DEPostAuthor> authors = new ArrayList<DEPostAuthor>();
	private final DEPostAuthor selfAuthor = new DEPostAuthor();

	/**
	 * Post types the screen was opened with (a filtered timeline): sent until the filters load,
	 * then selected among them.
	 */
	private int[] postTypes = new int[0];

	public int getLoadStatus() {
		return loadStatus;
	}

	public void setLoadStatus(int loadStatus) {
		this.loadStatus = loadStatus;
	}

	public List<Object> getPosts() {
		return posts;
	}

	public List<DETimeline> getFollowedTimelines() {
		return followedTimelines;
	}

	public List<DETimeline> getPublishTimelines() {
		return publishTimelines;
	}

	public List<DEPostTypeFilter> getPostFilters() {
		return postFilters;
	}

	public DEPostAuthor getSelfAuthor() {
		return selfAuthor;
	}

	public void setPostTypes(int[] postTypes) {
		this.postTypes = postTypes;
	}

	public DETimeline getFollowedTimelineById(int idTimeline)
	{
		for(DETimeline timeline : followedTimelines)
		{
			if(timeline.getIdTimeline()==idTimeline)
				return timeline;
		}
		return null;
	}

	public ArrayList<DETimeline> getSelectedTimelines()
	{
		ArrayList<DETimeline> selected = new ArrayList<DETimeline>();
		for(DETimeline timeline : followedTimelines)
		{
			if(timeline.isSelected())
				selected.add(timeline);
		}
		return selected;
	}

	/**
	 * The selected post type filters (before they load, the post types the screen was opened
	 * with); null when none.
	 */
	public JSONArray getFeedPostTypeFilter()
	{
		JSONArray filter = new JSONArray();
		for(DEPostTypeFilter postFilter : postFilters)
		{
			if(postFilter.isSelected())
				filter.put(postFilter.getIdPostType());
		}
		if(postFilters.isEmpty())
		{
			for(int postType : postTypes)
				filter.put(postType);
		}
		return filter.length()==0 ? null : filter;
	}

	public DEPostAuthor getAuthor(int idAuthor)
	{
		for(DEPostAuthor author : authors)
		{
			if(author.getIdAuthor()==idAuthor)
				return author;
		}
		return null;
	}

	public void addAuthor(DEPostAuthor author)
	{
		authors.add(author);
	}

	/**
	 * Mode 0 replaces the feed, 1 appends older posts and 2 puts newer posts first.
	 */
	public void loadFeed(JSONArray data, int mode) throws Exception
	{
		ArrayList<DEPost> loaded = new ArrayList<DEPost>();
		for(int n=0;n<data.length();n++)
		{
			DEPost post = new DEPost(this);
			post.load(data.getJSONObject(n));
			loaded.add(post);
		}

		ArrayList<DEPost> feed = new ArrayList<DEPost>();
		if(mode==2)
			feed.addAll(loaded);
		if(mode!=0)
			feed.addAll(getPostList());
		if(mode!=2)
			feed.addAll(loaded);
		setPostList(feed);
	}

	/**
	 * Puts a post made on this device at the top of the feed.
	 */
	public void addNewPost(DEPost post)
	{
		ArrayList<DEPost> feed = getPostList();
		feed.add(0, post);
		setPostList(feed);
	}

	private ArrayList<DEPost> getPostList()
	{
		ArrayList<DEPost> list = new ArrayList<DEPost>();
		for(Object item : posts)
		{
			if(item instanceof DEPost)
				list.add((DEPost)item);
		}
		return list;
	}

	private void setPostList(List<DEPost> list)
	{
		posts.clear();
		String day = "";
		for(DEPost post : list)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(post.getTimestamp());
			DEDate date = new DEDate(calendar);
			if(!date.toString().equals(day))
			{
				posts.add(date);
				day = date.toString();
			}
			posts.add(post);
		}
	}

	public void loadFollowedTimelines(JSONArray data) throws Exception
	{
		loadTimelines(followedTimelines, data);
	}

	public void loadPublishTimelines(JSONArray data) throws Exception
	{
		loadTimelines(publishTimelines, data);
	}

	private void loadTimelines(List<DETimeline> list, JSONArray data) throws Exception
	{
		list.clear();
		for(int n=0;n<data.length();n++)
		{
			DETimeline timeline = new DETimeline();
			timeline.load(data.getJSONObject(n));
			list.add(timeline);
		}
	}

	public void loadPostFilters(JSONArray data) throws Exception
	{
		postFilters.clear();
		for(int n=0;n<data.length();n++)
		{
			DEPostTypeFilter postFilter = new DEPostTypeFilter();
			postFilter.load(data.getJSONObject(n));
			for(int postType : postTypes)
			{
				if(postType==postFilter.getIdPostType())
					postFilter.setSelected(true);
			}
			postFilters.add(postFilter);
		}
	}
}

/*
 * Models one timeline post. The data comes either from a server JSON object through load or as a
 * locally built text post from the second constructor. load resolves the author through the shared
 * DETimelineHolder cache, so posts by the same author share one DEPostAuthor, and then parses
 * extra data for survey and news posts. save writes most loaded keys, plus the author's, into a
 * new object. The display helpers derive relative-time text and the first field's text, and
 * putInImageView fetches an album cover once, tracking its progress through the cover's own
 * service status.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.R;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DEPost {

	/**
	 * Post type codes compared with the postType read in load. Only SURVEY and NEWS trigger extra
	 * parsing in load, and SURVEY and MEDICINE_RECORD switch off editing in canEdit.
	 */
	public static final int POST_TYPE_TEXT = 1;
	public static final int POST_TYPE_DIARY = 2;
	public static final int POST_TYPE_FINANCE = 3;
	public static final int POST_TYPE_ALBUM = 4;
	public static final int POST_TYPE_INTERNAL_FINANCE = 5;
	public static final int POST_TYPE_SURVEY = 6;
	public static final int POST_TYPE_MEAL=7;
	public static final int POST_TYPE_MEDICINE_RECORD = 8;
	public static final int POST_TYPE_ACCESS = 9;
	public static final int POST_TYPE_CLASSROOM = 10;
	public static final int POST_TYPE_NEWS = 11;
	public static final int POST_TYPE_CLASS_DIARY_EVENT = 12;
	public static final int POST_TYPE_PDF = 13;
	public static final int POST_TYPE_TEST_RESULTS = 14;
	public static final int POST_TYPE_TEST_CONTENTS = 15;


	private int idPost;
	/**
	 * These three start as empty strings, so their getters return "" on a post built by a
	 * constructor and never loaded.
	 */
	private String timelineIdMediaContent = "";
	private String timelineOwnerGender="";
	private String timelineThumbnailURL="";

	private int numberOfRates;
	private int numberOfShares;
	private int numberOfComments;
	private int idTimeline;
	private String timelineName;
	private String timelineOwner;
	private java.sql.Timestamp timestamp;
	
	/**
	 * The original* fields are only filled by load and written back by save; no other method here
	 * reads them.
	 */
	private int idOriginalPost;
	private int idOriginalTimeline;
	private int idOriginalAuthor;
	private String originalAuthorName;
	private String originalAuthorRole;
	private String originalTimelineName;
	private String originalTimelineOwner;
	private java.sql.Timestamp originalTimestamp;
	private int postType;
	private JSONObject contentJSON;
	private String pageIndex;
	/**
	 * Separate from albumCover's status. Only isBusy reads it, and it stays null until
	 * setServiceStatus is called, so isBusy is false until then.
	 */
	DEServiceStatus serviceStatus;
	/**
	 * Final and kept for the post's lifetime, so putInImageView starts a lookup or download only
	 * while this cover's status is still UNKNOWN.
	 */
	private final DEImage albumCover = new DEImage();
	/**
	 * Set only by load, and only for survey posts, where it holds a DESurveyDocument. It stays
	 * null for other types, so callers must cast according to getPostType.
	 */
	Object loadedData= null;
	private boolean canEdit;
	/**
	 * Filled only for news posts. getAttachments returns this same list instance, so a later
	 * reload shows through to earlier callers.
	 */
	private final ArrayList<DENewsAttachment> attachments = new ArrayList<DENewsAttachment>();

	DEPostAuthor author;

	DEPostOperation operation = DEPostOperation.OPERATION_NONE;
	boolean isRead;
	int idFeed;
	private Timestamp readTimestamp;
	/**
	 * Shared author cache used by load; it must be non-null before load is called.
	 */
	DETimelineHolder holder;
	
	public Object getLoadedData() {
		return loadedData;
	}
	
	public ArrayList<DENewsAttachment> getAttachments()
	{
		return this.attachments;
	}

	/**
	 * Used for posts that will be filled by load; the holder passed in is the author cache that
	 * load needs.
	 */
	public DEPost(DETimelineHolder holder) {
		this.holder = holder;
	}
	
	/**
	 * Both timestamps are set to now, so getFormatedTime first returns the "a little ago" text.
	 * idPost stays 0 until setIdPost is called.
	 */
	public DEPost(DETimelineHolder holder, DEPostAuthor author, DETimeline timeline,String text)
	{
		this.holder = holder;
		this.author = author;
		this.idTimeline = timeline.getIdTimeline();
		this.timelineName = timeline.getDescription();
		this.timelineOwner = timeline.getOwnerType();
		this.timestamp = new Timestamp(System.currentTimeMillis());
		this.readTimestamp = new Timestamp(System.currentTimeMillis());
		this.postType = DEPost.POST_TYPE_TEXT;
		this.contentJSON = getContentJSONForText(text);
	}
	
	/**
	 * Builds one largeText field whose fieldContent is the text, the same fields[0] shape that
	 * getContentText reads back. On a JSONException the partly filled object is still returned.
	 */
	private JSONObject getContentJSONForText(String text)
	{
		JSONObject response = new JSONObject();
		JSONArray fields = new JSONArray();
		JSONObject field = new JSONObject();
		
		try {
			field.put("fieldIcon", "");
			field.put("fieldName", "");
			field.put("fieldType", "largeText");
			field.put("fieldContent", text);
			fields.put(field);
			response.put("fields", fields);
			response.put("postTitle", "");
			response.put("postSearch", text);
			response.put("postContentDate", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	public DEPostAuthor getAuthor()
	{
		return this.author;
	}


	public String getTimelineOwnerGender() {
		return timelineOwnerGender;
	}

	public String getTimelineThumbnailURL() {
		return timelineThumbnailURL;
	}

	public String getTimelineIdMediaContent() {
		return timelineIdMediaContent;
	}

	public void setAuthor(DEPostAuthor author)
	{
		this.author = author;
	}
	
	/**
	 * Scalar fields are read first, then the author, then the type-specific content, which needs
	 * contentJSON and idPost already set. A survey post whose contentJSON lacks "content" makes
	 * this throw.
	 */
	public final void load(JSONObject data) throws Exception
	{
		JSONSafe jsafe = new JSONSafe(data);
		this.idPost = jsafe.getInt("idPost");
		this.numberOfRates = jsafe.getInt("numberOfRates");
		this.numberOfShares = jsafe.getInt("numberOfShares");
		this.numberOfComments = jsafe.getInt("numberOfComments");
		this.idTimeline = jsafe.getInt("idTimeline");
		this.timelineName = jsafe.getString("timelineName");
		this.timelineOwner = jsafe.getString("timelineOwner");
		this.timestamp = jsafe.getTimestamp("timestamp");
		this.idOriginalPost = jsafe.getInt("idOriginalPost");
		this.idOriginalAuthor = jsafe.getInt("idOriginalAuthor");
		this.originalAuthorName = jsafe.getString("originalAuthorName");
		this.originalAuthorRole = jsafe.getString("originalAuthorRole");
		this.idOriginalTimeline = jsafe.getInt("idOriginalTimeline");
		this.originalTimelineName = jsafe.getString("originalTimelineName");
		this.originalTimelineOwner = jsafe.getString("originalTimelineOwner");
		this.originalTimestamp = jsafe.getTimestamp("originalTimestamp");

		this.timelineOwnerGender = jsafe.getString("timelineOwnerGender");
		this.timelineThumbnailURL = jsafe.getString("timelineThumbnailURL");
		this.timelineIdMediaContent = jsafe.getString("timelineIdMediaContent");
		// An empty media id or the literal string "null" becomes "0", so callers always get a
		// numeric-looking id.
		if(this.timelineIdMediaContent.isEmpty() || this.timelineIdMediaContent.equals("null"))
			this.timelineIdMediaContent= "0";

		this.postType= jsafe.getInt("postType");
		this.contentJSON= jsafe.getJSONObject("contentJSON");
		this.pageIndex= jsafe.getString("pageIndex");
		this.canEdit= jsafe.getBoolean("canEdit");
		// The server sends isRead as an int, and only 1 counts as read.
		this.isRead= jsafe.getInt("isRead")==1;
		this.idFeed= jsafe.getInt("idFeed");
		this.readTimestamp= jsafe.getTimestamp("readTimestamp");
		
		int authorID = jsafe.getInt("idAuthor");
		// An author already in the holder is reused. Otherwise a new one is built from the same
		// data object and registered, so the next post by that author finds it.
		author = holder.getAuthor(authorID);
		if(author==null)
		{
			author=new DEPostAuthor();
			author.loadFromPost(data);
			holder.addAuthor(author);
		}
		
		// Other post types leave loadedData and attachments unchanged.
		switch(this.postType)
		{
			case DEPost.POST_TYPE_SURVEY:
			{
				DESurveyDocument survey = new DESurveyDocument();
				survey.setIdPost(idPost);
				survey.load(contentJSON.getJSONObject("content"));
				loadedData = survey;
			}break;

			case DEPost.POST_TYPE_NEWS:
			{
				loadAttachments();
			}
			break;
		}
			
	}
	
	/**
	 * Reads fields[0].attachments and gives each attachment the post id and its 1-based position;
	 * for example, the third entry gets 3. It throws if fields is empty or has no attachments
	 * array.
	 */
	private void loadAttachments() throws Exception
	{
		JSONArray jsonAttachments = contentJSON.getJSONArray("fields");
		jsonAttachments = ((JSONObject)jsonAttachments.get(0)).getJSONArray("attachments");
		
		
		int size = jsonAttachments.length();
		// Clearing first makes a reload replace the list rather than append to it.
		this.attachments.clear();
		for(int n=0;n<size;n++)
		{
			JSONObject jsonAttachment = jsonAttachments.getJSONObject(n);
			DENewsAttachment attachement= new DENewsAttachment();
			attachement.load(jsonAttachment,idPost,n+1);
			this.attachments.add(attachement);
		}
			
	}
	
	/**
	 * Needs author to be non-null, because the author's keys are merged into the same object. The
	 * two timestamps are written with toString(), while readTimestamp is put as the Timestamp
	 * object itself.
	 */
	public final JSONObject save() throws Exception
	{
		JSONObject data = new JSONObject();
		data.put("idPost", this.idPost);
		data.put("numberOfRates", this.numberOfRates);
		data.put("numberOfShares", this.numberOfShares);
		data.put("numberOfComments", this.numberOfComments);
		data.put("idTimeline", this.idTimeline);
		data.put("timelineName", this.timelineName);
		data.put("timelineOwner", this.timelineOwner);
		data.put("timestamp", this.timestamp.toString());
		data.put("idOriginalPost", this.idOriginalPost);
		data.put("idOriginalAuthor", this.idOriginalAuthor);
		data.put("originalAuthorName", this.originalAuthorName);
		data.put("originalAuthorRole", this.originalAuthorRole);
		data.put("idOriginalTimeline", this.idOriginalTimeline);
		data.put("originalTimelineName", this.originalTimelineName);
		data.put("originalTimelineOwner", this.originalTimelineOwner);
		data.put("originalTimestamp", this.originalTimestamp.toString());
		data.put("postType", this.postType);
		data.put("contentJSON", this.contentJSON);
		data.put("pageIndex", this.pageIndex);
		data.put("canEdit", this.canEdit);
		data.put("isRead", this.isRead?1:0);
		data.put("idFeed", this.idFeed);
		data.put("readTimestamp", this.readTimestamp);

		this.author.saveToPost(data);
			
		return data;
	}

	public String getPageIndex()
	{
		return pageIndex;
	}
	
	/**
	 * delta is whole seconds since the post. Up to 120 s gives "a little ago", up to 3600 s gives
	 * minutes, up to 86400 s gives hours, and anything older gives a short locale date and time. A
	 * timestamp in the future gives a negative delta and lands in the first bucket.
	 */
	public String getFormatedTime(Context ctx)
	{
		long time = System.currentTimeMillis();
		long delta = (time - this.timestamp.getTime()) / 1000;
		
		//a little ago
		if(delta<=120)
			return ctx.getResources().getString(R.string.feed_a_little_ago);
		
		//minutos atras
		if(delta>120 && delta <=3600)
		{
			// Integer division truncates; for example, 150 s gives 2 minutes and 3599 s gives 59.
			long minutes = delta/60;
			
			if(minutes==1)
				return ctx.getResources().getString(R.string.feed_a_minute_ago);
			else
				return ctx.getResources().getString(R.string.feed_a_minutes_ago).replace("{0}", ""+minutes);
		}
		
		//horas atras
		if(delta>3600 && delta <= 86400)
		{
			// Truncates to whole hours; for example, 7199 s gives 1 and so the singular text.
			long hours = delta/60/60;
			if(hours==1)
				return ctx.getResources().getString(R.string.feed_hour_ago);
			else
				return ctx.getResources().getString(R.string.feed_hours_ago).replace("{0}", ""+hours);
		}
		
		//data
		
		DateFormat df =  DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		String formattedDate = df.format(this.timestamp);
		
		return formattedDate;
	}
	
	/**
	 * Returns fields[0].fieldContent as a string, or "" when the JSON lacks that path.
	 */
	public String getContentText()
	{
		String response="";
		
		try {
			JSONArray fields = contentJSON.getJSONArray("fields");
			JSONObject obj = (JSONObject) fields.get(0);
			response = obj.get("fieldContent").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	public DEImage getAlbumCover()
	{
		return albumCover;
	}
	
	/**
	 * The view's context must be an Activity, since it is cast to one. On the first call, with
	 * status UNKNOWN and a non-empty URL, the last path segment becomes the cache prefix
	 * ("a/b/cover.jpg" gives "cover.jpg") and stored storage is tried first. Without a bitmap, a
	 * download starts and the status is set to EXCECUTING, so repeat calls don't start another.
	 * The view gets the bitmap only once the status is COMPLETED; otherwise it is left unchanged.
	 */
	public void putInImageView(ImageView view,String imageURL)
	{
		//Primeiro checo na pasta se tem a imagem
		//Se nao tem, baixamo
		Activity ctx = (Activity) view.getContext();
		
		if(albumCover.getServiceStatus()==DEServiceStatus.UNKNOWN && !imageURL.isEmpty())
		{
			//depois vemos se já tem salva
			
			String tokens[] = imageURL.split("/");
			String name = tokens[tokens.length-1];
			
			albumCover.setPrefix(name);
			albumCover.setIdMedia(1);
			albumCover.loadHighResFromSD();
			
			boolean shouldDownload =!albumCover.hasBitmap();
			
			if(shouldDownload)
			{
				DEServiceCallerURLImageGet service = new DEServiceCallerURLImageGet(ctx, albumCover,imageURL);
				albumCover.setServiceStatus(DEServiceStatus.EXCECUTING);
				service.setTag(this);
				service.doExecute();
			}
		}
		
		if(albumCover.getServiceStatus()==DEServiceStatus.COMPLETED)
		{
			view.setImageBitmap(albumCover.getBitmapImage());
		}
	}
	
	public String getTimelineName()
	{
		return timelineName;
	}
	public String getTimelineOwner()
	{
		return timelineOwner;
	}
	
	public int getPostType()
	{
		return this.postType;
	}
	
	public JSONObject getContentJSON()
	{
		return this.contentJSON;
	}
	
	/**
	 * The server's canEdit flag is necessary but not enough, because survey and medicine record
	 * posts are never editable.
	 */
	public boolean canEdit()
	{
		if(this.canEdit)
		{
			switch(this.postType)
			{
				case POST_TYPE_SURVEY: 
				case POST_TYPE_MEDICINE_RECORD:
				{
					return false; 
				}
				default:{return true;}
					
			}
		}
		return false;
	}
	
	public void setCanEdit(boolean edit)
	{
		this.canEdit = edit;
	}
	
	/**
	 * True only while serviceStatus is EXCECUTING.
	 */
	public boolean isBusy()
	{
		return this.serviceStatus==DEServiceStatus.EXCECUTING;
	}

	public int getIdPost() {
		return idPost;
	}

	public int getIdTimeline() {
		return idTimeline;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setIdPost(int idPost) {
		this.idPost = idPost;
	}

	public DEServiceStatus getServiceStatus() {
		return this.serviceStatus;
	}

	public void setServiceStatus(DEServiceStatus serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

	public DEPostOperation getOperation() {
		return operation;
	}

	public void setOperation(DEPostOperation operation) {
		this.operation = operation;
	}

	public boolean isRead() {
		return isRead;
	}

	public int getIdFeed() {
		return idFeed;
	}

	public Timestamp getReadTimestamp() {
		return readTimestamp;
	}
	
	
}

/*
 * Binds a timeline's posts to ListView rows. Each row is a loading placeholder, a date separator
 * or a post card whose content depends on the post type. getCount, getItem and getItemViewType map
 * list positions onto the holder's post list, adding one placeholder row at the top or bottom
 * while a load is running. getView recycles or inflates one of three row layouts, and
 * preparePostView fills a post card in two passes: it inflates the type's layout into a cleared
 * content frame, then runs the matching prepare...Contents method to fill it. Click handlers open
 * PDFs, albums and links, copy values, send survey answers or start post removal, and several call
 * notifyDataSetChanged so rows are rebuilt from the updated models. The host context must be a
 * DETimelineView, whose currentInputFocus field getView reads so that the row holding a focused
 * survey answer is not rebound.
 */
package com.zalrato.parents.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.adapters.DEActionsAdapter;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerFileGet;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.views.DEButton;
import com.zalrato.common.views.DEEditText;
import com.zalrato.common.views.DETextView;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEPostRecorder;
import com.zalrato.parents.controlers.DEPostRemover;
import com.zalrato.parents.controlers.DESurveyAnswerRecorder;
import com.zalrato.parents.models.DEClassroomActivity;
import com.zalrato.parents.models.DEClassroomCourse;
import com.zalrato.parents.models.DEClassroomPost;
import com.zalrato.parents.models.DENewsAttachment;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.models.DEPostAuthor;
import com.zalrato.parents.models.DESurveyAnswer;
import com.zalrato.parents.models.DESurveyDocument;
import com.zalrato.parents.models.DESurveyOption;
import com.zalrato.parents.models.DESurveyQuestion;
import com.zalrato.parents.models.DETimeline;
import com.zalrato.parents.models.DETimelineHolder;
import com.zalrato.parents.views.DEAlbumListView;
import com.zalrato.parents.views.DETimelineView;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no row state of its own beyond the holder. Everything shown is read from the holder or the
 * post models at bind time, and view tags carry the model that each listener acts on.
 */
public class DEFeedAdapter extends BaseAdapter{

	/**
	 * Source of the post list and of the load status that decides where the placeholder row goes.
	 * It also holds the followed-timelines list that prepareTimelineImage may add to, and it is
	 * handed to DEPostRemover.
	 */
	DETimelineHolder timelineHolder;
	
	public DEFeedAdapter(DETimelineHolder timelineHolder){
		this.timelineHolder = timelineHolder;
	}

	@Override
	public int getCount() {
		// Any non-zero load status adds one placeholder row to the post count, so 5 posts while
		// loading give 6 rows, while status 0 gives exactly 5.
		return timelineHolder.getLoadStatus() != 0 ?
				timelineHolder.getPosts().size() + 1 : timelineHolder.getPosts().size();
	}

	/**
	 * Returns 0 for the loading placeholder, 1 for a DEPost and 2 for any other item, matching the
	 * three layouts counted by getViewTypeCount. The placeholder is the first row for status 1 and
	 * the row after the last post for status 2.
	 */
	@Override
	public int getItemViewType(int position) {
		int viewType = 0;
		switch(timelineHolder.getLoadStatus()){
		case 1: //loading newer posts
			if(position == 0){
				viewType = 0;
			}else{
				Object o = getItem(position);
				if(o instanceof DEPost){
					viewType = 1;
				}else{
					viewType = 2;
				}
			}
			break;
		case 2: //loading older posts
			if(position == timelineHolder.getPosts().size()){
				viewType = 0;
			}else{
				Object o = getItem(position);
				if(o instanceof DEPost){
					viewType = 1;
				}else{
					viewType = 2;
				}
			}
			break;
		default:
			Object o = getItem(position);
			if(o != null && o instanceof DEPost){
				viewType = 1;
			}else{
				viewType = 2;
			}
			break;
		}
		return viewType;
	}

	/**
	 * Turns a list position into a post-list index and returns a fresh plain Object for the
	 * placeholder row. With status 1 every post shifts down by one: for 5 posts, position 0 is the
	 * placeholder and position 3 returns post index 2. With status 2, position 5 is the
	 * placeholder and positions 0 to 4 map directly.
	 */
	@Override
	public Object getItem(int position) {
		Object o = null;
		switch(timelineHolder.getLoadStatus()){
		case 1: //loading newer posts
			if(position == 0){
				o = new Object();
			}else{
				o = timelineHolder.getPosts().get(position - 1);
			}
			break;
		case 2: //loading older posts
			if(position == timelineHolder.getPosts().size()){
				o = new Object();
			}else{
				o = timelineHolder.getPosts().get(position);
			}
			break;
		default:
			// Status 0 and any value other than 1 or 2 land here. A position at or past the end
			// yields a placeholder Object instead of throwing, and that includes the extra row
			// getCount adds for any other non-zero status.
			if(timelineHolder.getPosts().size() > position){
				o = timelineHolder.getPosts().get(position);
			}else{
				o = new Object();
			}
			break;
		}
		return o;
	}

	/**
	 * The position doubles as the id, so an id follows the row position, not the post it shows.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must cover the three values getItemViewType returns (0 to 2), because ListView indexes its
	 * recycled views by type.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Before binding, checks whether the recycled view holds the survey text field that has focus.
	 * If so, the view is returned untouched so the field is not replaced while the user types.
	 * Otherwise the item's class picks the layout and the matching prepare method fills it.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(convertView != null){
			// Both casts need the row's context to be a DETimelineView; any other host makes them
			// throw ClassCastException.
			if( ((DETimelineView)convertView.getContext()).currentInputFocus != null && 
					isViewChild(convertView, ((DETimelineView)convertView.getContext()).currentInputFocus)){
				return convertView;
			}
		}

		final Object o = getItem(position);
		int viewType = 0;
		View view = convertView;
		// The type is worked out from the item itself: a DEPost gives 1, a DEDate gives 2, and
		// anything else, such as the placeholder Object, stays 0.
		if(o != null){
			if(o instanceof DEPost){
				viewType = 1;
			}else if(o instanceof DEDate){
				viewType = 2;
			}
		}

		// A layout is inflated only when there is no view to recycle or the types disagree.
		// Otherwise the recycled view is refilled in place, which is why the prepare methods below
		// clear child lists and reset visibilities before filling.
		if(view == null || viewType != getItemViewType(position)){
			switch(viewType){
			case 0: //loading new posts or loading old posts
				view = inflater.inflate(R.layout.row_loading_posts, parent, false);
				break;
			case 1: //post
				view = inflater.inflate(R.layout.row_post, parent, false);
				break;
			case 2: //date
				view = inflater.inflate(R.layout.row_post_date, parent, false);
				break;
			}
		}
		
		// Loading rows (type 0) need no binding and are shown as inflated.
		switch(viewType){
		case 1: //post
			preparePostView(view, (DEPost)o, inflater);
			break;
		case 2: //date
			prepareDateView(view, (DEDate)o);
			break;
		}
		return view;
	}

	/**
	 * The cast throws ClassCastException inside the try when the view is not a ViewGroup, so
	 * callers get null instead.
	 */
	public ViewGroup getViewGroup(View view){
		try{
			// fails when the view is not a ViewGroup
			((ViewGroup)view).getChildCount();
			return (ViewGroup)view;
		}catch(Exception ex){
			return null;
		}
	}

	/**
	 * Searches viewParent's descendants depth first for the exact viewChild instance, comparing by
	 * identity. A parent that is not a group returns false. getView uses this to find out whether
	 * a recycled row contains the focused input.
	 */
	public boolean isViewChild(View viewParent, View viewChild){
		ViewGroup viewGroup = getViewGroup(viewParent);
		if(viewGroup != null){
			for(int i = 0; i < viewGroup.getChildCount(); i++){
				if(viewChild == viewGroup.getChildAt(i)){
					return true;
				}else{
					ViewGroup childViewGroup = getViewGroup(viewGroup.getChildAt(i));
					if(childViewGroup != null){
						if(isViewChild(childViewGroup, viewChild)){
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Reads the optional JSONVersion from the post content, defaulting to 1 when it is absent.
	 * Version 1 gets the album layout. Any other version replaces the post_placeholder children
	 * with the unsupported-format row.
	 */
	private void prepareAlbumPostContents(DEPost post, View view, LayoutInflater inflater){
		try {
			JSONObject content = post.getContentJSON();
			int JSONVersion = 1;
			if(content.has("JSONVersion")){
				JSONVersion = content.getInt("JSONVersion");
			}
			switch(JSONVersion){
			case 1:
				prepareAlbumPostContentsV1(post, view, inflater);
				break;
			default:
				ViewGroup postPlaceholder = (ViewGroup)view.findViewById(R.id.post_placeholder);
				prepareContentsUnsuported(postPlaceholder, inflater);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the group before adding the single unsupported row, so repeated binds don't stack
	 * copies.
	 */
	private void prepareContentsUnsuported(ViewGroup contentGroup, LayoutInflater inflater) throws JSONException{
		clearViewChildren(contentGroup);
		contentGroup.addView(inflater.inflate(R.layout.row_post_diary_unsuported, contentGroup, false));
	}

	/**
	 * Fills the album card. The title falls back to the generic album label when postTitle is
	 * empty, and the cover URL is chosen from the files array.
	 */
	private void prepareAlbumPostContentsV1(final DEPost post, View view, LayoutInflater inflater){
		try {
			final JSONSafe fieldsSafe = new JSONSafe(post.getContentJSON());
			DETextView albumTitle = (DETextView)view.findViewById(R.id.album_title);
			
			final String postTitle = fieldsSafe.getString("postTitle");
			if(postTitle.isEmpty()){
				albumTitle.setText(albumTitle.getContext().getString(R.string.filter_post_album));
			}else{
				albumTitle.setText(postTitle);
			}
			String thumbnailURL = "";
			final JSONArray albumFiles = fieldsSafe.getJSONArray("files");
			// Picks the cover URL. The first file is used until one flagged isCoverPageImage turns
			// up, which wins and stops the loop; videos give their thumbnailURL and other files
			// their mediaURL. Example: for [photo A, video B marked cover], A's mediaURL is taken
			// first, then B's thumbnailURL, and the loop breaks. An element lacking
			// isCoverPageImage or mimeType throws, and the rest of the card is left unset in the
			// catch.
			for(int i = 0; i < albumFiles.length(); i++){
				JSONObject albumFile = (JSONObject)albumFiles.get(i);
				Boolean isCover = albumFile.getBoolean("isCoverPageImage");
				if(thumbnailURL.isEmpty() || isCover){
					String mimeType = albumFile.getString("mimeType");
					if(mimeType.contains("video")){
						thumbnailURL = albumFile.getString("thumbnailURL");
					}else{
						thumbnailURL = albumFile.getString("mediaURL");	
					}					
					if(isCover){
						break;
					}
				}
			}
			
			DETextView albumCount = (DETextView)view.findViewById(R.id.album_count);
			albumCount.setText(String.valueOf(albumFiles.length()));
			View albumCountBg = view.findViewById(R.id.album_count_background);
			View albumTitleBg = view.findViewById(R.id.album_title_background);
			ProgressBar albumProgress = (ProgressBar)view.findViewById(R.id.album_progress);
			ImageView albumImageCover = (ImageView)view.findViewById(R.id.album_image_cover);
			post.putInImageView(albumImageCover, thumbnailURL);
			// After putInImageView, the status of the post's album cover drives the overlays.
			// Until it is COMPLETED only the progress bar shows. Once COMPLETED the title shows,
			// and the count shows only when the album has more than one file.
			DEServiceStatus status = post.getAlbumCover().getServiceStatus();

			albumCountBg.setVisibility(status == DEServiceStatus.COMPLETED && albumFiles.length() > 1 ? View.VISIBLE : View.GONE);
			albumTitleBg.setVisibility(status == DEServiceStatus.COMPLETED ? View.VISIBLE : View.GONE);
			albumProgress.setVisibility(status == DEServiceStatus.COMPLETED ? View.GONE : View.VISIBLE);
			albumCount.setVisibility(status == DEServiceStatus.COMPLETED && albumFiles.length() > 1? View.VISIBLE : View.GONE);
			
			ViewGroup albumContent = (ViewGroup)view.findViewById(R.id.album_content);
			// Opens the album list screen and passes the files array serialized back to a JSON
			// string, plus the title captured in this bind.
			albumContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						Activity activity = (Activity)v.getContext();
						Intent intent = new Intent(activity.getApplicationContext(), DEAlbumListView.class);
						intent.putExtra("albumFiles", albumFiles.toString());
						intent.putExtra("postTitle", postTitle);
						activity.startActivity(intent);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the access date in short form, then rebuilds the access_items list with one row per
	 * timetable entry. The list is cleared first so it holds only this timetable. A missing
	 * fields, date or timetable key ends the card in the catch.
	 */
	private void prepareAccessPostContents(DEPost post, View view,
			LayoutInflater inflater) {
		try{
			JSONObject fields = post.getContentJSON().getJSONObject("fields");
			DEDate postDate = new DEDate(fields.getString("date"));
			DETextView accessTitle = (DETextView)view.findViewById(R.id.access_date);
			accessTitle.setText(postDate.getDateFormatShort());
			ViewGroup postItems = (ViewGroup)view.findViewById(R.id.access_items);
			clearViewChildren(postItems);
			JSONArray timetable = fields.getJSONArray("timetable");
			for(int i = 0; i < timetable.length(); i++){
				prepareAccessItem(postItems, (JSONObject)timetable.get(i), inflater);
			}			
		}catch(JSONException ex){
			ex.printStackTrace();
		}


	}

	/**
	 * Builds one timetable row: direction picks the icon from the three codes below, and location
	 * and time are shown as given. An unknown direction code leaves the layout's default icon, and
	 * any failure skips only this row.
	 */
	private void prepareAccessItem(ViewGroup postItems, JSONObject data,
			LayoutInflater inflater) {
		try{
			JSONSafe accessItem = new JSONSafe(data);
			View view = inflater.inflate(R.layout.row_post_access_item, postItems, false);
			ImageView directionIcon = (ImageView)view.findViewById(R.id.direction_icon);
			String direction = accessItem.getString("direction");
			switch(direction){
			case "E": //entrada
				directionIcon.setImageResource(R.drawable.ic_enter);
				break;
			case "P": //entrada (passaporte)
				directionIcon.setImageResource(R.drawable.ic_enter_mobile);
				break;
			case "S": //saída
				directionIcon.setImageResource(R.drawable.ic_exit);
				break;
			}
			DETextView accessLocation = (DETextView)view.findViewById(R.id.access_location);
			accessLocation.setText(accessItem.getString("location"));
			DETextView accessTime = (DETextView)view.findViewById(R.id.access_time);
			String accessTimeValue = accessItem.getString("time");
			accessTime.setText(accessTimeValue);
			postItems.addView(view);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Date separator rows show the date in the device locale's format; a layout without post_date
	 * is left unchanged.
	 */
	private void prepareDateView(View rowView, DEDate postDate) {
		DETextView postDateText = (DETextView)rowView.findViewById(R.id.post_date);
		if(postDateText != null){
			postDateText.setText(postDate.getDateFormatLocale(rowView.getContext()));
		}
	}

	/**
	 * Adds one diary field row to fieldsGroup. Large-text fields hide the name label. Other fields
	 * are bold when fieldEnteredOn is later than timeLimit and normal otherwise, including when
	 * timeLimit is null or the field has no timestamp.
	 */
	private void prepareDiaryField(ViewGroup fieldsGroup, JSONObject fieldJSON,
			Timestamp timeLimit, LayoutInflater inflater){
		try{
			boolean isLargeText = false;
			View fieldView = inflater.inflate(R.layout.row_post_diary_item, fieldsGroup, false);

			DETextView contentText = (DETextView)fieldView.findViewById(R.id.diary_item_status_text);
			DETextView name = (DETextView)fieldView.findViewById(R.id.diary_item_name);
			name.setText(fieldJSON.getString("fieldName"));

			String content = fieldJSON.getString("fieldContent");
			// A missing or JSON-null fieldType counts as not large text.
			isLargeText =  fieldJSON.isNull("fieldType") ? false : 
				fieldJSON.getString("fieldType").equals("largeText");
			
			if(isLargeText){
				name.setVisibility(View.GONE);
			}else{
				if(timeLimit == null || !fieldJSON.has("fieldEnteredOn")){
					name.setTypeface(null, Typeface.NORMAL);
					contentText.setTypeface(null, Typeface.NORMAL);
				}else{
					// Timestamp.valueOf expects the JDBC format yyyy-mm-dd hh:mm:ss[.fff]. With a
					// read time of 10:00, a field entered at 10:05 is bold, while one entered at
					// 10:00 or 09:55 is normal, since only a strictly later time counts.
					Timestamp createdOn = Timestamp.valueOf(fieldJSON.getString("fieldEnteredOn"));
					if(createdOn.compareTo(timeLimit) > 0){
						name.setTypeface(null, Typeface.BOLD);
						contentText.setTypeface(null, Typeface.BOLD);
					}else{
						name.setTypeface(null, Typeface.NORMAL);
						contentText.setTypeface(null, Typeface.NORMAL);
					}
				}
			}
			
			// Content of 30 or more characters stacks name and content vertically. Shorter
			// content, for example 29 characters, sits beside the name.
			if(fieldView instanceof LinearLayout){
				LinearLayout fieldViewLayout = (LinearLayout)fieldView;
				if(content.length() >= 30){
					fieldViewLayout.setOrientation(LinearLayout.VERTICAL);
				}else{
					fieldViewLayout.setOrientation(LinearLayout.HORIZONTAL);
				}
			}
			
			contentText.setText(content);			
			ImageView image = (ImageView)fieldView.findViewById(R.id.diary_item_status_image);
			String iconName = fieldJSON.getString("fieldIcon");
			// The icon is hidden only for fields that are not large text and have no icon name.
			// Otherwise the name is resolved to a drawable called ic_ plus the icon name.
			if(!isLargeText && (iconName == null || iconName.isEmpty())){
				image.setVisibility(View.GONE);
			}else{
				Context context = fieldsGroup.getContext();
				image.setVisibility(View.VISIBLE);
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), 
						getResourceIdFromIconName(iconName, context));
				image.setImageBitmap(bitmap);
			}
			fieldsGroup.addView(fieldView);			
		}catch(JSONException ex){
			ex.printStackTrace();
		}

	}

	/**
	 * Looks up a drawable by name at run time; Resources.getIdentifier returns 0 when this package
	 * has no drawable of that name.
	 */
	private int getResourceIdFromIconName(String iconName, Context context){
		String resourceName = "ic_".concat(iconName);
		return context.getResources().getIdentifier(resourceName , "drawable", context.getPackageName());
	}

	private String getTextLink(String text, boolean returnURL){
		String[] words = text.split("\\s+");
		for(String word: words){
			try{
				String candidate = word;
				// prefix words that look like addresses but have no scheme
				if(!word.contains("http") && (word.contains("www") ||
						(word.contains(".") && word.indexOf(".") < word.length() - 1))){
					candidate = "http://".concat(word);
				}
				URL url = new URL(candidate);
				if(returnURL){
					return url.toString();
				}
				return word;
			}catch(MalformedURLException ex){
			}
		}
		return "";
	}

	/**
	 * Adds a group header, reusing the diary layout with only its title set, then adds the group's
	 * fields as siblings after it in the same container, not inside the header view.
	 */
	private void prepareDiaryGroup(ViewGroup subjectGroup, JSONObject fieldsGroupJSON,
			Timestamp timeLimit, LayoutInflater inflater) throws JSONException{

		View groupView = inflater.inflate(R.layout.row_post_diary, subjectGroup, false);
		prepareDiaryPostHeader(groupView, fieldsGroupJSON.getString("groupTitle"), "");
		subjectGroup.addView(groupView);

		JSONArray fields = fieldsGroupJSON.getJSONArray("fields");
		for(int i = 0; i < fields.length(); i++){
			JSONObject item = (JSONObject)fields.get(i);
			prepareDiaryField(subjectGroup, item, timeLimit, inflater);
		}
	}

	/**
	 * Sets the title, and sets the locale-formatted date only when a date string is given; an
	 * empty date leaves the date view as it was.
	 */
	private void prepareDiaryPostHeader(View view, String groupTitle, String date){
		DETextView groupName = (DETextView)view.findViewById(R.id.diary_group_text_view);
		groupName.setText(groupTitle);
		if(!date.equals("")){
			DEDate postDate = new DEDate(date);
			DETextView groupDate = (DETextView)view.findViewById(R.id.diary_group_date);
			groupDate.setText(postDate.getDateFormatLocale(view.getContext()));
		}
	}

	/**
	 * Adds a subject header to the container, then each of its groups. When the subject name is
	 * shown and differs from the level name, level and subject each get a labelled line. When the
	 * two are equal, or the name is hidden, the level line collapses and the subject line shows
	 * either the prefixed name or the diary menu label.
	 */
	private void prepareDiarySubject(ViewGroup subjectGroups, JSONObject subject,
			Timestamp timeLimit, LayoutInflater inflater, String date) throws JSONException{

		View diarySubjectView = inflater.inflate(R.layout.row_post_diary_subject, subjectGroups, false);
		subjectGroups.addView(diarySubjectView);

		DETextView levelNameView = (DETextView)diarySubjectView.findViewById(R.id.diary_subject_level_name);
		DETextView subjectNameView = (DETextView)diarySubjectView.findViewById(R.id.diary_subject_name);

		// Height 0 with a weight lets a vertical LinearLayout parent share its height by weight.
		// Weights 0 and 2 give the whole height to the subject line, and 1 and 1 split it evenly.
		LinearLayout.LayoutParams layoutParamsLevelName, 
		layoutParamsSubjectName;
		
		if(subject.getBoolean("isSubjectNameDisplayed")){
			String subjectName = subject.getString("name");
			String levelName = subject.getString("levelName");
			if(subjectName.equals(levelName)){
				layoutParamsLevelName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						0, 0);
				layoutParamsSubjectName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						0, 2);		
				
				levelNameView.setLayoutParams(layoutParamsLevelName);
				levelNameView.setText("");
				subjectNameView.setLayoutParams(layoutParamsSubjectName);
				subjectNameView.setText("Série: " + subjectName);
				subjectNameView.setGravity(Gravity.CENTER_VERTICAL);
			}else{
				layoutParamsLevelName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						0, 1);
				layoutParamsSubjectName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						0, 1);		
				
				levelNameView.setLayoutParams(layoutParamsLevelName);			
				levelNameView.setText("Série: " + levelName);
				levelNameView.setGravity(Gravity.BOTTOM);
				
				subjectNameView.setLayoutParams(layoutParamsSubjectName);
				subjectNameView.setText("Disciplina: " + subjectName);
				subjectNameView.setGravity(Gravity.TOP);
			}
		}else{
			layoutParamsLevelName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					0, 0);
			layoutParamsSubjectName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					0, 2);		
			
			levelNameView.setLayoutParams(layoutParamsLevelName);
			levelNameView.setText("");
			subjectNameView.setLayoutParams(layoutParamsSubjectName);
			subjectNameView.setText(R.string.menu_diary);
			subjectNameView.setGravity(Gravity.CENTER_VERTICAL);
		}

		DETextView subjectDate = (DETextView)diarySubjectView.findViewById(R.id.diary_subject_date);
		// An empty postContentDate clears the date text instead of being parsed.
		if(!date.isEmpty()){
			DEDate postDate = new DEDate(date);
			subjectDate.setText(postDate.getDateFormatLocale(diarySubjectView.getContext()));
		}else{
			subjectDate.setText(date);
		}
		
		JSONArray groups = subject.getJSONArray("groups");
		for(int i = 0; i < groups.length(); i++){
			JSONObject group = (JSONObject)groups.get(i);
			prepareDiaryGroup(subjectGroups, group, timeLimit, inflater);
		}
	}

	/**
	 * Version 1 diary: one header with post title and date, then a flat list of fields. timeLimit
	 * is null here, so no field is bold.
	 */
	private void prepareDiaryPostContentsV1(JSONObject diaryPostContents, View view, LayoutInflater inflater) throws JSONException{
		prepareDiaryPostHeader(view, diaryPostContents.getString("postTitle"),
				diaryPostContents.getString("postContentDate"));
		ViewGroup subject = (ViewGroup)view.findViewById(R.id.post_diary_items);
		clearViewChildren(subject);
		JSONArray fields = diaryPostContents.getJSONArray("fields");
		for(int i = 0; i < fields.length(); i++){
			JSONObject item = (JSONObject)fields.get(i);
			prepareDiaryField(subject, item, null, inflater);
		}
	}

	/**
	 * Keeps the header for an unknown JSONVersion but replaces the fields with the
	 * unsupported-format row.
	 */
	private void prepareDiaryPostContentsUnsuported(JSONObject diaryPostContents, View view, LayoutInflater inflater) throws JSONException{
		prepareDiaryPostHeader(view, diaryPostContents.getString("postTitle"),
				diaryPostContents.getString("postContentDate"));
		ViewGroup subject = (ViewGroup)view.findViewById(R.id.post_diary_items);
		clearViewChildren(subject);
		View fieldView = inflater.inflate(R.layout.row_post_diary_unsuported, subject, false);
		subject.addView(fieldView);
	}
	
	/**
	 * Version 2 diary: the shared header is hidden because each subject draws its own. Fields
	 * entered after the post's read time are bold, and every subject uses the post-level
	 * postContentDate.
	 */
	private void prepareDiaryPostContentsV2(JSONObject diaryPostContents, Timestamp timeLimit, View view, LayoutInflater inflater) throws JSONException{	
		View contentHeader = view.findViewById(R.id.diary_post_header);
		contentHeader.setVisibility(View.GONE);
		ViewGroup subjectGroups = (ViewGroup)view.findViewById(R.id.post_diary_items);
		clearViewChildren(subjectGroups);
		JSONArray subjectsArray = diaryPostContents.getJSONArray("subjects");
		for(int i = 0; i < subjectsArray.length(); i++){
			JSONObject subject = (JSONObject)subjectsArray.get(i);
			prepareDiarySubject(subjectGroups, subject, timeLimit, inflater, diaryPostContents.getString("postContentDate"));			
		}
	}

	/**
	 * Each bind starts with the header visible, and only the V2 path hides it again. JSONVersion
	 * defaults to 1, 2 selects the subject layout, and any other value shows the unsupported row.
	 */
	private void prepareDiaryPostContents(DEPost diaryPostDefault, View view, LayoutInflater inflater){
		View contentHeader = view.findViewById(R.id.diary_post_header);
		contentHeader.setVisibility(View.VISIBLE);
		JSONObject diaryPostContents = null;
		try{
			diaryPostContents = diaryPostDefault.getContentJSON();
			int JSONVersion = 1;
			if(diaryPostContents.has("JSONVersion")){
				JSONVersion = diaryPostContents.getInt("JSONVersion");
			}
			switch(JSONVersion){
			case 1:
				prepareDiaryPostContentsV1(diaryPostContents, view, inflater);
				break;
			case 2:
				prepareDiaryPostContentsV2(diaryPostContents, diaryPostDefault.getReadTimestamp(), view, inflater);
				break;
			default:
				prepareDiaryPostContentsUnsuported(diaryPostContents, view, inflater);
				break;
			}			
		}catch(JSONException ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Fills the finance card from postTitle, postContentDate, the first fields entry and the
	 * actions array. All three buttons are hidden first and then one is shown per action, so two
	 * actions leave button 2 hidden. An empty fields array makes get(0) throw, and the message and
	 * buttons stay unset.
	 */
	private void prepareFinancePostContents(DEPost post, View view){
		JSONObject postHeader = null;
		JSONArray actions = null;
		try {
			postHeader = post.getContentJSON();
			JSONSafe postHeaderSafe = new JSONSafe(postHeader);
			String postTitle = postHeaderSafe.getString("postTitle");
			String postDate = postHeaderSafe.getString("postContentDate");
			DETextView headerText = (DETextView)view.findViewById(R.id.header_text_view);
			headerText.setText(postTitle);
			DETextView headerDate = (DETextView)view.findViewById(R.id.header_date);
			DEDate date = new DEDate(postDate);
			headerDate.setText(date.getDateFormat());
			JSONArray fields = postHeaderSafe.getJSONArray("fields");
			JSONObject contents0 = (JSONObject)fields.get(0);
			DETextView financialMessage = (DETextView)view.findViewById(R.id.financial_message);
			financialMessage.setText(contents0.getString("fieldContent"));
			actions = postHeaderSafe.getJSONArray("actions");
			Button actionButton0 = (Button)view.findViewById(R.id.action_button0);
			Button actionButton1 = (Button)view.findViewById(R.id.action_button1);
			Button actionButton2 = (Button)view.findViewById(R.id.action_button2);
			actionButton0.setVisibility(View.GONE);
			actionButton1.setVisibility(View.GONE);
			actionButton2.setVisibility(View.GONE);
			for(int i = 0; i < actions.length(); i++){
				prepareActionButton((JSONObject)actions.get(i), view, i);				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the value as a URI to whichever app handles ACTION_VIEW for it.
	 */
	private void openFinanceLink(Context context, String contentValue){
		Uri uri = Uri.parse(contentValue);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);		
		context.startActivity(intent);
	}

	/**
	 * Puts the text on the system clipboard as plain text under a fixed label.
	 */
	private void setClipboardText(Context context, String text){
		ClipboardManager clipboard = (ClipboardManager) 
				context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Copied Text", text);
		clipboard.setPrimaryClip(clip);
	}
	
	
	/**
	 * Shows the button for slot 0, 1 or 2 and stores the action JSON in its tag. The click handler
	 * reads the action back from the tag, so it acts on the JSON last bound to that button.
	 * Indexes above 2 find no button and are ignored.
	 */
	private void prepareActionButton(JSONObject action, View view, int actionIndex) throws Exception{
		Button button = null;
		switch(actionIndex){
		case 0:
			button = (Button)view.findViewById(R.id.action_button0);
			break;
		case 1:
			button = (Button)view.findViewById(R.id.action_button1);
			break;
		case 2:
			button = (Button)view.findViewById(R.id.action_button2);
			break;
		}

		if(button != null){
			button.setVisibility(View.VISIBLE);
			button.setText(action.getString("actionName"));
			button.setTag(action);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						JSONObject actionValue = (JSONObject)v.getTag();
						String contentValue = actionValue.getString("actionValue");
						// The copyValue action type copies actionValue and confirms with a toast;
						// any other or missing type opens actionValue as a URI.
						if(actionValue.has("actionType") && actionValue.getString("actionType").equals("copyValue")){
							setClipboardText(v.getContext(), contentValue);
							Toast.makeText(v.getContext(), R.string.data_copied, Toast.LENGTH_LONG).show();	
						}else{
							openFinanceLink(v.getContext(), contentValue);
						}				
					}catch(JSONException ex){
						ex.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Does nothing when the view, the post or its author is null.
	 */
	private void showAuthorImage(ImageView authorImage, DEPost post){
		if(authorImage != null && post != null){
			DEPostAuthor author = post.getAuthor();
			if(author != null){
				author.putImageInView(authorImage);
			}
		}
	}

	/**
	 * Uses the followed timeline with the post's timeline id if one exists. Otherwise it builds a
	 * timeline from the post and adds it to the holder's followed list, so later rows of that
	 * timeline find it there.
	 */
	private void prepareTimelineImage(DEPost post, ImageView timelineImage){
		DETimeline timeline = timelineHolder.getFollowedTimelineById(post.getIdTimeline());
		if(timeline != null){
			timeline.putTimelineImageInView(timelineImage);
		}else{
			timeline = DETimeline.fromPost(post);
			timelineHolder.getFollowedTimelines().add(timeline);
			timeline.putTimelineImageInView(timelineImage);
		}
	}

	/**
	 * Fills the parts shared by every post card: background, timeline name and image, author,
	 * time, unread marker, and the error, options and busy controls.
	 */
	private void preparePostFrame(Context context, View rowView, final DEPost rowPost){
		LinearLayout postFrame = (LinearLayout)rowView.findViewById(R.id.post_frame);
		// Survey posts keep the white card until their answer is posted, and all other posts use
		// the regular shadow card. A survey post's loaded data must be a DESurveyDocument.
		if(rowPost.getPostType() == DEPost.POST_TYPE_SURVEY){
			DESurveyDocument survey = (DESurveyDocument)rowPost.getLoadedData();
			if(survey.isAnswerPosted()){
				postFrame.setBackgroundResource(R.drawable.post_shape_shadow);
			}else{
				postFrame.setBackgroundResource(R.drawable.post_shape_white_shadow);
			}
		}else{
			postFrame.setBackgroundResource(R.drawable.post_shape_shadow);
		}		
		
		TextView postAuthor = (TextView)rowView.findViewById(R.id.post_author);
		TextView timelineName = (TextView)rowView.findViewById(R.id.timeline_name);
		timelineName.setText(rowPost.getTimelineName());
		ImageView timelineImage = (ImageView)rowView.findViewById(R.id.timeline_image);
		prepareTimelineImage(rowPost, timelineImage);
		postAuthor.setText(rowPost.getAuthor().getName());
		TextView postTime = (TextView)rowView.findViewById(R.id.post_time);
		postTime.setText(rowPost.getFormatedTime(context));
		ImageView authorImage = (ImageView)rowView.findViewById(R.id.author_image);
		showAuthorImage(authorImage, rowPost);

		ImageView postNew = (ImageView)rowView.findViewById(R.id.new_post_image);
		postNew.setVisibility(rowPost.isRead() ? View.GONE : View.VISIBLE);
		
		ImageButton postOptionsButton = (ImageButton)rowView.findViewById(R.id.post_options);
		ImageButton postErrorButton = (ImageButton)rowView.findViewById(R.id.post_error);		
		ProgressBar postBusy = (ProgressBar)rowView.findViewById(R.id.post_busy);

		// The error button retries the tagged post's failed operation: a create is re-sent with
		// DEPostRecorder and a removal with DEPostRemover, and the list is redrawn at once. Other
		// operations do nothing.
		postErrorButton.setTag(rowPost);
		postErrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DEPost errorPost = (DEPost)v.getTag();
				switch(errorPost.getOperation()){
				case OPERATION_CREATE:
					DEPostRecorder postRecorder = new DEPostRecorder((Activity)v.getContext(), errorPost);
					postRecorder.doExecute();
					DEFeedAdapter.this.notifyDataSetChanged();
					break;
				case OPERATION_REMOVE:
					DEPostRemover postRemover = new DEPostRemover((Activity)v.getContext(),
							timelineHolder, errorPost);
					postRemover.doExecute();
					DEFeedAdapter.this.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		});
		
		// In the error state only the retry button shows. Otherwise editable posts get the options
		// button, and a busy post swaps it for the progress bar; the busy check runs after
		// canEdit, so busy wins.
		if(rowPost.getServiceStatus() == DEServiceStatus.ERROR){
			postErrorButton.setVisibility(View.VISIBLE);
			postBusy.setVisibility(View.GONE);
			postOptionsButton.setVisibility(View.GONE);
		}else{
			postErrorButton.setVisibility(View.GONE);
			if(rowPost.canEdit()){
				postOptionsButton.setVisibility(View.VISIBLE);
				postOptionsButton.setTag(rowPost);
				postOptionsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DEPost currentPost = (DEPost)v.getTag();
						if(currentPost != null){
							showPostOptions(currentPost, v.getContext());
						}
					}
				});			
			}else{
				postOptionsButton.setVisibility(View.GONE);
			}
			if(rowPost.isBusy()){
				postOptionsButton.setVisibility(View.GONE);
				postBusy.setVisibility(View.VISIBLE);
			}else{
				postBusy.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Adds a question caption, then either radio buttons for an option question or a text field
	 * for an open answer. Both take their enabled state and current value from the model, so
	 * rebinding after a change shows the new selection or text.
	 */
	private void prepareSurveyQuestion(DESurveyQuestion surveyQuestion, ViewGroup surveyGroup, LayoutInflater inflater){		
		View surveyQuestionCaption = inflater.inflate(R.layout.row_survey_question, surveyGroup, false);
		DETextView question = (DETextView)surveyQuestionCaption.findViewById(R.id.survey_question);
		question.setText(surveyQuestion.getQuestionText());		
		surveyGroup.addView(surveyQuestionCaption);
		if(surveyQuestion.isOption()){
			View questionOptionView = inflater.inflate(R.layout.row_survey_options, surveyGroup, false);		
			RadioGroup optionsRadio = (RadioGroup)questionOptionView.findViewById(R.id.survey_options_group);
			optionsRadio.setEnabled(surveyQuestion.isEnabled());
			// Options are rebuilt from the model on every bind, and clearing the group first
			// leaves only this question's buttons.
			optionsRadio.removeAllViews();
			for(DESurveyOption option: surveyQuestion.getOptions()){
				RadioButton radioButton = new RadioButton(surveyGroup.getContext());
				radioButton.setText(option.getOption());
				radioButton.setTextColor(surveyGroup.getResources().getColor(R.color.timeline_post_font));
				radioButton.setChecked(option.getSelected());
				radioButton.setEnabled(surveyQuestion.isEnabled());
				// Builds each radio id from the sort fields: question 3 and option 2 give 2000 +
				// 150 + 2 = 2152. Options of one question get distinct ids only while their sort
				// values stay between 0 and 49.
				int id = 2000 + (surveyQuestion.getSortField() * 50)+ option.getSortField();				
				radioButton.setId(id);
				radioButton.setTag(option);

				// Button tint lists need API 21, so below that the default radio colours are kept.
				// Unchecked buttons use the disabled colour and checked ones the post font colour.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
					int[][] states = new int[][] {
							new int[] { -android.R.attr.state_checked}, // unchecked
							new int[] {  android.R.attr.state_checked},  // checked
					};

					int[] colors = new int[] {
							surveyGroup.getResources().getColor(R.color.system_disabled),
							surveyGroup.getResources().getColor(R.color.timeline_post_font)
					};

					ColorStateList colorStateList = new ColorStateList(states, colors);
					radioButton.setButtonTintList(colorStateList);//set the color tint list
				}

				final DEFeedAdapter adapter = this;
				// A click marks the tagged option selected in the model and drops any text-field
				// focus so getView may rebind that row. It then redraws the list so the radio
				// states follow the model.
				radioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DESurveyOption o = (DESurveyOption)v.getTag();
						o.selectMe();
						
						DETimelineView timelineView = (DETimelineView)v.getContext();
						if(timelineView.currentInputFocus != null){
							timelineView.currentInputFocus.clearFocus();
						}
						
						adapter.notifyDataSetChanged();
					}
				});
				android.widget.RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				// These margins are raw pixels, not scaled for density.
				lp.topMargin = lp.bottomMargin = 20;
				// Loads the light font from the asset path named in the font_light string, once
				// for each button.
				radioButton.setTypeface(Typeface.createFromAsset(surveyGroup.getContext().getAssets(), 
						surveyGroup.getContext().getString(R.string.font_light)));
				optionsRadio.addView(radioButton, lp);
			}
			surveyGroup.addView(questionOptionView);
		}else{
			View questionOptionView = inflater.inflate(R.layout.row_survey_answer, surveyGroup, false);
			DEEditText answer = (DEEditText)questionOptionView.findViewById(R.id.survey_answer);
			answer.setEnabled(surveyQuestion.isEnabled());
			answer.setText(surveyQuestion.getAnswer().getAnswer());
			answer.setTag(surveyQuestion.getAnswer());
			// Enabled answers get the editable background; disabled ones keep the layout's
			// default.
			if(surveyQuestion.isEnabled()){
				answer.setBackgroundResource(R.drawable.survey_text_answer_enabled);
			}
			// Focus tracking feeds getView: while this field is the DETimelineView's
			// currentInputFocus, its row is returned without rebinding, so the field being typed
			// in is not replaced.
			answer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						DETimelineView timelineView = (DETimelineView)v.getContext();
						timelineView.currentInputFocus = (DEEditText)v;						
					}else if(((DETimelineView)v.getContext()).currentInputFocus == v){
						// Once left, the field no longer holds its row back from rebinding.
						((DETimelineView)v.getContext()).currentInputFocus = null;
					}
				}
			});

			// Inside this anonymous subclass, answer means the inherited DESurveyAnswer field,
			// which shadows the DEEditText local of the same name. Each edit is therefore written
			// to the question's answer model.
			answer.addTextChangedListener(new DESurveyTextWatcher(surveyQuestion.getAnswer()) {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					answer.setAnswer(s.toString());					
				}
			});

			surveyGroup.addView(questionOptionView);			
		}
	}

	/**
	 * Cross-fades the survey contents out and the sending panel in over 250 ms, both starting
	 * together. The panel is made fully transparent before it becomes visible so it doesn't appear
	 * at full opacity first.
	 */
	private void animateSendAnswers(ViewGroup buttonContainer){
		LinearLayout surveyContents = (LinearLayout)
				buttonContainer.findViewById(R.id.survey_contents);
		LinearLayout surveySending = (LinearLayout)
				buttonContainer.findViewById(R.id.survey_sending);
		surveySending.setAlpha(0.0f);
		surveySending.setVisibility(View.VISIBLE);	
		
		ObjectAnimator animationContents = ObjectAnimator.ofFloat(surveyContents, "alpha",  1f, 0f);
		animationContents.setDuration(250);

		ObjectAnimator animationSending = ObjectAnimator.ofFloat(surveySending, "alpha",  0f, 1f);
		animationSending.setDuration(250);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(animationContents).with(animationSending);
		animatorSet.start();		
	}
	
	/**
	 * Fills the survey card from the post's DESurveyDocument: title, status, optional description
	 * and attachment, every question, then the send button. The questions container is fresh from
	 * preparePostView's inflate, so questions are appended without clearing.
	 */
	private void prepareSurveyPostContents(DEPost post, View view, LayoutInflater inflater){
		try {
			DESurveyDocument survey = (DESurveyDocument)post.getLoadedData();
			DETextView title = (DETextView)view.findViewById(R.id.survey_title);
			title.setText(survey.getTitle());
			DETextView status = (DETextView)view.findViewById(R.id.survey_status);
			status.setText(survey.getStatusText(view.getContext()));
			DETextView text = (DETextView)view.findViewById(R.id.survey_text);
			String description = survey.getDescription();
			if(description == null || description.isEmpty()){
				text.setVisibility(View.GONE);
			}else{
				text.setText(description);
				text.setVisibility(View.VISIBLE);
			}
			String attachmentURL = survey.getAttachmentURL();
			ImageView surveyAttatchment = (ImageView)view.findViewById(R.id.survey_attachment);
			survey.putInImageView(surveyAttatchment);
			surveyAttatchment.setTag(survey);
			// The attachment image is tagged and loaded even without a URL, but it is shown and
			// clickable only when an attachment URL exists.
			if(attachmentURL == null || attachmentURL.isEmpty()){
				surveyAttatchment.setVisibility(View.GONE);
			}else{
				surveyAttatchment.setVisibility(View.VISIBLE);
				surveyAttatchment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the survey PDF from its per-survey download file if it is already
						// there; otherwise downloads it to that file and opens it when the service
						// finishes.
						DESurveyDocument s = (DESurveyDocument)v.getTag();
						String fileName = "enquete_".concat(String.valueOf(s.getIdSurveyDocument())).concat(".pdf");
						File pdfFile = DEFileManager.doCreateDownloadFile(v.getContext(), fileName, "application/pdf");
						if(pdfFile.exists()){
							openPDF(v.getContext(), pdfFile);
						}else{
							String PDFURL = s.getAttachmentURL();
							new DEServiceCallerFileGet((Activity)v.getContext(), PDFURL, pdfFile) {
								@Override
								public void onServiceFinished(DEServiceResponse status, JSONObject jsonOutput)
										throws Exception {
									openPDF(this.activity, this.getDownloadedFile().getFile());
								}
								@Override
								public JSONObject getInputServiceParameter() throws Exception {
									return null;
								}
							}.doExecute();
						}
					}
				});
			}

			LinearLayout surveyGroup = (LinearLayout)view.findViewById(R.id.survey_questions);
			for(DESurveyQuestion question: survey.getQuestions()){
				prepareSurveyQuestion(question, surveyGroup, inflater);				
			}
			DEButton sendAnswers = (DEButton)view.findViewById(R.id.survey_answer_button);
			// Tag chain: the row holds the survey and the button holds the row, so the click
			// handler reaches both the animation container and the survey from the clicked button.
			view.setTag(survey);
			sendAnswers.setTag(view);
			// Hidden once the answers are posted or the survey is overdue.
			sendAnswers.setVisibility(survey.isAnswerPosted() || survey.isOverdue() ? View.GONE : View.VISIBLE);
			sendAnswers.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					DETimelineView timelineView = (DETimelineView)view.getContext();
					// Clearing focus also resets currentInputFocus through the text field's focus
					// listener, so the row can be rebound after sending.
					if(timelineView.currentInputFocus != null){
						timelineView.currentInputFocus.clearFocus();
					}
					
					ViewGroup surveyViewContainer = (ViewGroup)view.getTag();
					DESurveyDocument s = (DESurveyDocument)surveyViewContainer.getTag();
					// Only a valid survey is animated and sent. Otherwise a non-cancelable alert
					// explains what is missing, with its message chosen by type: survey versus any
					// other type.
					if(s.validate()){
						animateSendAnswers(surveyViewContainer);
						DESurveyAnswerRecorder surveyAnswerRecorder = new DESurveyAnswerRecorder((Activity)view.getContext(), s);
						surveyAnswerRecorder.doExecute();						
					}else{
						String title = "";
						String description = "";
						
						Context context = view.getContext();
						
						title = context.getString(R.string.survey_missing_answers);
						if(s.getType().equals("survey")){
							description = context.getString(R.string.survey_validate_error);
						}else{
							description = context.getString(R.string.authorization_validate_error);
						}
						AlertDialog alertDialog = new AlertDialog.Builder(context).create();
						alertDialog.setTitle(title);
						alertDialog.setMessage(description);
						alertDialog.setCancelable(false);
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
						alertDialog.show();	  
					}
				}
			});

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Tries a content URI from the FileProvider whose authority is the package name and grants the
	 * viewer read access. If anything in the try throws, such as a file outside the provider's
	 * paths, it falls back to a file URI offered through a chooser.
	 */
	private void openPDF(Context context, File file){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			Uri shareUri = FileProvider.getUriForFile(context, context.getPackageName(), file);
			intent.setDataAndType(shareUri, "application/pdf");
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		} catch (Exception e) {
			intent.setDataAndType(Uri.fromFile(file), "application/pdf");
			context.startActivity(Intent.createChooser(intent,
					context.getString(R.string.open_pdf)));
		}
	}
	
	/**
	 * Fills a news card: title from postTitle, body from the post text, and one thumbnail per
	 * attachment in the flow layout. The flow layout is fresh from preparePostView, so thumbnails
	 * are appended without clearing.
	 */
	private void prepareNewsPostContents(DEPost post, View view, LayoutInflater inflater){
		DETextView newsTitle = (DETextView)view.findViewById(R.id.post_title);
		DETextView newsContents = (DETextView)view.findViewById(R.id.post_content_text);
		FlowLayout thumbnailList = (FlowLayout)view.findViewById(R.id.post_thumbnail_list);
		
		JSONSafe postJSONSafe = new JSONSafe(post.getContentJSON());
		try {
			newsTitle.setText(postJSONSafe.getString("postTitle"));
			newsContents.setText(post.getContentText());
			for(final DENewsAttachment n: post.getAttachments()){
				View thumbnailView = inflater.inflate(R.layout.row_news_thumbnail, thumbnailList, false);
				ImageView thumbnail = (ImageView)thumbnailView.findViewById(R.id.thumbnail);
				final ProgressBar thumbnailLoading = (ProgressBar)thumbnailView.findViewById(R.id.thumbnail_loading);
				
				thumbnail.setTag(n);
				// A click opens the attachment in the viewer, then shows the spinner while the
				// attachment reports it is still loading.
				thumbnail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						n.showInViewer((Activity)view.getContext());
						thumbnailLoading.setVisibility(n.isLoading() ? View.VISIBLE : View.GONE);
					}
				});
				n.putThumbnailInImageView(thumbnail);
				// The spinner starts hidden on each bind, and only a click can show it.
				thumbnailLoading.setVisibility(View.GONE);
				thumbnailList.addView(thumbnailView);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Used for PDF, test result and test content posts. It shows the title and the low-resolution
	 * thumbnail from the nested content object. A click opens the file cached under a name built
	 * from the post id, downloading it first when it is not there.
	 */
	private void preparePDFPostContents(final DEPost post, View view, LayoutInflater inflater){
		try{
			DETextView postTitle = (DETextView)view.findViewById(R.id.post_content_text);
			JSONSafe postContent = new JSONSafe(post.getContentJSON());
			postTitle.setText(postContent.getString("postTitle"));
			ImageView PDFThumbnail = (ImageView)view.findViewById(R.id.pdf_thumbnail);		
			JSONSafe postJSON = new JSONSafe(postContent.getJSONObject("content"));
			String thumbnailLowResURL = postJSON.getString("thumbnailURL");
			final String fileURL = postJSON.getString("fileURL");
			post.putInImageView(PDFThumbnail, thumbnailLowResURL);
			PDFThumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String fileName = "downloadedPDF".concat(String.valueOf(post.getIdPost())).concat(".pdf");
					File pdfFile = DEFileManager.doCreateDownloadFile(v.getContext(), fileName, "application/pdf");
					if(pdfFile.exists()){
						openPDF(v.getContext(), pdfFile);
					}else{
						new DEServiceCallerFileGet((Activity)v.getContext(), fileURL, pdfFile) {
							@Override
							public void onServiceFinished(DEServiceResponse status, JSONObject jsonOutput)
									throws Exception {
								openPDF(this.activity, this.getDownloadedFile().getFile());
							}
							@Override
							public JSONObject getInputServiceParameter() throws Exception {
								return null;
							}
						}.doExecute();						
					}
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the classroom summary straight into post_contents_frame, which preparePostView leaves
	 * empty for this type. The order is: summary header, students-work title, pending-last-week
	 * and due-this-week sections, then each course followed by its activities. Each section is
	 * added only when its list is non-empty.
	 */
	private void prepareClassroomPostContents(DEPost post, View view, LayoutInflater inflater){
		ViewGroup postFrame = (ViewGroup)view.findViewById(R.id.post_contents_frame);
		DEClassroomPost classroom = new DEClassroomPost();		
		try{
			Context context = postFrame.getContext();
			// load fills the model from the post JSON, and a failure there leaves the frame empty.
			classroom.load(post.getContentJSON());
			prepareClassroomPostHeader(inflater, postFrame, classroom);
			prepareClassroomPostTitle(inflater, postFrame, context.getString(R.string.classroom_students_work), 0);
			
			if(classroom.getPendingLastWeek().size() > 0){
				prepareClassroomPostTitle(inflater, postFrame, context.getString(R.string.classroom_pending_last_week), 1);
				for(DEClassroomActivity activity: classroom.getPendingLastWeek()){
					prepareClassroomPostActivity(inflater, postFrame, activity);
				}
			}

			if(classroom.getDueThisWeek().size() > 0){
				prepareClassroomPostTitle(inflater, postFrame, context.getString(R.string.classroom_due_this_week), 1);
				for(DEClassroomActivity activity: classroom.getDueThisWeek()){
					prepareClassroomPostActivity(inflater, postFrame, activity);
				}
			}
			
			if(classroom.getCourses().size() > 0){
				prepareClassroomPostTitle(inflater, postFrame, context.getString(R.string.classroom_classes_work), 0);
				for(int i = 0; i < classroom.getCourses().size(); i++){
					DEClassroomCourse course = classroom.getCourses().get(i);
					prepareClassroomPostCourse(inflater, postFrame, course);
					
					for(DEClassroomActivity activity: course.getItems()){
						prepareClassroomPostActivity(inflater, postFrame, activity);
					}
				}
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void prepareClassroomPostTitle(LayoutInflater inflater, ViewGroup postFrame, 
			String title, int level){
		View classroomView = inflater.inflate(R.layout.row_post_classroom_title, postFrame, false);
		DETextView titleField = (DETextView)classroomView.findViewById(R.id.title);
		titleField.setText(title);
		postFrame.addView(classroomView);
	}

	/**
	 * Course row: a generic subject icon cropped round, the course name, and a teacher line only
	 * when a teacher name is present.
	 */
	private void prepareClassroomPostCourse(LayoutInflater inflater, ViewGroup postFrame, 
			DEClassroomCourse course){
		Context context = postFrame.getContext();
		View classroomView = inflater.inflate(R.layout.row_post_classroom_course, postFrame, false);
		ImageView classImage = (ImageView)classroomView.findViewById(R.id.class_image);
		
		DEImage image = new DEImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_subject_black));
		classImage.setImageBitmap(image.getRoundedShapeBitmapImage());
		
		DETextView className = (DETextView)classroomView.findViewById(R.id.class_name);
		className.setText(course.getName());
		
		DETextView classTeacher = (DETextView)classroomView.findViewById(R.id.class_teacher);
		if(!course.getClassTeacher().isEmpty()){
			classTeacher.setText(course.getClassTeacher());
			classTeacher.setVisibility(View.VISIBLE);
		}else{
			classTeacher.setVisibility(View.GONE);
		}
		
		postFrame.addView(classroomView);
	}
	
	/**
	 * Activity row: the date shows the due date, else the post date, else nothing, as day and
	 * month. Late activities (getIsLate() == 1) use the late colour, and the header is hidden when
	 * isUnificado is true.
	 */
	private void prepareClassroomPostActivity(LayoutInflater inflater, ViewGroup postFrame, DEClassroomActivity activity){
		Context context = postFrame.getContext();
		View classroomView = inflater.inflate(R.layout.row_post_classroom_activity, postFrame, false);
		
		LinearLayout header = (LinearLayout)classroomView.findViewById(R.id.activity_header);
		if(DEWhiteLabelFactory.isUnificado()){
			header.setVisibility(View.GONE);
		}
		
		DETextView date = (DETextView)classroomView.findViewById(R.id.date);
		if(activity.getDueDate() != null){
			date.setText(activity.getDueDate().toDayMonth());			
		}else if(activity.getPostDate() != null){
			date.setText(activity.getPostDate().toDayMonth());			
		}else{
			date.setText("");
		}
		
		if(activity.getIsLate() == 1){
			date.setTextColor(context.getResources().getColor(R.color.timeline_item_late_font));
		}else{
			date.setTextColor(context.getResources().getColor(R.color.timeline_item_font));
		}
		
		DETextView discipline = (DETextView)classroomView.findViewById(R.id.class_name);
		discipline.setText(activity.getCourseName());
		
		DETextView title = (DETextView)classroomView.findViewById(R.id.title);
		title.setText(activity.getWorkTitle());
		
		DETextView description = (DETextView)classroomView.findViewById(R.id.description);
		description.setText(activity.getWorkDescription());
		
		postFrame.addView(classroomView);
	}
	
	/**
	 * Summary header: frequency "1" reads as daily and any other value as weekly, and that word
	 * plus the student name fill the summary format string. The summary date is shown in long
	 * form.
	 */
	private void prepareClassroomPostHeader(LayoutInflater inflater, ViewGroup postFrame, DEClassroomPost classroom){
		Context context = postFrame.getContext();
		View classroomView = inflater.inflate(R.layout.row_post_classroom_header, postFrame, false);
		DETextView title = (DETextView)classroomView.findViewById(R.id.title);
		String freqText = classroom.getFrequency().equals("1") ?
				context.getString(R.string.classroom_daily): context.getString(R.string.classroom_weekly);
		String summaryTitle = String.format(context.getString(R.string.classroom_summary), 
				freqText, classroom.getStudentName());
		
		title.setText(summaryTitle);
		
		DETextView summaryDate = (DETextView)classroomView.findViewById(R.id.date);
		summaryDate.setText(classroom.getSummaryDate().toLongString());
		postFrame.addView(classroomView);
	}
	
	/**
	 * Fills a post row in order: inflate the type layout into the cleared content frame, set the
	 * timeline header visibility, fill the shared frame, then fill the type content. The second
	 * switch needs the first, because its findViewById calls look inside the layout just inflated.
	 */
	private void preparePostView(View rowView, final DEPost rowPost, LayoutInflater inflater){
		
		// Clearing first drops the previous post's content from a recycled row; classroom posts
		// inflate nothing here and add their rows later.
		ViewGroup contentFrame = (ViewGroup)rowView.findViewById(R.id.post_contents_frame);
		if(contentFrame != null){
			clearViewChildren(contentFrame);
			switch(rowPost.getPostType()){
			case DEPost.POST_TYPE_TEXT:
				View txtColumn = inflater.inflate(R.layout.row_post_text, contentFrame, false);
				contentFrame.addView(txtColumn);
				break;
			case DEPost.POST_TYPE_DIARY:
				contentFrame.addView(inflater.inflate(R.layout.row_post_diary, contentFrame, false));
				break;
			case DEPost.POST_TYPE_ALBUM:
				contentFrame.addView(inflater.inflate(R.layout.row_post_album, contentFrame, false));
				break;
			case DEPost.POST_TYPE_SURVEY:
				contentFrame.addView(inflater.inflate(R.layout.row_post_survey, contentFrame, false));
				break;
			case DEPost.POST_TYPE_ACCESS:
				contentFrame.addView(inflater.inflate(R.layout.row_post_access, contentFrame, false));
				break;
			case DEPost.POST_TYPE_FINANCE:
				contentFrame.addView(inflater.inflate(R.layout.row_post_finance, contentFrame, false));
				break;
				
			case DEPost.POST_TYPE_NEWS:
			case DEPost.POST_TYPE_CLASS_DIARY_EVENT:
				contentFrame.addView(inflater.inflate(R.layout.row_post_news, contentFrame, false));
				break;
			case DEPost.POST_TYPE_MEAL:
				contentFrame.addView(inflater.inflate(R.layout.row_post_meal, contentFrame, false));
				break;

			case DEPost.POST_TYPE_MEDICINE_RECORD:
				contentFrame.addView(inflater.inflate(R.layout.row_post_medicine, contentFrame, false));
				break;
			case DEPost.POST_TYPE_PDF:
			case DEPost.POST_TYPE_TEST_RESULTS:
			case DEPost.POST_TYPE_TEST_CONTENTS:
				contentFrame.addView(inflater.inflate(R.layout.row_post_pdf, contentFrame, false));
				break;
			}
		}
		
		// News posts hide the timeline header when isUnificado is true. Every other case sets it
		// visible again, which a recycled row that had it hidden needs.
		if(DEWhiteLabelFactory.isUnificado() && rowPost.getPostType() == DEPost.POST_TYPE_NEWS){
			RelativeLayout timelineHeader = (RelativeLayout)rowView.findViewById(R.id.timeline_header);
			timelineHeader.setVisibility(View.GONE);
		}else{
			rowView.findViewById(R.id.timeline_header).setVisibility(View.VISIBLE);
		}
		
		preparePostFrame(rowView.getContext(), rowView, rowPost);
		switch(rowPost.getPostType()){
		case DEPost.POST_TYPE_TEXT:
			DETextView postText = (DETextView)rowView.findViewById(R.id.post_content_text);
			prepareTextPostContents(rowPost, postText, inflater.getContext());
			break;
		case DEPost.POST_TYPE_DIARY:
			prepareDiaryPostContents(rowPost, rowView, inflater);
			break;
		case DEPost.POST_TYPE_ALBUM:
			prepareAlbumPostContents(rowPost, rowView, inflater);
			break;
		case DEPost.POST_TYPE_SURVEY:
			prepareSurveyPostContents(rowPost, rowView, inflater);
			break;
		case DEPost.POST_TYPE_ACCESS:
			prepareAccessPostContents(rowPost, rowView, inflater);
			break;
		case DEPost.POST_TYPE_FINANCE:
			prepareFinancePostContents(rowPost, rowView);
			break;
		case DEPost.POST_TYPE_CLASSROOM:
			prepareClassroomPostContents(rowPost, rowView, inflater);
			break;
		case DEPost.POST_TYPE_NEWS:
		case DEPost.POST_TYPE_CLASS_DIARY_EVENT:
			prepareNewsPostContents(rowPost, rowView, inflater);
			break;
		case DEPost.POST_TYPE_MEAL:
			prepareMealPostContents(rowPost, rowView, inflater);
			break;
		case DEPost.POST_TYPE_MEDICINE_RECORD:
			prepareMedicinePostContents(rowPost, rowView, inflater);
			break;
		case DEPost.POST_TYPE_PDF:
		case DEPost.POST_TYPE_TEST_RESULTS:
		case DEPost.POST_TYPE_TEST_CONTENTS:
			preparePDFPostContents(rowPost, rowView, inflater);
			break;
		}
	}

	/**
	 * Fills a medicine record card: operation label, dose line, period, times and an optional
	 * prescription image.
	 */
	private void prepareMedicinePostContents(DEPost post, View view,LayoutInflater inflater){
		try{
			Context context = view.getContext();
			DETextView operation = (DETextView)view.findViewById(R.id.medicine_operation);
			DETextView medicinePresentation = (DETextView)view.findViewById(R.id.medicine_name);
			DETextView medicinePeriod = (DETextView)view.findViewById(R.id.medicine_period);
			DETextView medicineTimes = (DETextView)view.findViewById(R.id.medicine_times);
			DETextView medicineNoPicture = (DETextView)view.findViewById(R.id.medicine_no_picture);
			ImageView medicinePrescription = (ImageView)view.findViewById(R.id.medicine_prescription);
			JSONObject content = post.getContentJSON();
			
			String operationValue = content.getString("operation");
			// Operation strings map to ids 0 to 3 and then to labels; an unknown operation stays
			// at -1 and leaves the label as the layout sets it.
			int operationId = -1;
			switch(operationValue){
			case "MEDICINE_CREATE":
				operationId = 0;
				break;
			case "MEDICINE_UPDATE":
				operationId = 1;
				break;
			case "MEDICINE_DELETE":
				operationId = 2;
				break;
			case "MEDICINE_ADMINISTRATION":
				operationId = 3;
				break;
			}
			
			switch(operationId){
			case 0:
				operation.setText(R.string.medicine_create_operation);
				break;
			case 1:
				operation.setText(R.string.medicine_update_operation);
				break;
			case 2:
				operation.setText(R.string.medicine_remove_operation);
				break;
			case 3:
				operation.setText(R.string.medicine_administration_operation);
				break;
			}
			
			String dosage = content.getString("dose");
			String medicinePresentationValue = content.getString("presentationName");
			String medicineNameValue = content.getString("medicineName");
			
			String of = context.getString(R.string.medicine_of);
			// The dose line joins dose, presentation, the localized medicine_of word and the
			// medicine name, separated by spaces.
			medicinePresentation.setText(String.format("%s %s %s %s", dosage, medicinePresentationValue,
					of, medicineNameValue));
			
			DEDate startDate = new DEDate(content.getString("startDate"));
			DEDate endDate = new DEDate(content.getString("endDate"));
			
			// An administration shows only its start date; other operations show start - end.
			if(operationValue.equals("MEDICINE_ADMINISTRATION")){
				medicinePeriod.setText(startDate.getDateFormatLocale(context));
			}else{
				medicinePeriod.setText(String.format("%s - %s", startDate.getDateFormatLocale(context),
									endDate.getDateFormatLocale(context)));
			}
			
			String medicineTimesText = bluidTimesString(content.getJSONArray("times"));
			
			// An empty times array gives an empty string, which is replaced by the
			// medicine_whenever text.
			if(medicineTimesText.equals("")){
				medicineTimesText = context.getString(R.string.medicine_whenever);
			}
			
			medicineTimes.setText(medicineTimesText);
			String mediaURL = "";
			if(content.has("mediaURL")){
				mediaURL = content.getString("mediaURL");
			}
			
			if(!mediaURL.equals("")){
				medicineNoPicture.setVisibility(View.GONE);
				medicinePrescription.setVisibility(View.VISIBLE);
				post.putInImageView(medicinePrescription, mediaURL);
				// The viewer is attached only when the cover bitmap is already available at bind
				// time; otherwise the image has no click handler for this bind.
				if(post.getAlbumCover().hasBitmap()){
					medicinePrescription.setTag(post.getAlbumCover());
					medicinePrescription.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DEImage albumCover = (DEImage)v.getTag();
							albumCover.showInImageViewer((Activity)v.getContext(),
									"com.zalrato.parents.fundamental");
						}
					});
				}
			}else{
				medicinePrescription.setVisibility(View.GONE);
				medicineNoPicture.setVisibility(View.VISIBLE);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Clears the meal list and adds one day block for each mealWeekDays entry.
	 */
	private void prepareMealPostContents(DEPost post, View view, LayoutInflater inflater){
		try{			
			JSONObject content = post.getContentJSON();
			ViewGroup mealGroup = (ViewGroup)view.findViewById(R.id.post_meal_items);
			clearViewChildren(mealGroup);
			JSONArray mealWeekDays = content.getJSONArray("mealWeekDays");
			for(int i = 0; i < mealWeekDays.length(); i++){
				JSONObject mealWeekDay = (JSONObject)mealWeekDays.get(i);
				prepareMealDay(mealGroup, mealWeekDay, inflater);
			}
		}catch(JSONException ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Joins the array with comma and space: [08:00, 14:00] gives 08:00, 14:00, and an empty array
	 * gives an empty string.
	 */
	private String bluidTimesString(JSONArray times) throws JSONException{
		String timesString = "";
		boolean isFirstTime = true;
		for(int i = 0; i < times.length(); i++){
			String time = times.getString(i);
			timesString = isFirstTime ? time : timesString.concat(", " + time);
			isFirstTime = false;
		}		
		return timesString;
	}
	
	/**
	 * Builds one meal item row, added to the list before it is filled. Text and attachment areas
	 * start hidden and are shown by matching fields, and other field types are skipped. Each
	 * attachment field rewrites the same attachment frame, so when there are several the last one
	 * is shown.
	 */
	private void prepareMealItem(ViewGroup mealItems, JSONObject item, LayoutInflater inflater){
		try{
			Context context = mealItems.getContext();
			View mealItemView = inflater.inflate(R.layout.row_post_meal_item, mealItems, false);
			mealItems.addView(mealItemView);
			
			DETextView mealName = (DETextView)mealItemView.findViewById(R.id.meal_name);
			DETextView mealTime = (DETextView)mealItemView.findViewById(R.id.meal_time);
			DETextView mealContentText = (DETextView)mealItemView.findViewById(R.id.meal_contents);
			DETextView attachmentFileName = (DETextView)mealItemView.findViewById(R.id.attachment_file_name);
			ImageView attachmentThumbnail = (ImageView)mealItemView.findViewById(R.id.attachment_thumbnail);
			LinearLayout attachmentFrame = (LinearLayout)mealItemView.findViewById(R.id.attachment_frame);

			mealName.setText(item.getString("mealItemName"));			
			mealTime.setText(item.getString("time"));
			JSONArray fields = item.getJSONArray("fields");
			
			mealContentText.setVisibility(View.GONE);
			attachmentFrame.setVisibility(View.GONE);
			
			for(int i = 0; i < fields.length(); i++){
				JSONObject field = (JSONObject)fields.get(i);
				String fieldType = field.getString("fieldType");
				switch(fieldType){
				case "largeText":
					mealContentText.setVisibility(View.VISIBLE);
					mealContentText.setText(field.getString("fieldContent"));
					break;
				case "attachment":
					JSONObject content = field.getJSONObject("fieldContent");
					final String fileName = content.getString("fileName");
					final String mediaURL = content.getString("mediaURL");
					final String mimeType = content.getString("mimeType");
					int idMediaContent = 0;
					if(content.has("idMediaContent")){
						idMediaContent = content.getInt("idMediaContent");
					}
					
					String thumbnailURL = "";
					if(content.has("thumbnailURL")){
						thumbnailURL = content.getString("thumbnailURL");
					}
					// Image attachments without a thumbnail use the media file itself as the
					// thumbnail.
					if(thumbnailURL.isEmpty() && mimeType.contains("image")){
						thumbnailURL = mediaURL;
					}
					
					// A cached thumbnail needs a positive media id and a URL. The suffix is the
					// four characters before the last four: for a URL ending abcd1234.jpg it is
					// 1234. A URL shorter than eight characters makes substring throw and ends
					// this item in the catch.
					if(idMediaContent > 0 && !thumbnailURL.isEmpty()){
						int suffixEndIndex = thumbnailURL.length() - 4;
						int suffixStartIndex = suffixEndIndex - 4;

						final String suffixName = thumbnailURL.substring(suffixStartIndex, suffixEndIndex);
						final DEImage mediaThumbnail = new DEImage();
						mediaThumbnail.setPrefix("DEMealThumbnail");
						mediaThumbnail.setSuffix(suffixName);
						mediaThumbnail.setIdMedia(idMediaContent);

						// Uses the thumbnail saved on storage if present; otherwise shows the
						// generic attachment icon and starts the download.
						if(mediaThumbnail.loadHighResFromSD()){
							attachmentThumbnail.setImageBitmap(mediaThumbnail.getBitmapImage());
						}else{
							attachmentThumbnail.setImageResource(R.drawable.ic_attachment);
							// The downloadingThumbnail flag is written into the attachment JSON
							// itself, so rebinding the same content while the download runs does
							// not start another one.
							if(!content.has("downloadingThumbnail")){
								content.put("downloadingThumbnail", true);
								DEServiceCallerURLImageGet mediaImageService = new DEServiceCallerURLImageGet((Activity)context, mediaThumbnail, thumbnailURL);
								mediaImageService.setTag(content);
								mediaThumbnail.setServiceStatus(DEServiceStatus.EXCECUTING);
								mediaImageService.doExecute();
							}
						}						
					}
					
					attachmentFrame.setVisibility(View.VISIBLE);
					attachmentFileName.setText(fileName);
					attachmentFrame.setTag(content);
					// Opens the attachment from its download file when that exists: PDFs in a PDF
					// viewer, anything else as an image. Otherwise it shows a toast, downloads to
					// that file and opens it the same way when the service finishes.
					attachmentFrame.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							final File attachmentFile = DEFileManager.doCreateDownloadFile(v.getContext(), fileName, mimeType);
							if(attachmentFile.exists()){
								if(mimeType.contains("pdf")){
									openPDF(v.getContext(), attachmentFile);
								}else{
									DEImage image = new DEImage();
									image.loadImageIfExists(attachmentFile, 2000);
									image.showInImageViewer((Activity)v.getContext(), "com.zalrato.parents.fundamental");
								}
							}else{
								Toast.makeText(v.getContext(), R.string.msg_downloading_file, Toast.LENGTH_SHORT).show();
								new DEServiceCallerFileGet((Activity)v.getContext(), mediaURL, attachmentFile) {
									@Override
									public void onServiceFinished(DEServiceResponse status, JSONObject jsonOutput)
											throws Exception {
										if(mimeType.contains("pdf")){
											openPDF(this.activity, this.getDownloadedFile().getFile());
										}else{
											DEImage image = new DEImage();
											image.loadImageIfExists(attachmentFile, 2000);
											image.showInImageViewer(this.activity, "com.zalrato.parents.fundamental");
										}
									}
									@Override
									public JSONObject getInputServiceParameter() throws Exception {
										return null;
									}
								}.doExecute();
							}
						}
					});
					break;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds a day block: the meal_of word before the weekday, the locale-formatted date, then the
	 * meal items. The block joins the list only after its items are added, so a failure here
	 * before addView drops the whole day.
	 */
	private void prepareMealDay(ViewGroup mealWeekDays, JSONObject mealWeekDayJSON, LayoutInflater inflater){
		try{
			JSONSafe mealWeekDay = new JSONSafe(mealWeekDayJSON);
			View mealDayView = inflater.inflate(R.layout.row_post_meal_day, mealWeekDays, false);
			DETextView mealDayName = (DETextView)mealDayView.findViewById(R.id.meal_day_name);
			String of = mealWeekDays.getContext().getString(R.string.meal_of);
			mealDayName.setText(of + " " + mealWeekDay.getString("weekDay"));
			DEDate mealDayDate = new DEDate(mealWeekDay.getString("weekDate"));
			DETextView mealDayDateText = (DETextView)mealDayView.findViewById(R.id.meal_day_date);
			mealDayDateText.setText(mealDayDate.getDateFormatLocale(mealWeekDays.getContext()));
			ViewGroup mealDayItems = (ViewGroup)mealDayView.findViewById(R.id.meal_day_items);
			
			JSONArray mealItems = mealWeekDay.getJSONArray("mealItems");
			for(int i = 0; i < mealItems.length(); i++){
				JSONObject mealItem = (JSONObject)mealItems.get(i);
				prepareMealItem(mealDayItems, mealItem, inflater);
			}
			mealWeekDays.addView(mealDayView);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Removes children from last to first so the remaining indexes stay valid; a null layout is
	 * ignored.
	 */
	private void clearViewChildren(ViewGroup layout){
		if(layout != null){
			for(int i = layout.getChildCount() - 1; i >= 0; i--){
				layout.removeViewAt(i);
			}
		}
	}
	
	/**
	 * Sets the text first, then turns web addresses in it into clickable links.
	 */
	private void prepareTextPostContents(DEPost textPost, TextView textPostView, Context context){
		textPostView.setText(textPost.getContentText());
		Linkify.addLinks(textPostView, Linkify.WEB_URLS);
	}
	
	/**
	 * Offers remove and cancel in a list dialog. Only index 0 (remove) acts; picking cancel just
	 * closes the dialog.
	 */
	private void showPostOptions(final DEPost post, final Context context){
		String removePostText = context.getResources().getString(R.string.remove_post);
		String cancelText = context.getResources().getString(R.string.cancel);

		final AlertDialog.Builder adb = new AlertDialog.Builder(context);
		DEActionsAdapter adapter = new DEActionsAdapter();
		adapter.clearActions();
		adapter.addAction(removePostText, R.drawable.ic_action_discard_dark);
		adapter.addAction(cancelText, R.drawable.ic_action_cancel_dark);
		
		adb.setTitle(context.getResources().getString(R.string.choose_option));
		adb.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					confirmRemovePost(post, context);
					break;
				}
			}
		});
		adb.show();
	}
	
	/**
	 * Asks for confirmation; only the positive answer removes the post, and the negative one does
	 * nothing.
	 */
	private void confirmRemovePost(final DEPost post, final Context context){
		DEWindowHelper.showDialogConfirm(context, 
				context.getResources().getString(R.string.msg_confirm_post_remove), 
				new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removePost(post, context);
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
	}
	
	/**
	 * Starts the removal and redraws the list right after starting it.
	 */
	private void removePost(DEPost post, Context context){
		DEPostRemover postRemover = new DEPostRemover((Activity)context, timelineHolder, post);
		postRemover.doExecute();
		DEFeedAdapter.this.notifyDataSetChanged();
	}
	
	/**
	 * Base for the answer text watcher. It carries the question's DESurveyAnswer so the anonymous
	 * subclass in prepareSurveyQuestion can write edits to it through the inherited field.
	 */
	private abstract class DESurveyTextWatcher implements TextWatcher{
		protected DESurveyAnswer answer;
		
		public DESurveyTextWatcher(DESurveyAnswer answer){
			this.answer = answer;
		}
	}
}

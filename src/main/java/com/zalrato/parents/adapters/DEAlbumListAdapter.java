/*
 * Feeds a list one row per DEAlbum added, reusing recycled row views. While an album's picture
 * status is UNKNOWN, getView tries the copy saved on the SD card, and failing that starts a
 * DEServiceCallerURLImageGet that fills the DEImage. A placeholder shows until a later getView
 * finds the bitmap.
 */
package com.zalrato.parents.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEAlbum;

import java.util.ArrayList;

/**
 * One row per album media: its picture, fetched once (the activity saves it and refreshes the
 * list), and a spinner while the picture or a video download runs.
 */
public class DEAlbumListAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<DEAlbum> albumList = new ArrayList<DEAlbum>();

	public DEAlbumListAdapter(Activity activity) {
		this.activity = activity;
	}

	public void addAlbumList(DEAlbum album) {
		albumList.add(album);
	}

	@Override
	public int getCount() {
		return albumList.size();
	}

	@Override
	public Object getItem(int position) {
		return albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.row_album_list, parent, false);
		}
		DEAlbum album = albumList.get(position);
		ImageView thumbnail = (ImageView) view.findViewById(R.id.album_thumbnail);
		ProgressBar loading = (ProgressBar) view.findViewById(R.id.album_loading);

		// Videos show their thumbnail and images the image itself, as the feed's album cover does.
		String url = album.getMimeType().contains("video") ? album.getThumbnailURL() : album.getMediaURL();
		DEImage image = album.getImage();
		// The download starts only while the status is UNKNOWN, and the status is set to
		// EXCECUTING before doExecute. Later getView calls for the same row then start no second
		// download, and an empty address keeps the placeholder.
		if (image.getServiceStatus() == DEServiceStatus.UNKNOWN && !url.isEmpty()) {
			// The prefix is the address's last path segment, so ".../media/a1.jpg" gives "a1.jpg".
			image.setPrefix(url.substring(url.lastIndexOf('/') + 1));
			image.setIdMedia(1);
			if (!image.loadHighResFromSD()) {
				DEServiceCallerURLImageGet service = new DEServiceCallerURLImageGet(activity, image, url);
				image.setServiceStatus(DEServiceStatus.EXCECUTING);
				service.doExecute();
			}
		}

		if (image.hasBitmap()) {
			thumbnail.setImageBitmap(image.getBitmapImage());
		} else {
			thumbnail.setImageResource(R.drawable.ic_attachment);
		}
		// The spinner also shows during a video download, which is tracked apart from the
		// picture's status.
		loading.setVisibility(album.isDownloadingVideo() || image.getServiceStatus() == DEServiceStatus.EXCECUTING ? View.VISIBLE : View.GONE);
		return view;
	}
}

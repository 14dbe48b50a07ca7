package com.zalrato.parents.models;

import com.zalrato.common.file.DEImage;

/**
 * One image or video of an album post. Its picture (the thumbnail of a video, the image itself
 * otherwise) is cached under the media file name.
 */
public class DEAlbum {

	private String thumbnailURL = "";
	private String mediaURL = "";
	private String mimeType = "";
	private boolean coverPageImage;
	private boolean downloadingVideo;
	private final DEImage image = new DEImage();

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public String getMediaURL() {
		return mediaURL;
	}

	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setCoverPageImage(boolean coverPageImage) {
		this.coverPageImage = coverPageImage;
	}

	/**
	 * The last part of the media URL, e.g. ".../files/video3.mp4" gives "video3.mp4".
	 */
	public String getFileName() {
		return mediaURL.substring(mediaURL.lastIndexOf('/') + 1);
	}

	public boolean isDownloadingVideo() {
		return downloadingVideo;
	}

	public void setDownloadingVideo(boolean downloadingVideo) {
		this.downloadingVideo = downloadingVideo;
	}

	public DEImage getImage() {
		return image;
	}
}

/*
 * Android activity that lists an album's media files, passed in the launching Intent as a JSON
 * string, and opens the one the user taps. onCreate builds the list from the "albumFiles" extra
 * and leaves out entries marked as cover page images. A tapped image opens in an image viewer. A
 * tapped video opens from a local download file, and is downloaded first if that file is missing,
 * with the row flagged as downloading meanwhile. The title comes from the intent and is saved and
 * restored with the instance state, and each lifecycle or callback failure is reported through
 * DEBug and shown in an error dialog.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEVideo;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerFileGet;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DEAlbumListAdapter;
import com.zalrato.parents.models.DEAlbum;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEAlbumListView extends Activity implements AdapterView.OnItemClickListener, DEServiceCaller.ServiceCallback {
    private ListView listViewAlbum;
    /**
     * Holds the DEAlbum rows; every change to a row's state is followed by notifyDataSetChanged on
     * this adapter so the list redraws.
     */
    private DEAlbumListAdapter albumListAdapter;


    public DEAlbumListView() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_album_list);
            DEFileManager.setContext(this);

            doInitFragments();
            doInitControls();
            // Runs after doInitControls so that a title saved before recreation replaces the one
            // just taken from the intent.
            doLoadSavedInstance(savedInstanceState);
        } catch (Exception error) {
            final String tag = this.getClass().getSimpleName();
            new DEBug(tag, "onCreate", error).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, error);
        }
    }

    @Override
    protected void onResume() {
        try {
            doInitFragments();
        } catch (Exception error) {
            final String tag = this.getClass().getSimpleName();
            new DEBug(tag, "onResume", error).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, error);
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            doPostSavedInstance(outState);
        } catch (Exception error) {
            final String tag = this.getClass().getSimpleName();
            new DEBug(tag, "onSaveInstanceState", error).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, error);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home: {
                    finish();
                }
                break;
            }
            // Returns true for every item, including ones not handled above, so the menu event is
            // always reported as consumed.
            return true;
        } catch (Exception error) {
            final String tag = this.getClass().getSimpleName();
            new DEBug(tag, "onOptionsItemSelected", error).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, error);
        }
        return true;
    }


    private void doInitControls() throws Exception {
        getActionBar().setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();
        // The title comes from the "postTitle" extra and is replaced by the saved title when state
        // is restored.
        setTitle(intent.getStringExtra("postTitle"));

        albumListAdapter = new DEAlbumListAdapter(this);

        listViewAlbum = (ListView) findViewById(R.id.album_list);
        listViewAlbum.setAdapter(albumListAdapter);
        listViewAlbum.setOnItemClickListener(this);

        // Get parameter
        final String albumData = intent.getStringExtra("albumFiles");
        // The extra must be a JSON array string; a missing or malformed value throws here and is
        // caught by onCreate, which reports it and shows the error dialog.
        JSONArray jsonArray = new JSONArray(albumData);
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONSafe data = new JSONSafe(jsonArray.getJSONObject(i));
            // Cover page entries are skipped, so an array of three entries whose first is a cover
            // page yields two rows.
            if (data.getBoolean("isCoverPageImage") == false) {
                DEAlbum model = new DEAlbum();
                model.setThumbnailURL(data.getString("thumbnailURL"));
                model.setMediaURL(data.getString("mediaURL"));
                model.setMimeType(data.getString("mimeType"));
                model.setCoverPageImage(false);
                albumListAdapter.addAlbumList(model);
            }
        }
    }

    private void doPostSavedInstance(Bundle outState) throws Exception {
        // Stored under "title", the same key doLoadSavedInstance reads back.
        outState.putString("title", getTitle().toString());
    }

    private void doLoadSavedInstance(Bundle savedInstanceState) throws Exception {
        if (savedInstanceState != null) {
            setTitle(savedInstanceState.getString("title"));
        }
    }


    private void doInitFragments() throws Exception {
    }

    private void openVideo(final DEAlbum album) {
        // The local path depends only on the album's file name, so a video downloaded once is
        // found by the existence check below and opened without another download.
        final File file = DEFileManager.doCreateDownloadFile(this, album.getFileName(), "video/mp4");
        final DEVideo video = new DEVideo();
        video.setAbsolutePath(file.getAbsolutePath());
        if (file.exists() == false) {
            new DEServiceCallerFileGet(this, album.getMediaURL(), file) {
                @Override
                public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject parameter) throws Exception {
                    album.setDownloadingVideo(false);
                    albumListAdapter.notifyDataSetChanged();
                    // Runs only after the download service finishes; only a finished download
                    // exists at the path set above. The downloading flag is cleared first so the
                    // row stops showing progress even if the viewer call throws.
                    if (serviceResponse.isResponseOk())
                        video.showInVideoViewer(activity, "com.zalrato.parents.fundamental");
                }

                @Override
                public JSONObject getInputServiceParameter() throws Exception {
                    // The file request sends no input parameters.
                    return null;
                }
            }.doExecute();

            // The row is flagged only after the download has been started; onServiceFinished
            // clears the flag again whether or not the download succeeded.
            album.setDownloadingVideo(true);
            albumListAdapter.notifyDataSetChanged();

        } else {
            // The file is already on disk, so it opens directly and no downloading flag is set.
            video.showInVideoViewer(this, "com.zalrato.parents.fundamental");
        }
    }

    @Override
    public void onServiceStart(DEServiceCaller serviceCaller) {

    }


    @Override
    public void onServiceFinish(DEServiceCaller serviceCaller) {
        try {
            // A null caller or a missing or failed response is ignored, and the list is left
            // unchanged.
            DEServiceResponse serviceResponse = serviceCaller != null ? serviceCaller.getServiceResponse() : null;
            if (serviceResponse != null && serviceResponse.isResponseOk()) {
                // Only image-fetch callers are handled: the fetched image is saved and the list is
                // redrawn so rows can show it. Results from other caller types are ignored here.
                if (serviceCaller instanceof DEServiceCallerURLImageGet) {
                    ((DEServiceCallerURLImageGet) serviceCaller).getImage().saveImage();
                    albumListAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception error) {
            final String tag = this.getClass().getSimpleName();
            new DEBug(tag, "onServiceFinish", error).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, error);
        }
    }

    @Override
    public void onServiceCancel(DEServiceCaller serviceCaller) {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, final long row) {
        try {
            // Takes the row from the ListView's adapter and casts it to DEAlbum, the only type
            // added in doInitControls.
            final DEAlbum album = (DEAlbum) listViewAlbum.getItemAtPosition(position);
            // Any MIME type containing "video", such as "video/mp4", goes to the download-or-open
            // path, and anything else is shown as an image. A null MIME type throws and is caught
            // below.
            if (album.getMimeType().contains("video")) {
                openVideo(album);
            } else {
                album.getImage().showInImageViewer(this, "com.zalrato.parents.fundamental");
            }
        } catch (Exception e) {
            final String tag = this.getClass().getSimpleName();
            new DEBug(tag, "onItemClick", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }
}

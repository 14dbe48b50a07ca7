/*
 * Lists school documents fetched by DEDocumentsLoader, through an anonymous adapter that reads
 * straight from the loader's list and marks unread entries. A tap records the view through
 * DEDocumentRecordView and marks the document read locally. It then picks one of three ways to
 * show it: a file URL is downloaded to the downloads folder and opened by type; failing that, a
 * link opens in a viewing app; otherwise the text appears in a dialog. Only the documents loader
 * drives the progress bar and the error dialog.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerFileGet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEDocumentRecordView;
import com.zalrato.parents.controlers.DEDocumentsLoader;
import com.zalrato.parents.models.DEDocument;

import java.io.File;

import org.json.JSONObject;

/**
 * The school's documents (DEWhiteLabelInterface.getDocumentsIntent). Opening one records the view
 * and shows its file, link or text.
 */
public class DEDocumentListView extends Activity implements DEServiceCaller.ServiceCallback, AdapterView.OnItemClickListener {

	/**
	 * Created in onCreate only after the adapter is attached, so the adapter must cope with it
	 * being null.
	 */
	private DEDocumentsLoader documentsLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_document_list);
			getActionBar().setDisplayHomeAsUpEnabled(true);

			ListView list = (ListView) findViewById(R.id.documentList);
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);

			documentsLoader = new DEDocumentsLoader(this);
			documentsLoader.doExecute();
		} catch (Exception error) {
			new DEBug(getClass().getSimpleName(), "onCreate", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			final DEDocument document = (DEDocument) adapter.getItem(position);
			new DEDocumentRecordView(this, document).doExecute();
			// Marked read at once, without waiting for the record call, so the unread marker
			// disappears on this tap.
			document.setIsRead(true);
			adapter.notifyDataSetChanged();

			if (!document.getDocumentURL().isEmpty()) {
				// A file without a name gets one from the document id; id 7 gives
				// "documento_7.pdf".
				String fileName = document.getFileName().isEmpty() ? "documento_" + document.getIdSchoolDocument() + ".pdf" : document.getFileName();
				File file = DEFileManager.doCreateDownloadFile(this, fileName, document.getMimeType());
				new DEServiceCallerFileGet(this, document.getDocumentURL(), file) {
					@Override
					public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject parameter) throws Exception {
						if (serviceResponse.isResponseOk()) {
							openFile(getDownloadedFile().getFile(), document.getMimeType());
						}
					}

					@Override
					public JSONObject getInputServiceParameter() throws Exception {
						return null;
					}
				}.doExecute();
			} else if (!document.getDocumentLink().isEmpty()) {
				// A link is used only when there is no file URL; text is the last resort.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(document.getDocumentLink())));
			} else {
				new AlertDialog.Builder(this).setTitle(document.getTitle()).setMessage(document.getDocumentText())
						.setPositiveButton(R.string.ok, null).show();
			}
		} catch (Exception error) {
			new DEBug(getClass().getSimpleName(), "onItemClick", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	private void openFile(File file, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// An empty MIME type falls back to DEFileManager.FILE_TYPE_PDF, in line with the ".pdf"
		// name given to unnamed files.
		intent.setDataAndType(FileProvider.getUriForFile(this, "com.zalrato.parents.fundamental", file), mimeType.isEmpty() ? DEFileManager.FILE_TYPE_PDF : mimeType);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// The list may ask for a count before the loader exists, and then shows no rows.
			return documentsLoader == null ? 0 : documentsLoader.getDocuments().size();
		}

		@Override
		public Object getItem(int position) {
			return documentsLoader.getDocuments().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.row_document, parent, false);
			}
			DEDocument document = (DEDocument) getItem(position);
			((TextView) view.findViewById(R.id.documentTitle)).setText(document.getTitle());
			// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
			// shift.
			view.findViewById(R.id.documentUnread).setVisibility(document.isRead() ? View.INVISIBLE : View.VISIBLE);
			return view;
		}
	};

	@Override
	public void onServiceStart(DEServiceCaller caller) {
		if (caller instanceof DEDocumentsLoader) {
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onServiceFinish(DEServiceCaller caller) {
		// The record and download callers also report here and are ignored, apart from
		// onServiceCancel hiding the progress bar for any caller.
		if (caller instanceof DEDocumentsLoader) {
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			if (!caller.getServiceResponse().isResponseOk()) {
				DEWindowHelper.showDialogAlert(this, caller.getServiceResponse().getServiceError().getMappedErrorMessage(this), null);
			}
			// Refreshed even after a failure, so the list shows whatever the loader holds.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onServiceCancel(DEServiceCaller caller) {
		findViewById(R.id.progressBar).setVisibility(View.GONE);
	}
}

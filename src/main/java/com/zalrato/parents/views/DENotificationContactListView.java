/*
 * Runs a two-screen messaging view in one activity: a searchable list of channels and, once one is
 * picked, that channel's messages. showContacts and openChannel swap the content view and rebind
 * listeners, and currentContact records which screen is up, so Back and Up return from messages to
 * channels. Every service call reports to onServiceFinish, which dispatches on the caller.
 * Contacts refresh the list and may open the channel named by "openChannelByName"; messages
 * replace the list and the last one is confirmed read. Upload addresses start the file upload, and
 * attachment loaders open what they fetched. Outgoing pictures, files and audio are added to the
 * message list at once.
 */
package com.zalrato.parents.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.file.DEUploadFile;
import com.zalrato.common.services.DEConnectionManager;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.views.DEAudioPlayer;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEGetUploadURLs;
import com.zalrato.parents.controlers.DENotificationAttachmentLoader;
import com.zalrato.parents.controlers.DENotificationContactLoader;
import com.zalrato.parents.controlers.DENotificationFilePost;
import com.zalrato.parents.controlers.DENotificationImageOriginalLoader;
import com.zalrato.parents.controlers.DENotificationImagePost;
import com.zalrato.parents.controlers.DENotificationLoader;
import com.zalrato.parents.controlers.DENotificationReadConfirmation;
import com.zalrato.parents.models.DENotificationContact;
import com.zalrato.parents.models.DENotificationMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The channels the user can write to, narrowed by a search term, and the messages of the chosen
 * one. Its last message is confirmed read. Where "enable.send" allows, a picture or a file can be
 * sent to the channel, and an audio message where "enable.send.audio" allows. A tap on a message
 * opens its attachment: a picture at full size, an audio in its player, a file in its viewer.
 * "openChannelByName" opens that channel at once.
 */
public class DENotificationContactListView extends Activity implements DEServiceCaller.ServiceCallback {

	/**
	 * Authority given to FileProvider when attachments and full-size pictures are opened.
	 */
	private static final String FILE_PROVIDER_AUTHORITY = "com.zalrato.parents.fundamental";
	/**
	 * Request codes keep the picture pick, the file pick and the microphone permission apart in
	 * their callbacks.
	 */
	private static final int REQUEST_IMAGE = 1;
	private static final int REQUEST_FILE = 2;
	private static final int REQUEST_AUDIO_PERMISSION = 3;

	private boolean enableSend = false;
	private boolean enableSendAudio = false;
	/**
	 * Cleared after the first successful contact load, so the named channel is opened at most
	 * once.
	 */
	private String openChannelByName = "";

	/**
	 * The loaders are created once and reused, which lets onServiceFinish tell them apart by
	 * identity.
	 */
	private final DENotificationContactLoader contactLoader = new DENotificationContactLoader(this);
	private final DENotificationLoader messageLoader = new DENotificationLoader(this);
	private final DENotificationImageOriginalLoader imageOriginalLoader = new DENotificationImageOriginalLoader(this);
	private final ArrayList<DENotificationMessage> messages = new ArrayList<>();
	/**
	 * Links each upload-address request to the message it belongs to, until doUpload removes the
	 * entry.
	 */
	private final HashMap<DEGetUploadURLs, DENotificationMessage> pendingUploads = new HashMap<>();
	private final ContactAdapter contactAdapter = new ContactAdapter();
	private final MessageAdapter messageAdapter = new MessageAdapter();
	/**
	 * Null while the channel list is shown, otherwise the open channel. Back, picked results and
	 * posts all depend on it.
	 */
	private DENotificationContact currentContact;

	/**
	 * Non-null only while a recording runs; toggleAudioRecording uses it to decide between start
	 * and stop.
	 */
	private MediaRecorder audioRecorder;
	private File audioFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle param = getIntent().getExtras();
			// Without extras every option keeps its default: nothing can be sent and no channel is
			// opened.
			if (param != null) {
				enableSend = param.getBoolean("enable.send", false);
				enableSendAudio = param.getBoolean("enable.send.audio", false);
				openChannelByName = param.getString("openChannelByName", "");
			}
			if (getActionBar() != null) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
			// The list is shown empty first and filled when contactLoader finishes.
			showContacts();
			contactLoader.doExecute();
		} catch (Exception error) {
			new DEBug(this.getClass().getSimpleName(), "onCreate", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	private void showContacts() {
		// Marks the channel screen as closed before the layout is replaced.
		currentContact = null;
		// Each call inflates a fresh layout, so every view and listener is bound again and the
		// search box starts empty.
		setContentView(R.layout.view_notification_contact_list);
		ListView contactList = (ListView) findViewById(R.id.notificationContactList);
		contactList.setAdapter(contactAdapter);
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChannel((DENotificationContact) contactAdapter.getItem(position));
			}
		});
		findViewById(R.id.searchNotificationContactButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				findViewById(R.id.progressBarNotificationContactList).setVisibility(View.VISIBLE);
				// A search reloads the contacts with the typed term and shows the search progress
				// bar.
				contactLoader.setSearchTerm(((EditText) findViewById(R.id.searchNotificationContact)).getText().toString());
				contactLoader.doExecute();
			}
		});
	}

	private void openChannel(DENotificationContact contact) {
		currentContact = contact;
		// The previous channel's messages are dropped before the new layout and loader run.
		messages.clear();
		setContentView(R.layout.view_notification_message_list);
		((TextView) findViewById(R.id.notificationChannelName)).setText(contact.getName());
		ListView messageList = (ListView) findViewById(R.id.notificationMessageList);
		messageList.setAdapter(messageAdapter);
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openAttachment((DENotificationMessage) messageAdapter.getItem(position));
			}
		});
		findViewById(R.id.sendImage).setVisibility(enableSend ? View.VISIBLE : View.GONE);
		findViewById(R.id.sendFile).setVisibility(enableSend ? View.VISIBLE : View.GONE);
		// Audio needs both flags; pictures and files need only enable.send.
		findViewById(R.id.sendAudio).setVisibility(enableSend && enableSendAudio ? View.VISIBLE : View.GONE);
		findViewById(R.id.sendImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
			}
		});
		findViewById(R.id.sendFile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_FILE);
			}
		});
		findViewById(R.id.sendAudio).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleAudioRecording();
			}
		});
		// The loader is given the contact before it runs; its result is handled in
		// onServiceFinish.
		messageLoader.setContact(contact);
		messageLoader.doExecute();
	}

	@Override
	public void onBackPressed() {
		// On the message screen, Back returns to the channels instead of closing the activity.
		if (currentContact != null) {
			showContacts();
			// The contact list layout was just rebuilt, so the adapter is notified and the search
			// progress bar is hidden.
			contactAdapter.notifyDataSetChanged();
			findViewById(R.id.progressBarNotificationContactList).setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up behaves exactly like Back.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// Sending ------------------------------------------------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, results without data, and results that arrive after leaving the channel
		// are ignored.
		if (resultCode != RESULT_OK || data == null || data.getData() == null || currentContact == null) {
			return;
		}
		try {
			Uri uri = data.getData();
			if (requestCode == REQUEST_IMAGE) {
				// The picture is decoded and added to the list at once, marked EXCECUTING, then
				// posted to the current channel by DENotificationImagePost.
				DENotificationMessage message = newMessage(DEFileManager.FILE_TYPE_IMAGE, "");
				message.setImage(new DEImage(DEFileManager.doDecodeImageUri(uri, this, 1024)));
				message.getImage().setServiceStatus(DEServiceStatus.EXCECUTING);
				DENotificationImagePost imagePost = new DENotificationImagePost(this);
				imagePost.setMessage(message);
				imagePost.setDestination(currentContact);
				imagePost.doExecute();
			} else if (requestCode == REQUEST_FILE) {
				// The MIME type comes from the content resolver, otherwise from the extension of
				// the last path segment, otherwise application/octet-stream. For a segment
				// "notes.pdf" with no resolver type, the extension pdf gives application/pdf.
				String mimeType = getContentResolver().getType(uri);
				String fileName = uri.getLastPathSegment();
				if (mimeType == null) {
					String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
					mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				}
				// The content is copied into the cache directory under that name, so the upload
				// can read it as a file.
				File file = new File(getCacheDir(), fileName);
				DEFileManager.UriDataToFile(uri, file, this);
				sendFile(file, mimeType == null ? "application/octet-stream" : mimeType, fileName);
			}
		} catch (Exception error) {
			new DEBug(this.getClass().getSimpleName(), "onActivityResult", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	/**
	 * A message of the user, shown at once while it is sent.
	 */
	private DENotificationMessage newMessage(String mimeType, String originalFileName) {
		// Marks the message as the user's and appends it, so it shows before any request finishes.
		DENotificationMessage message = new DENotificationMessage();
		message.setMimeType(mimeType);
		message.setOriginalFileName(originalFileName);
		message.setSentByResponsible(true);
		messages.add(message);
		messageAdapter.notifyDataSetChanged();
		return message;
	}

	/**
	 * Asks for an upload address, uploads the file there, then records the message.
	 */
	private void sendFile(File file, String mimeType, String fileName) {
		// The message keeps the local path until doUpload replaces it with the uploaded path.
		DENotificationMessage message = newMessage(mimeType, fileName);
		message.setFilePath(file.getAbsolutePath());
		ArrayList<DEUploadFile> uploads = new ArrayList<>();
		// A single upload entry is requested, which is why doUpload reads index 0.
		uploads.add(new DEUploadFile(mimeType));
		DEGetUploadURLs getUploadURLs = new DEGetUploadURLs(this, this, uploads);
		// Stored before execution so the finished request can find its message.
		pendingUploads.put(getUploadURLs, message);
		getUploadURLs.doExecute();
	}

	private void doUpload(final DEGetUploadURLs getUploadURLs) {
		// Removing the entry means each address request is handled once.
		final DENotificationMessage message = pendingUploads.remove(getUploadURLs);
		final DEUploadFile upload = getUploadURLs.getFileUploads().get(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The read and the PUT run off the main thread, and the whole file is read
					// into memory first.
					byte[] contents = Files.readAllBytes(new File(message.getFilePath()).toPath());
					DEConnectionManager.doRequest("PUT", upload.getUploadAddress(), contents, null);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Back on the main thread, the path becomes the uploaded one, and the
							// message is posted to the channel that is open at this moment.
							message.setFilePath(upload.getFilePath());
							DENotificationFilePost filePost = new DENotificationFilePost(DENotificationContactListView.this, message);
							filePost.setDestination(currentContact);
							filePost.doExecute();
						}
					});
				} catch (final Exception error) {
					// An upload error only shows the dialog; the message stays in the list.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DEWindowHelper.showDialogUnexpectedError(DENotificationContactListView.this, error);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * The first tap starts recording, the second stops it and sends the audio.
	 */
	private void toggleAudioRecording() {
		try {
			// When starting without the microphone permission, it asks for it and returns.
			// onRequestPermissionsResult calls back here once it is granted, so a single tap is
			// enough.
			if (audioRecorder == null) {
				if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO_PERMISSION);
					return;
				}
				// Each recording goes to a new temporary .m4a file in the cache, as AAC in an
				// MPEG-4 container. Source, format, encoder and output are set before prepare, and
				// prepare comes before start.
				audioFile = File.createTempFile("audio", ".m4a", getCacheDir());
				audioRecorder = new MediaRecorder();
				audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				audioRecorder.setOutputFile(audioFile.getAbsolutePath());
				audioRecorder.prepare();
				audioRecorder.start();
				((Button) findViewById(R.id.sendAudio)).setText(R.string.notification_stop_audio);
			} else {
				// Stopping releases the recorder and clears the field so the next tap starts a new
				// recording; the file is then sent like any picked file.
				audioRecorder.stop();
				audioRecorder.release();
				audioRecorder = null;
				((Button) findViewById(R.id.sendAudio)).setText(R.string.notification_send_audio);
				sendFile(audioFile, DEFileManager.FILE_TYPE_AUDIO, audioFile.getName());
			}
		} catch (Exception error) {
			new DEBug(this.getClass().getSimpleName(), "toggleAudioRecording", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a grant for the audio request resumes recording; a denial does nothing.
		if (requestCode == REQUEST_AUDIO_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			toggleAudioRecording();
		}
	}

	// Opening ------------------------------------------------------------------------------------

	private void openAttachment(DENotificationMessage message) {
		// A message with id 0 has no attachment to fetch, so the tap is ignored.
		if (message.getIdMessage() == 0) {
			return;
		}
		if (message.isImage()) {
			// The picture is fetched at full size and shown in the image viewer from
			// onServiceFinish.
			imageOriginalLoader.setIdNotification(message.getIdMessage());
			imageOriginalLoader.doExecute();
		} else if (!message.getMediaURL().isEmpty()) {
			// Cached under a name built from "recado", the id and the original name; id 42 and
			// "a.pdf" give recado42_a.pdf.
			File file = DEFileManager.doCreateDownloadFile(this, "recado" + message.getIdMessage() + "_" + message.getOriginalFileName(), message.getMimeType());
			DENotificationAttachmentLoader attachmentLoader = new DENotificationAttachmentLoader(this, message, file);
			attachmentLoader.setProgressObserver(new DENotificationDownloadProgressObserver(message));
			// When that file already exists, setResponseToOK is called and the file is opened
			// directly, without downloading.
			if (file.exists()) {
				attachmentLoader.setResponseToOK();
				openFile(message, file);
			} else {
				attachmentLoader.doExecute();
			}
		}
	}

	private void openFile(DENotificationMessage message, File file) {
		// Audio plays in its row's player when the message has a bound row. Everything else goes
		// to an outside app through a chooser, with read permission on a FileProvider URI.
		if (message.isAudio() && message.getView() != null) {
			((DEAudioPlayer) message.getView().findViewById(R.id.messageAudio)).play(this, Uri.fromFile(file));
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file), message.getMimeType());
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(intent, null));
		}
	}

	// Service callbacks --------------------------------------------------------------------------

	@Override
	public void onServiceStart(DEServiceCaller serviceCaller) {
	}

	@Override
	public void onServiceCancel(DEServiceCaller serviceCaller) {
		// Any cancelled call shows the timeout dialog.
		DEWindowHelper.showDialogTimeout(this, null, null);
	}

	@Override
	public void onServiceFinish(DEServiceCaller serviceCaller) {
		try {
			if (!serviceCaller.getServiceResponse().isResponseOk()) {
				// Failed thumbnail downloads stay silent; any other failure shows the mapped error
				// message.
				if (!(serviceCaller instanceof DEServiceCallerURLImageGet)) {
					DEWindowHelper.showDialogAlert(this, serviceCaller.getServiceResponse().getServiceError().getMappedErrorMessage(this), null);
				}
			} else if (serviceCaller == contactLoader) {
				contactAdapter.notifyDataSetChanged();
				// Opens the requested channel only if a contact with that exact name is in the
				// loaded list.
				if (!openChannelByName.isEmpty()) {
					DENotificationContact contact = contactLoader.getContacts().findByName(openChannelByName);
					openChannelByName = "";
					if (contact != null) {
						openChannel(contact);
					}
				}
			} else if (serviceCaller == messageLoader) {
				messages.clear();
				messages.addAll(messageLoader.getNotification().getMessages().getList());
				messageAdapter.notifyDataSetChanged();
				if (!messages.isEmpty()) {
					DENotificationReadConfirmation readConfirmation = new DENotificationReadConfirmation(this);
					readConfirmation.setContact(currentContact);
					// The last message in the list is the one confirmed as read.
					readConfirmation.setIdNotification(messages.get(messages.size() - 1).getIdMessage());
					readConfirmation.doExecute();
				}
			} else if (serviceCaller instanceof DEGetUploadURLs) {
				doUpload((DEGetUploadURLs) serviceCaller);
			} else if (serviceCaller == imageOriginalLoader) {
				imageOriginalLoader.getImage().showInImageViewer(this, FILE_PROVIDER_AUTHORITY);
			} else if (serviceCaller instanceof DENotificationAttachmentLoader) {
				DENotificationAttachmentLoader attachmentLoader = (DENotificationAttachmentLoader) serviceCaller;
				openFile(attachmentLoader.getMessage(), attachmentLoader.getDownloadedFile().getFile());
			} else {
				// Sent messages and downloaded thumbnails.
				messageAdapter.notifyDataSetChanged();
				// Both lists are refreshed, since a finished thumbnail may belong to either.
				contactAdapter.notifyDataSetChanged();
			}
		} catch (Exception error) {
			new DEBug(this.getClass().getSimpleName(), "onServiceFinish", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	/**
	 * Downloads an image once, into the DEImage that shows it.
	 */
	private void showImage(ImageView imageView, DEImage image, String url) {
		// Shows the bitmap if present, otherwise a placeholder. Only an image whose status is
		// UNKNOWN and that has a URL is requested. Setting EXCECUTING first keeps later getView
		// calls from starting the same download again.
		if (image.hasBitmap()) {
			imageView.setImageBitmap(image.getBitmapImage());
		} else {
			imageView.setImageResource(R.drawable.img_person_none);
			if (!url.isEmpty() && image.getServiceStatus() == DEServiceStatus.UNKNOWN) {
				image.setServiceStatus(DEServiceStatus.EXCECUTING);
				new DEServiceCallerURLImageGet(this, image, url).doExecute();
			}
		}
	}

	// Adapters -----------------------------------------------------------------------------------

	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Count and rows come straight from the loader's list, so the adapter must be notified
			// after each load.
			return contactLoader.getContacts().getList().size();
		}

		@Override
		public Object getItem(int position) {
			return contactLoader.getContacts().getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_notification_contact, parent, false);
			}
			DENotificationContact contact = (DENotificationContact) getItem(position);
			((TextView) view.findViewById(R.id.contactName)).setText(contact.getName());
			((TextView) view.findViewById(R.id.contactStudentName)).setText(contact.getStudentName());
			showImage((ImageView) view.findViewById(R.id.contactImage), contact.getImage(), contact.getThumbnailURL());
			return view;
		}
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_notification_message, parent, false);
			}
			DENotificationMessage message = messages.get(position);
			// Binds the message to its row so openFile can reach the audio player; recycled rows
			// are rebound here to whichever message they now show.
			message.setView(view);
			TextView text = (TextView) view.findViewById(R.id.messageText);
			text.setText(message.getMessage());
			text.setVisibility(message.getMessage().isEmpty() ? View.GONE : View.VISIBLE);
			ImageView image = (ImageView) view.findViewById(R.id.messageImage);
			image.setVisibility(message.isImage() ? View.VISIBLE : View.GONE);
			if (message.isImage()) {
				showImage(image, message.getImage(), message.getMediaURL());
			}
			TextView fileName = (TextView) view.findViewById(R.id.textOriginalFileName);
			fileName.setText(message.getOriginalFileName());
			fileName.setVisibility(message.getOriginalFileName().isEmpty() ? View.GONE : View.VISIBLE);
			// The player shows only for audio. The status reads "sending" for the user's messages
			// with id 0 whose image is not COMPLETED, "sent" for the user's other messages, and
			// "received" for the rest.
			view.findViewById(R.id.messageAudio).setVisibility(message.isAudio() ? View.VISIBLE : View.GONE);
			((TextView) view.findViewById(R.id.messageStatus)).setText(message.isSentByResponsible()
					? (message.getIdMessage() == 0 && message.getImage().getServiceStatus() != DEServiceStatus.COMPLETED ? R.string.notification_sending : R.string.notification_sent)
					: R.string.notification_received);
			return view;
		}
	}
}

/*
 * Tests for DENotificationContactListView, the messages screen opened from the menu's top-left
 * tile. They check results both on screen and in the backend's notifications list and files map.
 * openContacts stores the screen in a field that contacts, messages and pick read, so it must run
 * first in each test. pick answers the chooser a send button started with a registered content
 * URI, and the screen uploads those bytes. The tests cover searching channels, opening a channel
 * with its read mark, sending a picture, a file and an audio recording, and opening a downloaded
 * file and a playing audio.
 */
package com.zalrato.parents.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrato.backend.Backend;
import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DENotificationMessage;
import com.zalrato.parents.views.DENotificationContactListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Messages to the school: channels, a channel's messages, sending and opening attachments. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends MessagesTestBase {

    /**
     * Set by openContacts and read by every other helper.
     */
    private DENotificationContactListView screen;

    private DENotificationContactListView openContacts() {
        openMenu();
        screen = (DENotificationContactListView) tap(R.id.menuTopLeft);
        // Contacts load asynchronously, and the tests start only once at least one row is present.
        App.waitFor(() -> contacts().getAdapter().getCount() > 0);
        return screen;
    }

    private ListView contacts() {
        // Looked up again on each call rather than kept, since the screen can change which lists
        // it shows.
        return listView(screen, R.id.notificationContactList);
    }

    private ListView messages() {
        // Returns null until a channel has been opened, which is why openChannel checks for null
        // while waiting.
        return listView(screen, R.id.notificationMessageList);
    }

    /** Taps the contact row with this channel name and waits for its messages. */
    private void openChannel(String name) {
        // Scans the contact rows from the top, comparing each row's contactName with the wanted
        // channel.
        int i = 0;
        while (!text(row(contacts(), i), R.id.contactName).equals(name)) {
            i++;
        }
        contacts().performItemClick(row(contacts(), i), i, i);
        // Opening a channel shows its message list, and the wait holds until that list exists and
        // holds messages.
        App.waitFor(() -> messages() != null && messages().getAdapter().getCount() > 0);
    }

    private DENotificationMessage message(int position) {
        // The adapter's items are the DENotificationMessage models behind the rows, so tests can
        // read ids and media from them.
        return (DENotificationMessage) messages().getAdapter().getItem(position);
    }

    private JSONObject stored(int idNotification) {
        // Looks up the stored notification by id in the backend's list.
        return Backend.find(list("notifications"), "idNotification", idNotification);
    }

    /** Picks a file in the chooser the button opened. */
    private void pick(int button, String name, byte[] contents) {
        // The send button starts a chooser for a result, and its intent is taken so the answer can
        // be delivered to it.
        screen.findViewById(button).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://picker/" + name);
        // The picked file's bytes are served for a content URI whose last segment is the given
        // name.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(contents));
        // Delivering the URI as the chooser's result makes the screen read the bytes and send them
        // to the open channel.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void channelsAreSearchedAndAChannelsMessagesShowWithTheLastConfirmedRead() throws Exception {
        openContacts();
        // This user has three channels in the backend's data.
        assertEquals(3, contacts().getAdapter().getCount());
        // Contact pictures load after the rows, and the wait holds until the first row's picture
        // is a decoded bitmap.
        App.waitFor(() -> ((android.widget.ImageView) row(contacts(), 0).findViewById(R.id.contactImage)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        ((EditText) screen.findViewById(R.id.searchNotificationContact)).setText("clara");
        // Searching "clara" leaves only the channel shown with student Maria Souza.
        screen.findViewById(R.id.searchNotificationContactButton).performClick();
        App.waitFor(() -> contacts().getAdapter().getCount() == 1);
        assertEquals("Maria Souza", text(row(contacts(), 0), R.id.contactStudentName));

        ((EditText) screen.findViewById(R.id.searchNotificationContact)).setText("");
        // An empty search brings back all three channels.
        screen.findViewById(R.id.searchNotificationContactButton).performClick();
        App.waitFor(() -> contacts().getAdapter().getCount() == 3);
        // Notification 103 is unread until its channel is opened.
        assertEquals(false, stored(103).getBoolean("read"));
        openChannel("Secretaria");
        assertEquals(3, messages().getAdapter().getCount());
        assertEquals("Obrigada, estarei lá.", text(row(messages(), 1), R.id.messageText));
        assertEquals("calendario_provas.txt", text(row(messages(), 2), R.id.textOriginalFileName));
        // Opening the channel marks notification 103 as read in the backend.
        App.waitFor(() -> stored(103).optBoolean("read"));

        screen.onBackPressed();
        // Back from the channel, the contact list is shown again with its three rows.
        assertEquals(3, contacts().getAdapter().getCount());
        // back in the menu, the messages' badge falls with the read mark
        assertEquals("1", text(menu.getWindow().getDecorView(), R.id.notificationTopLeft));
        // Handing the cancelled result to the menu makes it reload its counts, after which the
        // badge is hidden.
        shadowOf(menu).receiveResult(screen.getIntent(), Activity.RESULT_CANCELED, null);
        App.waitFor(() -> menu.findViewById(R.id.notificationTopLeft).getVisibility() == View.GONE);
    }

    @Test
    public void aPictureIsSentWithItsProgressThenOpensAtFullSizeCachedAfterTheFirstTime() throws Exception {
        openContacts();
        openChannel("Secretaria");
        // A 64 × 48 blank RGB picture encoded as PNG is what the test picks.
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        pick(R.id.sendImage, "photo.png", png.toByteArray());

        // shown at once while it is sent, then as sent with the stand-in's media id
        assertEquals(4, messages().getAdapter().getCount());
        // The sent picture is appended after the channel's three messages, so it is at position 3.
        DENotificationMessage sent = message(3);
        assertEquals(screen.getString(R.string.notification_sending), text(row(messages(), 3), R.id.messageStatus));
        // The upload is done once the message holds the media id the backend assigned.
        App.waitFor(() -> sent.getImage().getIdMedia() != 0);
        assertEquals(screen.getString(R.string.notification_sent), text(row(messages(), 3), R.id.messageStatus));
        JSONObject notification = Backend.find(list("notifications"), "idMedia", sent.getImage().getIdMedia());
        // The test expects the stored picture's mime type to be image/jpeg even though a PNG was
        // picked.
        assertEquals("image/jpeg", notification.getString("mimeType"));
        // The uploaded bytes are kept in the backend's files map under the stored file name.
        assertTrue(app.backend.files().containsKey(notification.getString("file")));

        // back on the channel it comes from the stand-in; a tap opens it at full size
        screen.onBackPressed();
        openChannel("Secretaria");
        int id = notification.getInt("idNotification");
        // Reopening the channel reads the picture back from the backend, carrying the notification
        // id.
        assertEquals(id, (int) message(3).getIdMessage());
        // Drains earlier started activities, so the viewer is the next one read.
        while (nextStarted() != null) {
        }
        // Tapping the picture starts an ACTION_VIEW intent for it.
        messages().performItemClick(row(messages(), 3), 3, 3);
        Intent viewer = waitStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // After the first opening, the full-size picture is cached under prefix "recado" and its
        // id.
        com.zalrato.common.file.DEImage cached = new com.zalrato.common.file.DEImage();
        cached.setPrefix("recado");
        cached.setIdMedia(id);
        assertTrue(cached.existsImage());
    }

    private static Intent waitStarted() {
        // A one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign a local variable. The first non-null started intent is returned.
        Intent[] started = new Intent[1];
        App.waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    @Test
    public void aFileAndAnAudioAreUploadedAndRecordedAndAttachmentsOpen() throws Exception {
        openContacts();
        openChannel("Secretaria");
        // The file's contents are these UTF-8 bytes, compared byte for byte with what the backend
        // stores.
        byte[] notes = "Levar o livro".getBytes(StandardCharsets.UTF_8);
        pick(R.id.sendFile, "notes.txt", notes);
        // The upload is done once the appended message at position 3 holds a stored id.
        App.waitFor(() -> message(3).getIdMessage() != 0);
        JSONObject file = stored(message(3).getIdMessage());
        assertEquals("notes.txt", file.getString("originalFileName"));
        assertArrayEquals(notes, app.backend.files().get(file.getString("file")));

        // an audio message: the first tap records, the second sends
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the recording permission granted, the audio button is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sendAudio).getVisibility());
        // The first tap starts recording, and the second stops it and sends.
        screen.findViewById(R.id.sendAudio).performClick();
        screen.findViewById(R.id.sendAudio).performClick();
        // The recording becomes the fifth message, at position 4, and the wait holds until it has
        // an id.
        App.waitFor(() -> messages().getAdapter().getCount() == 5 && message(4).getIdMessage() != 0);
        assertTrue(stored(message(4).getIdMessage()).getString("mimeType").startsWith("audio/"));

        // the school's file downloads with its progress, then opens in a viewer
        nextStarted();
        // Position 2 holds the school's file, notification 103 named calendario_provas.txt.
        DENotificationMessage schoolFile = message(2);
        messages().performItemClick(row(messages(), 2), 2, 2);
        App.settle();
        // Once downloaded, the file is offered through a chooser intent.
        Intent chooser = waitStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // While the download runs, the file's name is hidden in its row.
        assertEquals(View.GONE, schoolFile.getView().findViewById(R.id.textOriginalFileName).getVisibility());
        // Downloads are saved as "recado" + id + "_" + original name. For notification 103 that
        // gives recado103_calendario_provas.txt, and its bytes must equal the backend's file.
        java.io.File downloaded = com.zalrato.common.file.DEFileManager.doCreateDownloadFile(screen, "recado103_calendario_provas.txt", "text/plain");
        assertArrayEquals(app.backend.files().get("calendario_provas.txt"), Files.readAllBytes(downloaded.toPath()));

        // the audio plays in its row's player
        DENotificationMessage audio = message(4);
        // The audio's download path follows the same naming, built from its id, original name and
        // mime type.
        java.io.File audioFile = com.zalrato.common.file.DEFileManager.doCreateDownloadFile(screen, "recado" + audio.getIdMessage() + "_" + audio.getOriginalFileName(), audio.getMimeType());
        // Registers the downloaded file with ShadowMediaPlayer, with a duration of 1000 ms and no
        // preparation delay, so the row's player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, Uri.fromFile(audioFile)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        messages().performItemClick(row(messages(), 4), 4, 4);
        // The tap downloads the audio first, and playback starts only once the file exists.
        App.waitFor(audioFile::exists);
        android.widget.ImageView playPause = (android.widget.ImageView) audio.getView().findViewById(R.id.playPause);
        // The play button switches to the pause drawable once playback starts.
        App.waitFor(() -> shadowOf(playPause.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_black);
        // while it plays, one timer at a time moves the cursor, each ended after its tick
        Thread.sleep(1000);
        // At most one thread named "Timer-" may exist after a second of playback.
        assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count() <= 1);
    }
}

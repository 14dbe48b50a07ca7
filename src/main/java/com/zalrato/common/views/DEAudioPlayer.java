package com.zalrato.common.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrato.common.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Essa classe é um player de áudio.
 * Ela herda de um LinearLayout, dando responsabilidade de renderiza-la.
 */
public class DEAudioPlayer extends LinearLayout {

    ImageView playPauseImg;
    View cursor;
    View durationBar;
    /**
     * Largest playback position shown so far, in milliseconds; it only grows while playing and is
     * set back to 0 when the track ends or the player is reset.
     */
    int position;

    MediaPlayer mediaPlayer;

    public DEAudioPlayer(Context context) {
        super(context);
    }

    public DEAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DEAudioPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DEAudioPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();
        if (context != null) {

            // Recupera o Service para Inflate do Layout do componente
            LayoutInflater layoutInflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {

                // Children are inflated straight into this layout, so the ids below are found on
                // this view itself.
                layoutInflater.inflate(R.layout.row_audio_player, this);

                // Child views are looked up except in the layout editor preview, whatever context
                // (an Activity or a themed wrapper of it) the view was inflated with.
                if (!isInEditMode()) {
                    // Instanciar id's dos campos
                    this.playPauseImg = (ImageView) findViewById(R.id.playPause);
                    this.cursor = findViewById(R.id.cursor);
                    this.durationBar = findViewById(R.id.durationBar);
                }
            }
        }
    }

    /**
     * Moves the cursor by its left margin in proportion to position over duration. Example: bar
     * 300 px, cursor 20 px, position 5000 of 10000 ms gives a margin of 140 px. A duration of 0
     * throws ArithmeticException.
     */
    private void updateDisplay(int position, int duration) {
        // ajusta a posição do cursor na área total
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cursor.getLayoutParams();
        // The product is taken before dividing so integer division does not truncate the ratio to
        // 0, and as a long so a long track on a wide bar does not overflow.
        layoutParams.setMargins((int) ((long) position * (durationBar.getMeasuredWidth() - cursor.getMeasuredWidth()) / duration), 0, 0, 0);
        cursor.setLayoutParams(layoutParams);
    }

    /**
     * Refreshes the cursor every 50 ms while playing by rescheduling itself; each tick uses a new
     * Timer, cancelled once its task has run. It stops when the player is paused, null or replaced,
     * and releases the player once playback is within 50 ms of the end.
     */
    public void nextUpdate() {

        // Posts to the UI thread, whatever context the view was inflated with.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The player this update is for; reset() may release or replace it before the update runs.
        final MediaPlayer player = mediaPlayer;

        if(mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                final Timer timer = new Timer();
                // The TimerTask runs on a background thread, so view changes are posted to the UI
                // thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        handler.post(new Runnable() {
                            public void run() {

                                if (mediaPlayer != player) return;

                                playPauseImg.setImageResource(R.drawable.ic_pause_black);

                                int fixedPosition = mediaPlayer.getCurrentPosition();

                                /* mantém a maior posição já exibida, o cursor não volta */
                                position = (position < fixedPosition) ? fixedPosition : position;

                                updateDisplay(position, mediaPlayer.getDuration());

                                // Reschedules on the UI thread, where reset() runs too, so the
                                // player is never used after its release.
                                nextUpdate();
                            }
                        });
                    }
                }, 50);
            } else if (mediaPlayer.getCurrentPosition() + 50 >= mediaPlayer.getDuration()) {
                /*
                 * Reajusta ao final do tempo da musica
                 */

                handler.post(new Runnable() {
                    public void run() {

                        if (mediaPlayer != player) return;

                        playPauseImg.setImageResource(R.drawable.ic_play_arrow_black);

                        position = 0;

                        updateDisplay(position, mediaPlayer.getDuration());

                        // The player is released after reading its duration, so the next play()
                        // builds a new one from the Uri.
                        mediaPlayer.release();
                        mediaPlayer = null;

                    }
                });
            }
        }
    }

    public void reset() {

        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            position = 0;

            playPauseImg.setImageResource(R.drawable.ic_play_arrow_black);
            // A duration of 100 with position 0 only avoids division by zero; the margin comes out
            // as 0.
            updateDisplay(0, 100);
        }
    }

    /**
     * Toggles playback: pauses if playing, resumes a paused player, or otherwise creates and
     * prepares a new player for the Uri. The Uri is ignored while a player exists.
     */
    public void play(Context context, Uri uri) {

        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    return;
                }
            } else {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(context, uri);
                // prepare() is synchronous and blocks the calling thread until the source is
                // ready.
                mediaPlayer.prepare();
            }

            mediaPlayer.start();

            nextUpdate();

        } catch (IOException e) {
            // A failed setDataSource or prepare leaves the field null so the next call starts
            // over.
            if(mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            e.printStackTrace();
        }

    }
}

/*
 * Shows a single image button that moves between four display states (ready, loading, loaded,
 * error) and turns taps into requests to a registered callback. setImage maps a DEImage's service
 * status to a state, setStatus redraws the button and progress spinner for that state, and onClick
 * reads the same stored state to pick which callback method to fire. The child views are looked up
 * only when inflation finishes with an Activity context, so every state change and setEnabled call
 * depends on that having happened first. The camera, original-view and oval flags are read at each
 * redraw or click.
 */
package com.zalrato.common.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalrato.common.R;
import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEImage;

/**
 * This control is used to display an image and allow the user to set a new one,
 * or refresh a download action. It can also be used just to store and provide a simple
 * image without any action related.
 */
public class DEImageComponentNEW extends LinearLayout implements View.OnClickListener {
    private ImageButton imageButton;
    private ProgressBar progressBar;
    /**
     * Receiver of tap requests; while null, taps do nothing.
     */
    private ImageCallback imageCallbak;

    /**
     * Last state applied by setStatus; onClick branches on it, so it has to match what the button
     * is showing.
     */
    private ImageStatus currentStatus;
    /**
     * 99999 marks that no tint was set; any other value is applied with SRC_IN to the placeholder
     * icons only, never to a loaded bitmap or the error icon.
     */
    private int tintColor = 99999;

    /**
     * When true, the ready and loaded states let the user ask for a new image, and on click it
     * takes precedence over displayOriginal.
     */
    private Boolean hasCamera = false;
    private Boolean displayOriginal = false;
    private Boolean isImageOval = true;

    public DEImageComponentNEW(Context context) {
        super(context);
    }

    public DEImageComponentNEW(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DEImageComponentNEW(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private enum ImageStatus {
        READY,
        LOADING,
        LOADED,
        ERROR
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            Context context = getContext();
            if (context != null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    //Selecting correct layout
                    inflater.inflate(R.layout.view_image_component_new, this);

                    // Child lookups and the first READY redraw run only for an Activity context;
                    // in any other context the button and progress bar stay unset.
                    if (context instanceof Activity) {
                        doInitControls();
                    }
                }
            }
        } catch (Exception ex) {
            new DEBug(getClass().getSimpleName(), "onFinishInflate", ex).doReportBug();
        }
    }

    @Override
    public void onClick(View v) {
        // setEnabled also disables the inner button, so this check blocks every callback while the
        // component is off.
        if (!v.isEnabled()) {
            return;
        }
        try {
            if (imageCallbak != null && v.getId() == R.id.image) {
                // LOADING has no branch, so taps during a download are ignored; in LOADED the
                // camera wins, e.g. hasCamera true and displayOriginal true gives
                // onImageRequestNew.
                switch (currentStatus) {
                    case READY:
                        if (hasCamera) imageCallbak.onImageRequestNew();
                        break;
                    case LOADED:
                        if (hasCamera) {
                            imageCallbak.onImageRequestNew();
                        } else if (displayOriginal) {
                            imageCallbak.onImageRequestOriginal();
                        }
                        break;
                    // ERROR is the only state that calls back without checking any flag, matching
                    // the button being made clickable there unconditionally.
                    case ERROR:
                        imageCallbak.onImageRequestReload();
                        break;
                }
            }
        } catch (Exception ex) {
            new DEBug(getClass().getSimpleName(), "onClick", ex).doReportBug();
        }
    }

    public void setReady() {
        try {
            setStatus(ImageStatus.READY, null);
        } catch (Exception ex) {
            // Failures are only printed, not reported through DEBug, and never reach the caller.
            ex.printStackTrace();
        }
    }

    private void setStatus(ImageStatus status, DEImage image) throws Exception {
        currentStatus = status;
        // Cleared first so a tint set on a placeholder does not carry over onto a bitmap or the
        // error icon.
        imageButton.clearColorFilter();
        switch (status) {
            case READY:
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setImageResource(hasCamera ? R.drawable.ic_action_camera : R.drawable.img_person_none);
                imageButton.setClickable(hasCamera);
                progressBar.setVisibility(View.GONE);
                if (tintColor != 99999) {
                    imageButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                }
                break;
            case LOADING:
                // INVISIBLE rather than GONE keeps the button's space in the layout, so swapping
                // in the spinner does not shift surrounding views.
                imageButton.setVisibility(View.INVISIBLE);
                imageButton.setClickable(false);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case LOADED:
                imageButton.setVisibility(View.VISIBLE);
                // A completed image without a bitmap falls back to the same placeholder as READY,
                // tint included.
                if (image.hasBitmap()) {
                    if (isImageOval) {
                        imageButton.setImageBitmap(image.getRoundedShapeBitmapImage());
                    } else {
                        imageButton.setImageBitmap(image.getBitmapImage());
                    }
                } else {
                    imageButton.setImageResource(hasCamera ? R.drawable.ic_action_camera : R.drawable.img_person_none);
                    if (tintColor != 99999) {
                        imageButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    }
                }
                // Clickable only when a tap would trigger something in onClick's LOADED branch.
                imageButton.setClickable(hasCamera || displayOriginal);
                progressBar.setVisibility(View.GONE);
                break;
            case ERROR:
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setImageResource(R.drawable.ic_action_refresh_error);
                imageButton.setClickable(true);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    private void doInitControls() throws Exception {
        imageButton = (ImageButton) findViewById(R.id.image);
        imageButton.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        setStatus(ImageStatus.READY, null);
    }

    /**
     * Set image on Component
     *
     * @param image DEImage Object to use.
     */
    public void setImage(DEImage image) throws Exception {
        // UNKNOWN and EXCECUTING both show the spinner; only COMPLETED passes the image on, and
        // any other status resets to READY.
        switch (image.getServiceStatus()) {
            case UNKNOWN:
                setStatus(ImageStatus.LOADING, null);
                break;
            case ERROR:
                setStatus(ImageStatus.ERROR, null);
                break;
            case EXCECUTING:
                setStatus(ImageStatus.LOADING, null);
                break;
            case COMPLETED:
                setStatus(ImageStatus.LOADED, image);
                break;
            default:
                setStatus(ImageStatus.READY, null);
                break;
        }
    }

    public interface ImageCallback {
        void onImageRequestNew();

        void onImageRequestOriginal();

        void onImageRequestReload();
    }

    public final void setHasCamera(Boolean hasCamera) throws Exception {
        this.hasCamera = hasCamera;
        // Redraws as READY at once so the icon and clickability match the new flag; this replaces
        // any image already shown.
        setStatus(ImageStatus.READY, null);
    }

    public final void setDisplayOriginal(Boolean displayOriginal) {
        // Unlike setHasCamera this does not redraw; the flag takes effect at the next setStatus or
        // click.
        this.displayOriginal = displayOriginal;
    }

    public final void setImageCallbak(ImageCallback delegate) {
        this.imageCallbak = delegate;
    }

    public final void setImageOval(Boolean imageOval) {
        // Not applied to the current image; it is read only when the next LOADED state draws a
        // bitmap.
        this.isImageOval = imageOval;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The inner button has to be disabled too, since onClick checks the button's own enabled
        // state, not this layout's.
        imageButton.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}

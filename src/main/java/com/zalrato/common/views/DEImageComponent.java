/*
 * Shows one image as a button that, depending on its status, either opens the device camera to
 * take a photo or retries loading the image from a remote service through DEImageLoader. The host
 * Activity must call doInitComponent first, forward its activity results to setOnActivityResult,
 * and pass its Bundle to doPostSavedInstance and doLoadSavedInstance. Service callbacks and camera
 * results all go through setStatus, which keeps currentStatus in step with what the button and
 * progress bar show. With captureFile set, the image lives in a file and only paths are saved with
 * the state; otherwise the bitmap is kept in memory and saved as bytes.
 */
package com.zalrato.common.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalrato.common.R;
import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.logger.DELogger;
import com.zalrato.common.services.DEServiceCaller;

import java.io.File;
import java.util.HashMap;

public class DEImageComponent extends LinearLayout implements View.OnClickListener, DEServiceCaller.ServiceCallback {

    /**
     * Request code passed to startActivityForResult; setOnActivityResult ignores any result that
     * carries another code.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1011;
    private static final String DEFAULT_FILE_NAME = "ZalraTo";
    /**
     * Bundle keys under which doPostSavedInstance writes the component state and
     * doLoadSavedInstance reads it back.
     */
    private final String TAG_IMAGE_STATUS = "image.status";
    private final String TAG_IMAGE_BYTE = "image.byte";
    private final String TAG_IMAGE_NAME = "image.name";
    private final String TAG_IMAGE_CAMERA_PATH = "image.camera.path";

    private enum ImageStatus {
        READY,
        LOADING,
        LOADED,
        ERROR
    }

    private ImageButton imageButton;
    private ProgressBar progressBar;

    private Activity activity;
    private String serviceClassName;
    private String serviceMethodName;
    /**
     * readOnly and captureFile are boxed and stay null until doInitComponent runs; onClick, the
     * service callbacks and the restore code unbox them, so it must be called before any of these.
     */
    private Boolean readOnly;
    private Boolean captureFile;
    /**
     * Path of the file the camera was asked to write into; setOnActivityResult reads it back, and
     * it is carried across saved state.
     */
    private String fileImageCameraPathTemp;

    /**
     * Last status passed to setStatus; onClick and doPostSavedInstance decide what to do from it.
     */
    private ImageStatus currentStatus;

    /**
     * Starts as an empty DEImage so getImage does not return null before a photo or load; it is
     * replaced on each successful capture, load or restore.
     */
    private DEImage image = new DEImage();
    private HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Latest loader started; isLoading asks it whether it is still running.
     */
    private DEImageLoader imageLoader;

    public DEImageComponent(Context context) {
        super(context);
    }

    public DEImageComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DEImageComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any failure while inflating or wiring the controls is reported through DEBug instead of
        // propagating to the layout inflater.
        try {
            Context context = getContext();
            if (context != null) {

                // Recupera o Service para Inflate do Layout do componente
                LayoutInflater layoutInflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (layoutInflater != null) {

                    layoutInflater.inflate(R.layout.view_image_component, this);

                    // Controls are set up except in the layout editor preview, whatever context
                    // (an Activity or a themed wrapper of it) the view was inflated with.
                    if (!isInEditMode()) {
                        doInitControls();
                    }
                }
            }
        } catch (Exception e) {
            (new DEBug(this.getClass().getSimpleName(), "onFinishInflate", e)).doReportBug();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Botao de acao
            if (v.getId() == R.id.imageButton) {
                // A failed load is retried on tap, even when the component is read-only; while a
                // load runs, taps do nothing.
                if (currentStatus == ImageStatus.ERROR) {
                    doLoadImageService();
                } else if (currentStatus != ImageStatus.LOADING && !readOnly) {
                    doImageRequest();
                }
            }
        } catch (Exception e) {
            (new DEBug(this.getClass().getSimpleName(), "onClick", e)).doReportBug();
        }
    }

    @Override
    public void onServiceStart(DEServiceCaller service) {
        try {
            // Presentacao de icone
            setStatus(ImageStatus.LOADING);

        } catch (Exception e) {
            (new DEBug(this.getClass().getSimpleName(), "onServiceStart", e)).doReportBug();
        }
    }

    @Override
    public void onServiceCancel(DEServiceCaller service) {
        try {

            // Presentacao de icone
            setStatus(ImageStatus.ERROR);

        } catch (Exception e) {
            (new DEBug(this.getClass().getSimpleName(), "onServiceCancel", e)).doReportBug();
        }
    }

    @Override
    public void onServiceFinish(DEServiceCaller service) {
        // Outcome: a response that is not ok gives ERROR, an ok response without a bitmap gives
        // READY, and an ok one with a bitmap gives LOADED after the optional file write.
        DELogger.infoBegin(this.getClass().getSimpleName(), "onServiceFinish");
        try {

            // Servico Loader
            this.imageLoader = (DEImageLoader) service;

            // Verificar se houve erro
            if (imageLoader.getServiceResponse().isResponseOk()) {

                // Verificar se possui dados da imagem
                if (imageLoader.getImage().hasBitmap()) {

                    // Assumir imagem
                    this.image = imageLoader.getImage();

                    //se salva no cache estiver habilitado
                    if (captureFile) {
                        // The file is named after the media id when it is positive, so id 42 gives
                        // "42" while id 0 gives DEFAULT_FILE_NAME; the stored absolute path is
                        // what doPostSavedInstance later saves.
                        File fileImage = DEFileManager.doCreateFileImage(this.image.getIdMedia() > 0 ? Integer.toString(this.image.getIdMedia()) : DEFAULT_FILE_NAME);
                        this.image.setAbsolutePath(fileImage.getAbsolutePath());
                        DEFileManager.doWriteImageFile(fileImage, this.image);
                    }

                    // Presentacao de icone
                    setStatus(ImageStatus.LOADED);
                } else {
                    // Presentacao de icone
                    setStatus(ImageStatus.READY);
                }

            } else {
                // Presentacao de icone
                setStatus(ImageStatus.ERROR);
            }

        } catch (Exception e) {
            (new DEBug(this.getClass().getSimpleName(), "onServiceFinish", e)).doReportBug();
        }
    }

    /**
     * The field is updated before the views, so currentStatus always matches the last state shown;
     * LOADED expects image to already hold a bitmap.
     */
    private void setStatus(ImageStatus status) throws Exception {
        this.currentStatus = status;
        switch (currentStatus) {
            case READY:
                this.imageButton.setVisibility(View.VISIBLE);
                this.imageButton.setImageResource(R.drawable.ic_action_camera);
                this.progressBar.setVisibility(View.INVISIBLE);
                break;

            case LOADING:
                // While loading, the button is hidden so it cannot be tapped; INVISIBLE keeps its
                // space in the layout.
                this.imageButton.setVisibility(View.INVISIBLE);
                this.progressBar.setVisibility(View.VISIBLE);
                break;

            case LOADED:
                this.imageButton.setVisibility(View.VISIBLE);
                this.imageButton.setImageBitmap(image.getBitmapImage());
                this.progressBar.setVisibility(View.INVISIBLE);
                break;

            case ERROR:
                this.imageButton.setVisibility(View.VISIBLE);
                this.imageButton.setImageResource(R.drawable.ic_action_refresh_error);
                this.progressBar.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Runs only after inflation outside edit mode, so imageButton and progressBar stay null in the
     * layout preview.
     */
    private void doInitControls() throws Exception {

        // Instanciar componentes
        this.imageButton = findViewById(R.id.imageButton);
        this.imageButton.setOnClickListener(this);
        this.progressBar = findViewById(R.id.progressBar);
        this.progressBar.setIndeterminate(true);

        // Presentacao de icone
        setStatus(ImageStatus.READY);
    }

    private void doImageRequest() throws Exception {
        DELogger.infoBegin(this.getClass().getSimpleName(), "doImageRequest");

        // Without an activity from doInitComponent there is nothing to start the camera from, so
        // the tap is ignored.
        if (activity == null) return;

        if(!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast.makeText(getContext(), R.string.msg_err_device_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Intent imageCreate = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // With captureFile the camera writes a full-size photo into a new file; without it the
            // camera returns only a small bitmap in the result extras.
            if (captureFile) {
                File fileImage = DEFileManager.doCreateFileImage();
                imageCreate.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage));
                // The path is kept for setOnActivityResult, and in the saved state in case the
                // screen is recreated while the camera is open.
                fileImageCameraPathTemp = fileImage.getAbsolutePath();
            }

            // If no app handles the capture intent, nothing is started and the status stays as it
            // was.
            if (imageCreate.resolveActivity(getContext().getPackageManager()) != null) {
                activity.startActivityForResult(imageCreate, REQUEST_IMAGE_CAPTURE);
            }
        } catch (Exception e) {
            (new DEBug(this.getClass().getSimpleName(), "doImageRequest", e)).doReportBug();
            setStatus(ImageStatus.ERROR);
        }
    }

    /**
     * Must be called from the host Activity's own activity result handler; cancelled captures and
     * other request codes leave the component unchanged.
     */
    public void setOnActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {

            try {
                //se salva no cache estiver habilitado
                if (captureFile) {
                    // Bitmap previa
                    Bitmap bmp = DEFileManager.doDecodeBitmap(fileImageCameraPathTemp);
                    // Aplicar orientacao no bitmap
                    int bmpOrientation = DEFileManager.doResolveBitmapOrientation(fileImageCameraPathTemp);

                    // Resgatar Bitmap automaticamente redimensionado e salva o seu path
                    this.image = new DEImage(DEFileManager.doApplyOrientation(bmp, bmpOrientation));
                    // The path is kept so a later restore can decode the same file again.
                    this.image.setAbsolutePath(fileImageCameraPathTemp);
                } else {
                    // Resgatar Bitmap sem redimensionar
                    this.image = new DEImage((Bitmap) data.getExtras().get("data"));
                }

                // Presentacao de icone
                setStatus(ImageStatus.LOADED);

            } catch (Exception e) {
                (new DEBug(this.getClass().getSimpleName(), "setOnActivityResult", e)).doReportBug();
                setStatus(ImageStatus.ERROR);
            }
        }
    }

    /**
     * Same as the five-argument form with captureFile false, so images are kept only in memory and
     * saved as bytes.
     */
    public void doInitComponent(Activity activity, String serviceClassName, String serviceMethodName, Boolean readOnly) throws Exception {
        DELogger.infoBegin(this.getClass().getSimpleName(), "doInitComponent");
        this.activity = activity;
        this.serviceClassName = serviceClassName;
        this.serviceMethodName = serviceMethodName;
        this.readOnly = readOnly;
        this.captureFile = false;
    }

    /**
     * Inicia o componente com a pemissao de carregar e salvar a imagem
     */
    public void doInitComponent(Activity activity, String serviceClassName, String serviceMethodName, Boolean readOnly, Boolean captureFile) throws Exception {
        DELogger.infoBegin(this.getClass().getSimpleName(), "doInitComponent");
        this.activity = activity;
        this.serviceClassName = serviceClassName;
        this.serviceMethodName = serviceMethodName;
        this.readOnly = readOnly;
        this.captureFile = captureFile;
    }

    /**
     * Replaces the map rather than merging into it; the new map goes to the next loader created by
     * doLoadImageService.
     */
    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    /**
     * Each call creates a new loader with this component as its callback, so that loader's start,
     * cancel and finish events drive setStatus.
     */
    public void doLoadImageService() throws Exception {
        DELogger.infoBegin(this.getClass().getSimpleName(), "doLoadImageService");
        if (activity == null) return;

        // Servico Loader
        imageLoader = new DEImageLoader(this, activity, serviceClassName, serviceMethodName, params);
        imageLoader.doExecute();
    }

    /**
     * False until a load has been started; after that, it is whatever the latest loader reports.
     */
    public Boolean isLoading() throws Exception {
        if (imageLoader == null) {
            return false;
        } else {
            return imageLoader.isExecuting();
        }
    }

    public DEImage getImage() {
        return image;
    }

    /**
     * Only the status is always saved: bytes are written just for a loaded in-memory image, and
     * file paths just when captureFile is set, so the restore must use the same captureFile
     * setting.
     */
    public void doPostSavedInstance(Bundle outState) throws Exception {
        DELogger.infoBegin(this.getClass().getSimpleName(), "doPostSavedInstance");

        outState.putSerializable(TAG_IMAGE_STATUS, currentStatus);
        if (currentStatus == ImageStatus.LOADED && !captureFile) {
            outState.putByteArray(TAG_IMAGE_BYTE, image.toByteArray());
        }
        if(captureFile) {
            outState.putString(TAG_IMAGE_NAME, image.getAbsolutePath());
            outState.putString(TAG_IMAGE_CAMERA_PATH, fileImageCameraPathTemp);
        }
    }

    public void doLoadSavedInstance(Bundle savedInstanceState) throws Exception {
        DELogger.infoBegin(this.getClass().getSimpleName(), "doLoadSavedInstance");

        try {
            ImageStatus savedStatus = (ImageStatus) savedInstanceState.getSerializable(TAG_IMAGE_STATUS);

            // captureFile comes from doInitComponent, which must therefore run with the same value
            // before restoring, or the keys read will not match the ones that were written.
            if (captureFile) { // se caputura de imagem esta ativa
                this.image.setAbsolutePath(savedInstanceState.getString(TAG_IMAGE_NAME));
                this.fileImageCameraPathTemp = savedInstanceState.getString(TAG_IMAGE_CAMERA_PATH);
            }

            // Other statuses are restored as they were, except a saved LOADING: its service stayed
            // with the old screen, so the retry button shows and the load starts again.
            if (savedStatus == ImageStatus.LOADED) {
                if (captureFile) {
                    // The bitmap is decoded from the saved file path and turned upright again, the
                    // same way as after a capture.
                    this.image.setBitmapImage(DEFileManager.doApplyOrientation(DEFileManager.doDecodeBitmap(this.image.getAbsolutePath()), DEFileManager.doResolveBitmapOrientation(this.image.getAbsolutePath())));
                } else {
                    this.image = new DEImage(savedInstanceState.getByteArray(TAG_IMAGE_BYTE));
                }
            }

            setStatus(savedStatus == ImageStatus.LOADING ? ImageStatus.ERROR : savedStatus);
            if (savedStatus == ImageStatus.LOADING) doLoadImageService();

        } catch (Exception e) {
            (new DEBug(this.getClass().getSimpleName(), "setSavedInstance", e)).doReportBug();
            // Any restore failure, such as an unreadable file or absent bytes, leaves the retry
            // icon showing so a tap can reload.
            setStatus(ImageStatus.ERROR);
        }
    }

}

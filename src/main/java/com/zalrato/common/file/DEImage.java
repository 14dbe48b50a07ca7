package com.zalrato.common.file;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.zalrato.common.services.DEServiceStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * An image in memory, stored as a JPEG file named from its prefix, media id and suffix through
 * DEFileManager (which needs setContext first).
 */
public class DEImage {

    private static final int THUMBNAIL_SIZE = 200;
    private static final int HIGH_RES_SIZE  = 2000;

    private Bitmap bitmap = null;
    private int idMedia = 0;
    private String prefix = "";
    private String suffix = "";
    private String absolutePath = null;
    private DEServiceStatus serviceStatus = DEServiceStatus.UNKNOWN;
    private boolean given = false;
    private boolean loaded = false;

    public DEImage() {
    }

    public DEImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.given = true;
    }

    /**
     * From encoded image bytes, as given by toByteArray.
     */
    public DEImage(byte[] bytes) {
        this.bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        this.given = true;
    }

    public Bitmap getBitmapImage() {
        return bitmap;
    }

    public void setBitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.given = false;
        this.loaded = false;
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }

    /**
     * Whether the bitmap is a photo: one read from its file or downloaded, or one the image was made
     * with (as a picked photo is) that nothing marked COMPLETED. A default avatar is none: it is
     * made into an image then marked COMPLETED, or set over an image's own bitmap.
     */
    public boolean hasPhoto() {
        return bitmap != null && (loaded || (given && serviceStatus != DEServiceStatus.COMPLETED));
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * From Base64 encoded image bytes.
     */
    public void setImage(String base64Bytes) {
        byte[] bytes = Base64.decode(base64Bytes, Base64.DEFAULT);
        this.bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * As JPEG bytes.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
        return outputStream.toByteArray();
    }

    public String getMimeType() {
        return DEFileManager.FILE_TYPE_IMAGE;
    }

    /**
     * The centre square of the image cut to a circle.
     */
    public Bitmap getRoundedShapeBitmapImage() {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap rounded = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        paint.setShader(shader);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
        return rounded;
    }

    /**
     * The image scaled to fit inside width x height, keeping its proportions.
     */
    public Bitmap getEnhancedBitmapImage(int width, int height) {
        if (width <= 0 || height <= 0) return bitmap;
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public int getIdMedia() {
        return idMedia;
    }

    public void setIdMedia(int idMedia) {
        this.idMedia = idMedia;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public DEServiceStatus getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(DEServiceStatus serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    /**
     * The file this image is stored in: prefix, media id and suffix, e.g. "school1".
     */
    public File getBitmapImageFile() {
        try {
            return DEFileManager.doCreateFileImage(prefix + idMedia + suffix);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean existsImage() {
        try {
            return getBitmapImageFile().exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads the stored file with its longer side at most maxSize; a loaded image is COMPLETED.
     */
    public boolean loadFromSD(int maxSize) {
        try {
            return loadImageIfExists(getBitmapImageFile(), maxSize);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean loadHighResFromSD() {
        return loadFromSD(HIGH_RES_SIZE);
    }

    public boolean thumbnailFromSD() {
        return loadFromSD(THUMBNAIL_SIZE);
    }

    public boolean loadImageIfExists(File file, int maxSize) {
        try {
            if (!file.exists()) return false;
            Bitmap decoded = DEFileManager.doDecodeBitmap(file.getAbsolutePath(), maxSize, maxSize);
            if (decoded == null) return false;
            this.bitmap = DEFileManager.doResizeBitmap(decoded, maxSize);
            this.absolutePath = file.getAbsolutePath();
            this.serviceStatus = DEServiceStatus.COMPLETED;
            this.loaded = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void saveImage() {
        if (bitmap == null) return;
        try {
            File file = getBitmapImageFile();
            DEFileManager.doWriteImageFile(file, this);
            this.absolutePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a copy no larger than a thumbnail; the image in memory stays as it is.
     */
    public void saveImageThumbnail() {
        if (bitmap == null) return;
        try {
            Bitmap thumbnail = bitmap;
            int longerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longerSide > THUMBNAIL_SIZE) {
                float scale = (float) THUMBNAIL_SIZE / longerSide;
                thumbnail = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            File file = getBitmapImageFile();
            DEFileManager.doWriteImageFile(file, new DEImage(thumbnail));
            this.absolutePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteImage() {
        try {
            getBitmapImageFile().delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the image in the device's viewer through the FileProvider of the given authority,
     * storing it first when it has no file yet.
     */
    public void showInImageViewer(Activity activity, String authority) {
        if (absolutePath == null || !new File(absolutePath).exists()) saveImage();
        if (absolutePath == null) return;
        Uri uri = FileProvider.getUriForFile(activity, authority, new File(absolutePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}

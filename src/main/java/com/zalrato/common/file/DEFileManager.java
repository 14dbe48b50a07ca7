/*
 * Static Android file helpers. They pick storage folders with fallbacks, name and write JPEG
 * images, decode, rotate and shrink bitmaps, copy content into MediaStore, keep an optional text
 * log, and read or write encrypted files in private app storage. Many methods use the static
 * context stored by setContext, so setContext must run before them, and it also sets the image
 * filename prefix. getViableFilePath is the shared folder picker, and writeEnabled switches it and
 * the image and log writers to cache-only or do-nothing behaviour. doDecodeImageUri loads a picked
 * image by copying it to a temp file, reading its EXIF orientation, decoding it sampled and then
 * rotating it.
 */
package com.zalrato.common.file;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalrato.common.cripto.DECriptonico;
import com.zalrato.common.logger.DELogger;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.util.DEDateTime;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DEFileManager
{
    private static final String CLASS_NAME                  = "DEFileManager";
    /**
     * Not final, because setContext replaces it with "IMG_" plus DEUserPreferences.getSchoolHash
     * and an underscore, so image names built before and after setContext differ.
     */
    private static       String FILENAME_PREFIX_IMAGE       = "IMG_";
    public  static final String FILE_EXTENSION_IMAGE        = ".jpg";
    public static final String FILE_TYPE_IMAGE              = "image/jpeg";
    public static final String FILE_TYPE_VIDEO              = "video/mp4";
    public static final String FILE_TYPE_AUDIO              = "audio/x-m4a";
    public static final String FILE_TYPE_TEXT_PLAIN         = "text/plain";
    public static final String FILE_TYPE_PDF                = "application/pdf";

    /**
     * Subfolder name used under the public storage directories below Android 10.
     */
    public static final String PATH_APPLICATION             = "zalraTo";

    /**
     * Set only by setContext; methods that read it before then throw or fall back.
     */
    private static       Context context    = null;
    /**
     * When false, getViableFilePath and getNewTempFilePath use only cache folders, and
     * doWriteImageFile, resetLog and appendLog write nothing.
     */
    public  static       boolean writeEnabled   = true;
    /**
     * Off by default; resetLog and appendLog also need writeEnabled to be true.
     */
    public  static       boolean logFileEnabled = false;

    /**
     * On Android 11 and later only all-files access counts. Earlier versions need both read and
     * write external storage to be granted.
     */
    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
             return Environment.isExternalStorageManager();
        } else {
            int hasPermissionRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasPermissionWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return hasPermissionRead == PackageManager.PERMISSION_GRANTED && hasPermissionWrite == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Only opens a settings screen or a permission prompt and returns no outcome, so hasPermission
     * must be checked again afterwards. Request code 1 identifies the prompt in the activity's
     * permission result callback.
     */
    public static void requestPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The catch branch retries with the general all-files-access action.
                activity.startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                activity.startActivity(intent);
            }
        }else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Builds a timestamp to the second using the default locale, so two calls within the same
     * second return the same name.
     */
    public static String    getNewFileName() throws Exception                                                                                                           { return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(java.util.Calendar.getInstance().getTime());                   }

    /**
     * Checks the same path that doCreateFileImage would build for this name, using the static
     * context and the current prefix.
     */
    public static Boolean   isFileImageCreated(String strNewFileName) throws Exception                                                                                  { File directory = getViableFilePath(context, Environment.DIRECTORY_PICTURES);
                                                                                                                                                                            if (!directory.exists()) return false;
                                                                                                                                                                            File file = new File(directory.getPath() + File.separator + FILENAME_PREFIX_IMAGE + strNewFileName + FILE_EXTENSION_IMAGE);
                                                                                                                                                                            return file.exists(); }
    /**
     * Only names the file; nothing is created on disk.
     */
    public static File      doCreateFileImage() throws Exception                                                                                                        { return DEFileManager.doCreateFileImage(DEFileManager.getNewFileName());                                                                                                                                                                                        }
    /**
     * The folder comes from getViableFilePath with the static context and is created if absent. If
     * that call throws, the path falls back to the given context's external cache folder, which is
     * also used when writeEnabled is false.
     */
    public static String    getNewTempFilePath (Context context, String strNewFileName) {
        if (writeEnabled) {
            File directory;
            try {
                directory = getViableFilePath(DEFileManager.context, Environment.DIRECTORY_DOWNLOADS);
                if (!directory.exists()) directory.mkdirs();
                return directory.getPath() + File.separator + strNewFileName;
            } catch (Exception e) {
                return context.getExternalCacheDir().getPath() + File.separator + strNewFileName;
            }
        } else return context.getExternalCacheDir().getPath() + File.separator + strNewFileName;
    }

    /**
     * Null or empty paths are ignored, and the empty listener discards the scan result.
     */
    public static void notifyMediaFile(String path, String mimeType) {
        if (path != null && !path.isEmpty()){
			MediaScannerConnection.scanFile(context,
					new String[]{path},
					new String[]{mimeType},
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {}
					});
		}
    }

    public static boolean isFileInMediaStore(String displayName, String mimeType)
    {
        try {
            String[] projection = {
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DISPLAY_NAME
            };
            // The display name must match exactly, so a file whose name only contains displayName
            // does not count as present.
            String selection = String.format("%s=? AND %s=?", MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE);
            String[] selectionArgs = {displayName, mimeType};
            // Video is the default collection for types that are not image, video or audio. The
            // cursor is closed once read.
            Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            if (mimeType.contains("image")) contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            else if (mimeType.contains("video")) contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            else if (mimeType.contains("audio")) contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The query uses the static context, so setContext must already have run.
            Cursor cursor = context.getContentResolver().query(contentUri, projection,selection, selectionArgs, null);
            // The entry counts as present when at least one row matches.
            boolean found = cursor != null && cursor.moveToFirst();
            if (cursor != null) cursor.close();
            return found;
        } catch (Exception ignored) {
            // Any exception counts as not present, so copyToMediaStore then goes ahead with the
            // insert.
            return false;
        }
    }

    /**
     * On Android 10 and later the content is copied into the matching MediaStore collection unless
     * an entry of that name and type exists. Other types go to Downloads. Older versions only ask
     * the scanner to index the given uri.
     */
    public static void copyToMediaStore(String displayName, String mimeType, Uri data) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!isFileInMediaStore(displayName, mimeType)) {
                try {
                    Uri uri;
                    ContentResolver contentResolver = context.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.TITLE, displayName);
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                    // DATE_ADDED is stored in seconds, so the millisecond clock is divided by
                    // 1000.
                    contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                    if (mimeType.contains("image")) {
                        uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    } else if (mimeType.contains("video")) {
                        uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                    } else if (mimeType.contains("audio")) {
                        uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
                    } else {
                        uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                    }
                    // If insert returned null, opening the output throws. The catch below only
                    // prints the exception, and nothing is copied.
                    try (OutputStream out = contentResolver.openOutputStream(uri);
                         InputStream in = contentResolver.openInputStream(data)) {
                        // Copies in 32 KiB blocks until the input reports end of stream.
                        byte[] buffer = new byte[32768];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    // The scanner is given the new content uri as text.
                    DEFileManager.notifyMediaFile(uri.toString(), mimeType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Below Android 10 nothing is copied, and the source uri is only passed to the
            // scanner.
            DEFileManager.notifyMediaFile(data.toString(), mimeType);
        }
    }

    /**
     * Fallback order is: the per-app (Android 10+) or public "zalraTo" folder, then the
     * external cache, then the internal cache. If mkdirs fails or any step throws, the method
     * drops to the cache.
     */
    public static File  getViableFilePath(Context context, String environment) {
        File directory;
        if (writeEnabled) {
            try {
                // getExternalFilesDir can return null when external storage is unavailable.
                // exists() then throws, and the catch picks a cache folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    directory = context.getExternalFilesDir(environment);
                } else {
                    directory = new File(Environment.getExternalStoragePublicDirectory(environment), PATH_APPLICATION);
                }
                // An existing folder is used as it is; the cache is chosen only when mkdirs fails.
                if (!directory.exists()) {
                    if (!directory.mkdirs()) {
                        directory = context.getExternalCacheDir();
                        if (directory == null) directory = context.getCacheDir();
                    }
                }
            } catch (Exception e) {
                directory = context.getExternalCacheDir();
                if (directory == null) directory = context.getCacheDir();
            }
        } else {
            directory = context.getExternalCacheDir();
            if (directory == null) directory = context.getCacheDir();
        }
        return directory;
    }

    /**
     * Video goes to Movies, audio to Music and everything else to Downloads. The returned File is
     * not created, and an existing file of that name is not checked for.
     */
    public static File  doCreateDownloadFile(Context context, String fileName, String mimeType) {
        File directory;
        if (mimeType.contains("video")) directory = getViableFilePath(context, Environment.DIRECTORY_MOVIES);
        else if (mimeType.contains("audio")) directory = getViableFilePath(context, Environment.DIRECTORY_MUSIC);
        else directory = getViableFilePath(context, Environment.DIRECTORY_DOWNLOADS);
        return new File(directory.getPath() + File.separator  + fileName);
    }

    public static File  doCreateFileImage(String strNewFileName) throws Exception
    {
        File directory = getViableFilePath(context, Environment.DIRECTORY_PICTURES);
        if (!directory.exists()) directory.mkdirs();
        return new File(directory.getPath() + File.separator + FILENAME_PREFIX_IMAGE + strNewFileName + FILE_EXTENSION_IMAGE);
    }

    /**
     * Always uses the internal cache, whatever writeEnabled is; only the File object is built.
     */
    static File  doCreateFileImageCache(Context context, String strNewFileName) throws Exception
    {
        File directory = context.getCacheDir();
        return new File(directory.getPath() + File.separator + FILENAME_PREFIX_IMAGE + strNewFileName + FILE_EXTENSION_IMAGE);
    }

    /**
     * Compresses the bitmap to JPEG at quality 85 in memory, writes all the bytes at once and then
     * closes the caller's stream. When writeEnabled is false nothing is written and the stream is
     * left open.
     */
    public  static void doWriteImageFile(OutputStream outStream, DEImage deImage) throws Exception
    {
        if (writeEnabled) {
            Bitmap bitmap = deImage.getBitmapImage();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream);
            outStream.write(byteArrayOutputStream.toByteArray());
            outStream.flush();
            outStream.close();
        }
    }

    /**
     * Opening the FileOutputStream creates or truncates the file even when writeEnabled is false,
     * so the file can be left empty.
     */
    public  static void doWriteImageFile(File file, DEImage deImage) throws Exception
    {
        // Closed here too, for when writing is off or fails.
        try (OutputStream outStream = new FileOutputStream(file)) {
            doWriteImageFile(outStream, deImage);
        }
    }

    /**
     * Only empties a log that already exists, by deleting and recreating it and then scanning it.
     * The folder is found through the static context, while the scan uses the parameter.
     */
    public static void resetLog(Context context)
    {
        if (writeEnabled && logFileEnabled) {
            File directory = getViableFilePath(DEFileManager.context, Environment.DIRECTORY_DOWNLOADS);
            if (!directory.exists()) return;
            File file = new File(directory.getPath() + File.separator + "log_de.txt");
            if (file.exists())
                try {
                    file.delete();
                    file.createNewFile();
                    MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener()
                    {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Creates the folder and file when needed and appends one line prefixed with DEDateTime's
     * getDEDateTime value. Failures are printed, not thrown.
     */
    public static void appendLog(String text)
    {
        if (writeEnabled && logFileEnabled) {
            File directory = getViableFilePath(context, Environment.DIRECTORY_DOWNLOADS);
            if (!directory.exists()) directory.mkdirs();
            File file = new File(directory.getPath() + File.separator + "log_de.txt");
            if (!file.exists()) try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Passing true opens the file in append mode, so earlier lines are kept.
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(file, true))) {
                DEDateTime deDateTime = new DEDateTime();
                buf.append(deDateTime.getDEDateTime() + ": " + text);
                buf.newLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing tag gives ORIENTATION_NORMAL and an unreadable file gives ORIENTATION_UNDEFINED,
     * and doApplyOrientation leaves the bitmap unrotated for both.
     */
    public  static int  doResolveBitmapOrientation(String fileName)
    {
        try {
            ExifInterface exif = new ExifInterface(fileName);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            DELogger.log(CLASS_NAME, "doResolveBitmapOrientation", e);
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }
    
    /**
     * Handles only the three pure rotations. Mirrored, transposed and normal values return the
     * input unchanged. For example, ROTATE_90 becomes a 90 degree matrix rotation, which swaps
     * width and height.
     */
    public  static Bitmap   doApplyOrientation(Bitmap bitmap, int orientation) throws Exception
    {
        switch (orientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90  : orientation = 90;   break;
            case ExifInterface.ORIENTATION_ROTATE_180 : orientation = 180;  break;
            case ExifInterface.ORIENTATION_ROTATE_270 : orientation = 270;  break;
            default:
                return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        Bitmap operationalBitmap = android.graphics.Bitmap.createBitmap(bitmap,0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // createBitmap can return the same instance, and recycling it would then destroy the
        // result. When a new bitmap was made, the input is recycled, so callers must not reuse it.
        if (operationalBitmap != bitmap)
        {
            bitmap.recycle();
        }
        return operationalBitmap;
    }

    /**
     * Doubles inSize while both half dimensions divided by inSize still exceed the aperture. For
     * 8000x6000 with a 2000x2000 aperture, the halves are 4000x3000. At inSize 1 both exceed, so
     * it becomes 2; at inSize 2 the width gives 2000, not above 2000, so it stops at 2. An image
     * already within the aperture gets 1.
     */
    private static int      doCalculateSize(BitmapFactory.Options options, int apertureWidth, int apertureHeight) throws Exception
    {
        int height    = options.outHeight;
        int width     = options.outWidth;
        int inSize    = 1;

        if (height > apertureHeight || width > apertureWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth  = width / 2;

            while (((halfHeight / inSize) > apertureHeight) && ((halfWidth / inSize) > apertureWidth))
            {
                inSize *= 2;
            }
        }

        return inSize;
    }

    /**
     * Uses a default aperture of 2000 by 2000.
     */
    public static Bitmap   doDecodeBitmap(String fileName) throws Exception {
        return doDecodeBitmap(fileName, 2000, 2000);
    }

    /**
     * sizeWidth caps the longer side, or the height when the image is square, and keeps the aspect
     * ratio with integer division. For example, 4000x3000 at 1000 becomes 1000x750. The input is
     * recycled when a scaled copy is made, and an image already small enough is returned as it is.
     */
    public  static Bitmap   doResizeBitmap(Bitmap inputBitmap, int sizeWidth)
    {
        Bitmap operationalBitmap;
        int w = inputBitmap.getWidth();
        int h = inputBitmap.getHeight();

        if (w > h) {
            if (sizeWidth < w) {
                int newWidth = sizeWidth;
                int newHeight = (newWidth * h) / w;
                operationalBitmap = Bitmap.createScaledBitmap(inputBitmap, newWidth, newHeight, true);
                if (operationalBitmap != inputBitmap) inputBitmap.recycle();
            } else {
                operationalBitmap = inputBitmap;
            }
        } else {
            if (sizeWidth < h) {
                int newHeight = sizeWidth;
                int newWidth = (newHeight * w) / h;
                operationalBitmap = Bitmap.createScaledBitmap(inputBitmap, newWidth, newHeight, true);
                if (operationalBitmap != inputBitmap) inputBitmap.recycle();
            } else {
                operationalBitmap = inputBitmap;
            }
        }

        return operationalBitmap;
    }

    /**
     * Decodes in two passes: the first reads only the bounds, and the second decodes at the
     * computed sample size. Because sampling uses powers of two, the result can stay larger than
     * the aperture, up to about twice its size per side.
     */
    public static Bitmap   doDecodeBitmap(String fileName, int apertureWidth, int apertureHeight) throws Exception
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(fileName, options);

        options.inSampleSize = doCalculateSize(options, apertureWidth, apertureHeight);

        options.inJustDecodeBounds = false;
        Bitmap bitmap          = BitmapFactory.decodeFile(fileName, options);

        return bitmap;
    }

    public static File   copyInputStreamToTempFile(InputStream inputStream, Context context) throws IOException  {
        // Fixed name, so concurrent callers overwrite each other's temp file. Both streams are
        // closed, on an exception too.
        File tempFile = new File(context.getCacheDir(), "tmp.jpg");

        // Copy the stream to the temp file
        try (OutputStream outputStream = new FileOutputStream(tempFile)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } finally {
            inputStream.close();
        }

        return tempFile;
    }

    /**
     * Overwrites the destination with the bytes read from the source uri, in 8 KiB blocks.
     */
    public static void   UriDataToFile(Uri source, File destination, Context context) throws IOException  {
        // Copy the stream to the destination file; both streams are closed, on an exception too
        try (OutputStream outputStream = new FileOutputStream(destination);
             InputStream inputStream = context.getContentResolver().openInputStream(source)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
    }

    /**
     * Copies the uri's content to a cache temp file because ExifInterface and decodeFile are
     * called here with a path. imageWidth serves as both aperture dimensions, so the result is
     * only sampled and not resized exactly. The temp file is deleted after decoding.
     */
    public static Bitmap doDecodeImageUri(Uri imageUri, Activity context, int imageWidth) throws Exception {
        InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
        File tmp = copyInputStreamToTempFile(inputStream, context);
        int imageOrientation = DEFileManager.doResolveBitmapOrientation(tmp.getAbsolutePath());
        Bitmap bitmap = DEFileManager.doApplyOrientation(DEFileManager.doDecodeBitmap(tmp.getAbsolutePath(), imageWidth, imageWidth), imageOrientation);
        tmp.delete();
        return bitmap;
    }

    /**
     * Looks for an exact name match among the app's private files, the same set that openFileInput
     * can open.
     */
    public static Boolean internalFileExists(Context context, String filename) throws Exception
    {
        String[] files = context.fileList();
        for (String file : files)
        {
            if (file.equals(filename))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the whole private file into memory, passes the bytes to DECriptonico.decryptByteArray
     * and decodes the result as UTF-8.
     */
    public static String  getInternalFileContentsDecrypted(Context context, String filename) throws Exception
    {
        FileInputStream fileInputStream = null;
        fileInputStream = context.openFileInput(filename);

        int nReaded;
        byte[] buffer = new byte[32768];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Reads in 32 KiB chunks, matching the buffer size, until end of stream.
        while ((nReaded = fileInputStream.read(buffer, 0, 32*1024)) != -1)
            baos.write(buffer, 0, nReaded);
        fileInputStream.close();

        byte[] fileContentsCrypted = baos.toByteArray();
        String fileContentsDecrypted = new String(DECriptonico.decryptByteArray(fileContentsCrypted), "UTF-8");

        return fileContentsDecrypted;
    }

    /**
     * Reads the whole file at the given path into memory. It returns null on any failure, so
     * callers must check for null.
     */
    public static byte[]  getFileContents(String filename) {
        try {
            InputStream is = new FileInputStream(new File(filename));
            int nReaded;
            byte[] buffer = new byte[32768];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            while ((nReaded = is.read(buffer, 0, 32*1024)) != -1)
                baos.write(buffer, 0, nReaded);
            is.close();
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * MODE_PRIVATE replaces the previous contents. getBytes uses the platform default charset,
     * which is UTF-8 on Android and matches the UTF-8 decode in getInternalFileContentsDecrypted.
     */
    public static void   setInternalFileContentsEncrypted(Context context, String filename, String fileContents) throws Exception
    {
        FileOutputStream fileOutputStream;
        fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);

        byte[] fileContentsCrypted = DECriptonico.encryptByteArray(fileContents.getBytes());

        try {
            fileOutputStream.write(fileContentsCrypted);
        } finally {
            fileOutputStream.close();
        }
    }

    /**
     * Must run before any method that uses the static context. The image prefix reads
     * DEUserPreferences.getSchoolHash through this same context.
     */
    public static void setContext(Context context)
    {
        FILENAME_PREFIX_IMAGE = "IMG_" + DEUserPreferences.getSchoolHash(context)+"_";
        DEFileManager.context = context;
    }

    /**
     * Returns null until setContext has been called.
     */
    public static Context getContext()
    {
        return context;
    }
}

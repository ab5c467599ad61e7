/*
 * Picks where recordings and snapshots are written and starts the streamer's recording there.
 * startRecord tries targets in a fixed order and gives the streamer a different SAVE_METHOD for
 * each. The first is a document created in a SAF tree stored in preferences. The next is a
 * MediaStore entry on Android 10 and later, and the last is a plain file in a directory it
 * creates. The mode of the last start is kept in a static field so splitRecord can reopen a file
 * of the same kind. onSaveFinished later hands only plain files to the media scanner.
 */
package cn.renridex.streamer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.preference.PreferenceManager;

import com.dorsara.libstream.Streamer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where recordings and snapshots go: a folder chosen through the storage access framework when
 * one is set, else DCIM/CMN (Podcasts/CMN for audio-only recordings).
 */
public class StorageUtils {
    private static final String FOLDER = "CMN";
    /**
     * Mode of the last startRecord call that passed the initial checks, shared by every caller in
     * the process and reused by splitRecord; it starts as AUDIO_VIDEO, so a split before any start
     * records video.
     */
    private static Streamer.MODE sRecordMode = Streamer.MODE.AUDIO_VIDEO;

    /** DCIM/CMN on shared storage. */
    public static File getDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), FOLDER);
    }

    private static File audioDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS), FOLDER);
    }

    private static String fileName(String extension) {
        // The name comes from the current time to the second, and the US locale keeps the digits
        // ASCII, giving CMN_<yyyyMMdd>_<HHmmss>.<extension>.
        return FOLDER + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "." + extension;
    }

    public static boolean startRecord(Context context, Streamer streamer) {
        return startRecord(context, streamer, Streamer.MODE.AUDIO_VIDEO);
    }

    /** Starts a new file when recording is on; false when it is off or no file could be made. */
    public static boolean startRecord(Context context, Streamer streamer, Streamer.MODE mode) {
        // When the streamer is missing or the record setting is off, nothing is recorded and
        // sRecordMode stays as it was.
        if (streamer == null || !SettingsUtils.record(context)) {
            return false;
        }
        // The mode is stored before any target is tried, so a later split keeps it even if this
        // start fails.
        sRecordMode = mode;
        boolean audioOnly = mode == Streamer.MODE.AUDIO_ONLY;
        String name = fileName(audioOnly ? "m4a" : "mp4");
        String mime = audioOnly ? "audio/mp4" : "video/mp4";
        // SAF wins when it is enabled and a tree Uri is stored; any failure there returns false
        // rather than falling back to shared storage.
        Uri saf = safFolder(context);
        if (saf != null) {
            try {
                // The new document goes into the tree's root, found by turning the tree Uri into a
                // document Uri with its own tree id.
                Uri doc = DocumentsContract.createDocument(context.getContentResolver(),
                        DocumentsContract.buildDocumentUriUsingTree(saf, DocumentsContract.getTreeDocumentId(saf)), mime, name);
                if (doc != null) {
                    return streamer.startRecord(doc, Streamer.SAVE_METHOD.SAF);
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }
        File dir = audioOnly ? audioDirectory() : getDirectory();
        // From Android 10 the entry is inserted through MediaStore with a relative path, so no
        // directory is created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, (audioOnly ? Environment.DIRECTORY_PODCASTS : Environment.DIRECTORY_DCIM) + "/" + FOLDER);
            Uri collection = audioOnly ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Uri uri = context.getContentResolver().insert(collection, values);
            // A null insert result means no row was made, and the streamer is not asked to record.
            return uri != null && streamer.startRecord(uri, Streamer.SAVE_METHOD.MEDIA_STORE);
        }
        // Older versions write a plain file; a directory that neither exists nor can be made stops
        // the recording.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        return streamer.startRecord(new File(dir, name));
    }

    /** Ends the current file and starts the next one. */
    public static boolean splitRecord(Context context, Streamer streamer) {
        // Stopping first closes the running file; the next one uses the mode of the last start
        // rather than the default.
        streamer.stopRecord();
        return startRecord(context, streamer, sRecordMode);
    }

    /** Writes the current frame as an image in the chosen format and quality. */
    public static void takeSnapshot(Context context, Streamer streamer) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String format = prefs.getString(context.getString(R.string.pref_snapshot_format_key), context.getString(R.string.snapshot_jpeg));
        int quality;
        try {
            // Quality is stored as text, and an unparsable value falls back to 90.
            quality = Integer.parseInt(prefs.getString(context.getString(R.string.snapshot_quality_key), "90"));
        } catch (NumberFormatException e) {
            quality = 90;
        }
        Bitmap.CompressFormat compressFormat;
        String extension;
        // Any format string other than the PNG or WebP one ends up as JPEG.
        if (context.getString(R.string.snapshot_png).equals(format)) {
            compressFormat = Bitmap.CompressFormat.PNG;
            extension = "png";
        } else if (context.getString(R.string.snapshot_webp).equals(format)) {
            // WEBP_LOSSY exists from Android 11; older versions use the plain WEBP format.
            compressFormat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP;
            extension = "webp";
        } else {
            compressFormat = Bitmap.CompressFormat.JPEG;
            extension = "jpg";
        }
        // Snapshots always go to DCIM/CMN as plain files, whatever the SAF setting or Android
        // version.
        File dir = getDirectory();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        streamer.takeSnapshot(new File(dir, fileName(extension)), compressFormat, quality);
    }

    /**
     * Makes a saved file known: files are handed to the media scanner (the listener hears when it
     * is done), MediaStore and SAF items are already listed. Returns the path or Uri to show.
     */
    public static String onSaveFinished(Context context, Uri uri, Streamer.SAVE_METHOD method,
                                        MediaScannerConnection.OnScanCompletedListener listener) {
        if (uri == null) {
            return null;
        }
        // Only file Uris saved with the FILE method are scanned; MediaStore and SAF results come
        // back as their Uri string.
        if (method == Streamer.SAVE_METHOD.FILE && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String path = uri.getPath();
            MediaScannerConnection.scanFile(context, new String[]{path}, null, listener);
            return path;
        }
        return uri.toString();
    }

    private static Uri safFolder(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A Uri is returned only when the switch is on and a Uri was saved; otherwise the result
        // is null and startRecord uses shared storage.
        if (!prefs.getBoolean(context.getString(R.string.use_saf_key), false)) {
            return null;
        }
        String uri = prefs.getString(context.getString(R.string.saf_uri_key), null);
        return uri != null ? Uri.parse(uri) : null;
    }
}

/*
 * Fetches overlay layer images on one new worker thread per load call, and keeps each decoded
 * bitmap keyed by its layer. A layer reuses the file named by its cacheUrl if there is one.
 * Otherwise its url is downloaded over HTTP(S) or opened through the content resolver, copied into
 * the shared cache folder under a size cap, and the layer is saved with the new path. Listener
 * calls arrive on the worker thread. The listener reads the results through getImages once the
 * completion call comes.
 */
package cn.renridex.streamer.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.renridex.streamer.ImageLayerConfig;
import cn.renridex.streamer.ImageLayerConfig_;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.R;

import io.objectbox.Box;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads overlay layers' images on a worker thread: http(s) URLs are downloaded, file and content
 * URIs read, each copy kept in the cache folder (its path stored as the layer's cacheUrl) and
 * decoded. Each layer is reported loaded or with its error, then the whole load as complete.
 */
public class OverlayLoader {
    /**
     * Size cap for one image copy: 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    static final long MAX_IMAGE_BYTES = 10L * 1024 * 1024;
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Static, and set by every constructor, so clearCache does nothing until some loader has been
     * built.
     */
    private static File sCacheDir;
    private final Context mContext;
    /**
     * Guarded by this object's lock. Entries keep the order the layers were given to load, and
     * layers that failed have no entry.
     */
    private final Map<ImageLayerConfig, Bitmap> mImages = new LinkedHashMap<>();
    private OverlayLoaderListener mListener;
    /**
     * Volatile because cancel runs on another thread than the worker that reads it. It is never
     * reset, so a cancelled loader stays cancelled and a new one must be built.
     */
    private volatile boolean mCancelled;
    private Thread mThread;

    public OverlayLoader(Context context) {
        mContext = context.getApplicationContext();
        sCacheDir = new File(mContext.getCacheDir(), "layers");
    }

    public void setListener(OverlayLoaderListener listener) {
        mListener = listener;
    }

    /** Loads every stored layer, by z-order. */
    public void loadAll() {
        Box<ImageLayerConfig> box = ObjectBox.get().boxFor(ImageLayerConfig.class);
        load(box.query().order(ImageLayerConfig_.zIndex).build().find());
    }

    /**
     * Copies the collection first, so later changes to the caller's collection do not reach the
     * worker. The completion call still comes for an empty list, but it does not come after
     * cancel.
     */
    public synchronized void load(Collection<ImageLayerConfig> layers) {
        List<ImageLayerConfig> list = new ArrayList<>(layers);
        mThread = new Thread(() -> {
            for (ImageLayerConfig layer : list) {
                if (mCancelled) {
                    return;
                }
                String error = loadLayer(layer);
                // These calls run on the worker thread, so a listener that touches views must move
                // to the UI thread itself.
                if (mListener != null) {
                    if (error == null) {
                        mListener.onImageLoaded(layer.name);
                    } else {
                        mListener.onLoadError(layer.name, error);
                    }
                }
            }
            if (!mCancelled && mListener != null) {
                mListener.onImageLoadComplete(this);
            }
        }, "overlay-loader");
        mThread.start();
    }

    public void cancel(boolean mayInterrupt) {
        mCancelled = true;
        // The flag only stops the layers after the current one and the completion call. Without
        // mayInterrupt, the layer being loaded runs to its end.
        if (mayInterrupt && mThread != null) {
            mThread.interrupt();
        }
    }

    /** The loaded layers and their images, in load order. */
    public synchronized Map<ImageLayerConfig, Bitmap> getImages() {
        return new LinkedHashMap<>(mImages);
    }

    /** Drops the cached copies, so the next load fetches the images again. */
    public static void clearCache() {
        File[] files = sCacheDir == null ? null : sCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** Null when the layer's image is loaded, else the error message. */
    private String loadLayer(ImageLayerConfig layer) {
        // A layer whose cacheUrl names an existing file is not fetched, even if its url has
        // changed since. clearCache deletes those files, so the next load fetches again.
        File cached = layer.cacheUrl != null ? new File(layer.cacheUrl) : null;
        if (cached == null || !cached.isFile()) {
            Uri uri = layer.url == null ? null : Uri.parse(layer.url);
            String scheme = uri == null ? null : uri.getScheme();
            if (scheme == null) {
                return mContext.getString(R.string.layer_error_invalid_url);
            }
            if (!sCacheDir.isDirectory() && !sCacheDir.mkdirs()) {
                return mContext.getString(R.string.layer_error_save_failed);
            }
            // One file per layer id, e.g. layer id 7 becomes layers/layer_7, so a refetch
            // overwrites the earlier copy.
            cached = new File(sCacheDir, "layer_" + layer.id);
            try {
                if (scheme.equals("http") || scheme.equals("https")) {
                    String error = download(layer.url, cached);
                    if (error != null) {
                        return error;
                    }
                } else {
                    // Every scheme other than http and https, such as file or content, goes
                    // through the content resolver. A scheme it cannot open ends in the catch and
                    // gives the download error.
                    try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
                        if (in == null) {
                            return mContext.getString(R.string.layer_error_invalid_url);
                        }
                        if (copy(in, cached) < 0) {
                            return mContext.getString(R.string.layer_error_too_large);
                        }
                    }
                }
            } catch (IOException | SecurityException | IllegalArgumentException e) {
                return mContext.getString(R.string.layer_error_download_failed);
            }
            // Reached only after a complete copy. Saving the layer stores the path, so later loads
            // take the cached branch.
            layer.cacheUrl = cached.getPath();
            ObjectBox.get().boxFor(ImageLayerConfig.class).put(layer);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(cached.getPath());
        if (bitmap == null) {
            return mContext.getString(R.string.layer_error_bad_image);
        }
        synchronized (this) {
            mImages.put(layer, bitmap);
        }
        return null;
    }

    private String download(String url, File target) throws IOException {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            // Any non-2xx status, or a missing body, reports the status code, e.g. 404.
            if (!response.isSuccessful() || response.body() == null) {
                return mContext.getString(R.string.layer_error_server_status, response.code());
            }
            // A missing Content-Type defaults to "", so it is refused like any non-image type such
            // as text/html.
            String type = response.header("Content-Type", "");
            if (!type.startsWith("image/")) {
                return mContext.getString(R.string.layer_error_mime_type, type);
            }
            if (copy(response.body().byteStream(), target) < 0) {
                return mContext.getString(R.string.layer_error_too_large);
            }
            return null;
        }
    }

    /** Bytes copied, or -1 (and nothing kept) past the size limit. */
    private static long copy(InputStream in, File target) throws IOException {
        long total = 0;
        byte[] buf = new byte[16384];
        try (OutputStream out = new FileOutputStream(target)) {
            int n;
            // The running total is checked before each write. Exactly 10,485,760 bytes (640 full
            // 16384-byte reads) pass, while one more byte deletes the partial file and returns -1.
            while ((n = in.read(buf)) > 0) {
                total += n;
                if (total > MAX_IMAGE_BYTES) {
                    out.close();
                    target.delete();
                    return -1;
                }
                out.write(buf, 0, n);
            }
        }
        return total;
    }
}

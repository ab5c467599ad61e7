/*
 * Chooses which stored image layers appear over the stream and hands their bitmaps to the
 * streamer. Each change of pause mode or of the active id set cancels the running loader and
 * starts a new one on the chosen layers, sorted by zIndex. Completion is posted to the main
 * thread, and only the newest loader's images reach the streamer.
 */
package cn.renridex.streamer.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import app.compat.CallbackDispatcher;

import cn.renridex.streamer.ImageLayerConfig;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.R;

import com.dorsara.libstream.Streamer;
import com.dorsara.libstream.StreamerGL;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The image layers drawn over the stream: the active layers normally, the standby or pause layers
 * (chosen in the overlay settings) while the stream is on standby or paused. Layers are loaded
 * by an OverlayLoader and handed to the streamer, in z-order, once loaded.
 */
public class OverlayManager implements OverlayLoaderListener {
    /**
     * Pause reads the pause list from preferences, and PreStandby and Standby share the standby
     * list. Off uses the ids given to updateOverlayList, or each layer's active flag before any
     * ids are given.
     */
    public enum PauseMode {Off, PreStandby, Pause, Standby}

    private final StreamerGL mStreamer;
    private final Context mContext;
    private final Streamer.Size mVideoSize;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PauseMode mPauseMode = PauseMode.Off;
    /**
     * Null until updateOverlayList is called. Once set, an empty set shows no layers in Off mode.
     */
    private Set<Long> mActiveIds;
    private OverlayLoader mLoader;

    public OverlayManager(StreamerGL streamer, Context context, Streamer.Size videoSize) {
        mStreamer = streamer;
        mContext = context.getApplicationContext();
        mVideoSize = videoSize;
        // Loading starts at construction, so the streamer gets overlays without a further call.
        reload();
    }

    public PauseMode getPauseMode() {
        return mPauseMode;
    }

    public void setPauseMode(Context context, PauseMode mode) {
        // Setting the current mode again does not reload.
        if (mode != mPauseMode) {
            mPauseMode = mode;
            reload();
        }
    }

    /** The layers to show outside pause and standby (ids), instead of the stored active flags. */
    public void updateOverlayList(HashSet<Long> ids) {
        mActiveIds = ids;
        reload();
    }

    public void cancel() {
        if (mLoader != null) {
            mLoader.cancel(true);
            mLoader = null;
        }
    }

    private void reload() {
        cancel();
        List<ImageLayerConfig> layers = new ArrayList<>();
        Set<String> chosen = null;
        if (mPauseMode == PauseMode.Pause) {
            // The preference sets hold layer ids as strings, hence Long.toString below. A missing
            // key gives an empty set, which shows nothing.
            chosen = PreferenceManager.getDefaultSharedPreferences(mContext).getStringSet(mContext.getString(R.string.layers_pause_list_key), new HashSet<>());
        } else if (mPauseMode == PauseMode.Standby || mPauseMode == PauseMode.PreStandby) {
            chosen = PreferenceManager.getDefaultSharedPreferences(mContext).getStringSet(mContext.getString(R.string.layers_standby_list_key), new HashSet<>());
        }
        for (ImageLayerConfig layer : ObjectBox.get().boxFor(ImageLayerConfig.class).getAll()) {
            boolean show = chosen != null ? chosen.contains(Long.toString(layer.id))
                    : mActiveIds != null ? mActiveIds.contains(layer.id) : layer.active;
            if (show) {
                layers.add(layer);
            }
        }
        // Sorts by ascending zIndex. List.sort is stable, so layers with equal zIndex keep the
        // order getAll returned.
        layers.sort((a, b) -> Integer.compare(a.zIndex, b.zIndex));
        mLoader = new OverlayLoader(mContext);
        mLoader.setListener(this);
        mLoader.load(layers);
    }

    /** Hands the loader's images to the streamer. */
    public static void applyOverlayLoader(OverlayManager manager, OverlayLoader loader) {
        // A loader replaced by a later reload may still complete. Comparing it with the current
        // loader drops its stale images.
        if (loader != manager.mLoader) {
            return;
        }
        List<Bitmap> images = new ArrayList<>();
        for (Map.Entry<ImageLayerConfig, Bitmap> e : loader.getImages().entrySet()) {
            images.add(e.getValue());
        }
        // An empty load still completes, so an empty list is passed when no layer is chosen or
        // none loads.
        manager.mStreamer.setOverlays(images);
    }

    @Override
    public void onImageLoaded(String layerName) {
    }

    @Override
    public void onLoadError(String layerName, String errorMessage) {
    }

    @Override
    public void onImageLoadComplete(OverlayLoader loader) {
        // Called on the loader's worker thread, so the work is posted to the main-thread handler.
        mHandler.post(new CallbackDispatcher(this, loader, 6));
    }
}

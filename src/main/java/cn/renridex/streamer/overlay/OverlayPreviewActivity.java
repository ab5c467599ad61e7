/*
 * Previews the layers flagged active on a 16:9 surface. The loader started in onCreate fetches
 * them by zIndex. Its error calls are moved to the UI thread, and its completion draws every
 * loaded image once, each later one over the earlier ones, so a higher zIndex ends on top.
 */
package cn.renridex.streamer.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.renridex.streamer.DispatchRunnable;
import cn.renridex.streamer.ImageLayerConfig;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.ImageLayerConfig_;
import cn.renridex.streamer.databinding.OverlayPreviewBinding;

import java.util.Map;

/**
 * Shows the active overlay layers as they would sit on a 16:9 frame: each image scaled by its
 * layer's size and placed at its position. Layers that fail to load are named in a toast.
 */
public class OverlayPreviewActivity extends AppCompatActivity implements OverlayLoaderListener {
    private OverlayPreviewBinding binding;
    private OverlayLoader mLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = OverlayPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Using 9.0 keeps this a floating division, about 1.778; 16 / 9 in integers would be 1.
        binding.previewAfl.setAspectRatio(16 / 9.0);
        mLoader = new OverlayLoader(this);
        mLoader.setListener(this);
        mLoader.load(ObjectBox.get().boxFor(ImageLayerConfig.class).query()
                .equal(ImageLayerConfig_.active, true).order(ImageLayerConfig_.zIndex).build().find());
    }

    @Override
    protected void onDestroy() {
        // Sets the cancel flag and interrupts the worker. Unless the load has already finished, no
        // completion call follows.
        mLoader.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onImageLoaded(String layerName) {
    }

    @Override
    public void onLoadError(String layerName, String errorMessage) {
        runOnUiThread(new DispatchRunnable(this, errorMessage, 2, layerName));
    }

    @Override
    public void onImageLoadComplete(OverlayLoader loader) {
        // Completion arrives on the loader thread, so drawing is moved to the UI thread.
        runOnUiThread(() -> draw(loader.getImages()));
    }

    /** Names a layer that could not be shown. */
    public static void updatePreview(OverlayPreviewActivity activity, String layerName, String message) {
        Toast.makeText(activity, layerName + ": " + message, Toast.LENGTH_SHORT).show();
    }

    private void draw(Map<ImageLayerConfig, Bitmap> images) {
        SurfaceHolder holder = binding.surfaceView.getHolder();
        // If the surface is not yet valid, the method returns without drawing anything.
        Canvas canvas = holder.getSurface().isValid() ? holder.lockCanvas() : null;
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.DKGRAY);
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        for (Map.Entry<ImageLayerConfig, Bitmap> e : images.entrySet()) {
            ImageLayerConfig layer = e.getKey();
            Bitmap image = e.getValue();
            // displaySize is the image width as a fraction of the canvas width. When it is 0 or
            // less, the image keeps its size relative to a 1920-wide frame, e.g. a 960-pixel-wide
            // image gives 0.5.
            float scale = layer.displaySize > 0 ? layer.displaySize : (float) image.getWidth() / 1920;
            int iw = (int) (w * scale);
            // Height keeps the image's aspect ratio. A zero-width bitmap gets height 0 instead of
            // a division by zero.
            int ih = image.getWidth() > 0 ? iw * image.getHeight() / image.getWidth() : 0;
            // Positions are fractions of the free space. On a 1600x900 canvas with iw 400 and ih
            // 100, displayPosX 0.5 gives left 600, and displayPosY 1.0 gives top 800, flush with
            // the bottom.
            int left = (int) ((w - iw) * layer.displayPosX);
            int top = (int) ((h - ih) * layer.displayPosY);
            canvas.drawBitmap(image, null, new Rect(left, top, left + iw, top + ih), null);
        }
        holder.unlockCanvasAndPost(canvas);
    }
}

/*
 * Stand-in for serenegiant's UVCCamera libraries (com.serenegiant), which no registry serves: the
 * UVC camera is a device. open() takes an opened USB device, startPreview() draws plain frames
 * into the surface it is given, at the preview size, until the camera is closed.
 */
package com.serenegiant.usbcameracommon;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;

import com.serenegiant.usb.USBMonitor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UVCCameraHandler {
    private final int mWidth;
    private final int mHeight;
    private USBMonitor.UsbControlBlock mBlock;
    private ScheduledExecutorService mPreview;

    private UVCCameraHandler(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public static UVCCameraHandler createHandler(Activity parent, Object cameraView, int encoderType, int width, int height, int format) {
        return new UVCCameraHandler(width, height);
    }

    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        mBlock = ctrlBlock;
    }

    public synchronized boolean isOpened() {
        return mBlock != null;
    }

    /** Draws frames into the surface at 30 per second while the camera is open. */
    public synchronized void startPreview(Surface surface) {
        if (mBlock == null || surface == null) {
            return;
        }
        stopPreview();
        mPreview = Executors.newSingleThreadScheduledExecutor();
        mPreview.scheduleAtFixedRate(() -> {
            if (!surface.isValid()) {
                return;
            }
            try {
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawColor(Color.DKGRAY);
                surface.unlockCanvasAndPost(canvas);
            } catch (RuntimeException ignored) {
                // the surface went away
            }
        }, 0, 33, TimeUnit.MILLISECONDS);
    }

    private void stopPreview() {
        if (mPreview != null) {
            mPreview.shutdownNow();
            mPreview = null;
        }
    }

    public synchronized void close() {
        stopPreview();
        if (mBlock != null) {
            mBlock.close();
            mBlock = null;
        }
    }

    public void release() {
        close();
    }
}

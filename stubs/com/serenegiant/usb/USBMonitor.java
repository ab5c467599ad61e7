/*
 * Stand-in for serenegiant's UVCCamera libraries (com.serenegiant), which no registry serves. It
 * reports the devices Android's UsbManager lists, asks permission through it, and tells the
 * listener of attach, connect (when a permitted device is opened), disconnect and detach.
 */
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class USBMonitor {
    public static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    /** An opened device. */
    public static final class UsbControlBlock {
        /**
         * Only the device and its connection are kept here. The library's control block also gives
         * the vendor and product ids and the file descriptor that its UVCCamera opens with, and
         * this stub has none of them.
         */
        private final UsbDevice mDevice;
        private UsbDeviceConnection mConnection;

        UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
            mDevice = device;
            mConnection = connection;
        }

        public UsbDevice getDevice() {
            return mDevice;
        }

        public void close() {
            if (mConnection != null) {
                mConnection.close();
                mConnection = null;
            }
        }
    }

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceConnectListener mListener;
    private final Map<String, UsbControlBlock> mOpened = new HashMap<>();
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mListener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbControlBlock block = mOpened.remove(device.getDeviceName());
                if (block != null) {
                    block.close();
                    mListener.onDisconnect(device, block);
                }
                mListener.onDettach(device);
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) || mUsbManager.hasPermission(device)) {
                    connect(device);
                } else {
                    mListener.onCancel(device);
                }
            }
        }
    };

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mListener = listener;
    }

    /** Starts listening; devices already attached are announced. */
    public synchronized void register() {
        if (mRegistered) {
            return;
        }
        mRegistered = true;
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        for (UsbDevice device : getDeviceList()) {
            mListener.onAttach(device);
        }
    }

    public synchronized void unregister() {
        if (mRegistered) {
            mRegistered = false;
            mContext.unregisterReceiver(mReceiver);
        }
    }

    public List<UsbDevice> getDeviceList() {
        return mUsbManager == null ? new ArrayList<>() : new ArrayList<>(mUsbManager.getDeviceList().values());
    }

    /** Asks permission; a device already permitted is connected at once. */
    public void requestPermission(UsbDevice device) {
        if (mUsbManager.hasPermission(device)) {
            connect(device);
            return;
        }
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
        PendingIntent pending = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_MUTABLE);
        mUsbManager.requestPermission(device, pending);
    }

    private void connect(UsbDevice device) {
        UsbControlBlock block = openDevice(device);
        if (block != null) {
            // createNew is always true here, because openDevice builds a fresh block every time
            // and replaces any block held under the same device name. The library reuses a block
            // it still holds and passes false in that case.
            mListener.onConnect(device, block, true);
        } else {
            mListener.onCancel(device);
        }
    }

    /** Opens a permitted device; null without permission. */
    public UsbControlBlock openDevice(UsbDevice device) {
        if (!mUsbManager.hasPermission(device)) {
            return null;
        }
        UsbControlBlock block = new UsbControlBlock(device, mUsbManager.openDevice(device));
        mOpened.put(device.getDeviceName(), block);
        return block;
    }

    public void destroy() {
        unregister();
        for (UsbControlBlock block : mOpened.values()) {
            block.close();
        }
        mOpened.clear();
    }
}

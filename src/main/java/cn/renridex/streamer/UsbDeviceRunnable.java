/*
 * Carries a UsbCameraActivity and one untyped value into a Runnable. Kind 0 casts the value to
 * USBMonitor.UsbControlBlock for invokeOpenCameraAndPreview, and any other kind casts it to
 * UsbDevice for invokeOpenUsbDevice.
 */
package cn.renridex.streamer;

import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.USBMonitor;

/* Runs one of UsbCameraActivity's USB tasks with its argument, chosen by kind */
public final class UsbDeviceRunnable implements Runnable {
	public final int kind;
	public final UsbCameraActivity activity;
	public final Object value;
	public UsbDeviceRunnable(UsbCameraActivity activity, Object value, int kind) { this.kind = kind; this.activity = activity; this.value = value; }
	@Override
	public final void run() {
		switch (kind) {
			case 0: activity.invokeOpenCameraAndPreview((USBMonitor.UsbControlBlock) value); break;
			default: activity.invokeOpenUsbDevice((UsbDevice) value); break;
		}
	}
}

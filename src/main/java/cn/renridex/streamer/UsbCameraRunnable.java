/*
 * Runs one of three UsbCameraActivity methods on a stored activity when executed. Kinds 0 and 1
 * pick the first two, and any other value picks the third.
 */
package cn.renridex.streamer;

public final class UsbCameraRunnable implements Runnable {
	public final int kind;
	public final UsbCameraActivity activity;
	public UsbCameraRunnable(UsbCameraActivity activity, int kind) { this.kind = kind; this.activity = activity; }
	@Override
	public final void run() {
		switch (kind) {
			case 0: activity.invokeRequestUsbPermissions(); break;
			case 1: activity.invokeOnResumeTask(); break;
			default: activity.registerUSBMonitorSafely(); break;
		}
	}
}

package cn.renridex.streamer;

/**
 * Runs one of UsbCameraActivity's tasks, chosen by kind. Any kind except 0 and 1 registers the
 * monitor.
 */
public final class UsbCameraRunnable implements Runnable {
	public final int kind;
	public final UsbCameraActivity activity;
	public UsbCameraRunnable(UsbCameraActivity activity, int kind) { this.kind = kind; this.activity = activity; }
	@Override
	public final void run() {
		switch (kind) {
			case 0: UsbCameraActivity.invokeRequestUsbPermissions(activity); break;
			case 1: UsbCameraActivity.invokeOnResumeTask(activity); break;
			default: UsbCameraActivity.invokeRegisterMonitor(activity); break;
		}
	}
}

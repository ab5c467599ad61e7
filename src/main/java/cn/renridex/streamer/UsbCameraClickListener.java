package cn.renridex.streamer;

import android.view.View;

/* Forwards clicks to one of UsbCameraActivity's handlers, chosen by kind */
public final class UsbCameraClickListener implements View.OnClickListener {
	public final int kind;
	public final UsbCameraActivity activity;
	public UsbCameraClickListener(UsbCameraActivity activity, int kind) { this.kind = kind; this.activity = activity; }
	@Override
	public final void onClick(View v) {
		// v is passed through unchanged. Kinds 0–2 go to the back, broadcast and auth-code
		// handlers, and any other value to lock.
		switch (kind) {
			case 0: UsbCameraActivity.invokeOnBackClick(activity, v); break;
			case 1: UsbCameraActivity.invokeOnBroadcastButtonClick(activity, v); break;
			case 2: UsbCameraActivity.invokeOnAuthCodeClick(activity, v); break;
			default: UsbCameraActivity.invokeOnLockClick(activity, v); break;
		}
	}
}

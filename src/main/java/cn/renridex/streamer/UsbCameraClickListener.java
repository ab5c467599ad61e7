/*
 * Lets every view use the same listener class with a different kind. On a click it calls one of
 * four UsbCameraActivity methods and passes the clicked view to each of them except the kind 1
 * handler, which takes no argument.
 */
package cn.renridex.streamer;

import android.view.View;

/* Forwards clicks to one of UsbCameraActivity's handlers, chosen by kind */
public final class UsbCameraClickListener implements View.OnClickListener {
	public final int kind;
	public final UsbCameraActivity activity;
	public UsbCameraClickListener(UsbCameraActivity activity, int kind) { this.kind = kind; this.activity = activity; }
	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0: activity.invokeOnBackClick(v); break;
			case 1: activity.onBroadcastClick(); break;
			case 2: activity.invokeOnAuthCodeClick(v); break;
			default: activity.invokeOnLockClick(v); break;
		}
	}
}

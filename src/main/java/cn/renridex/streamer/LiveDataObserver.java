/*
 * Receives each LiveData value and routes it by kind. Kinds 0 to 2 pass it as a String or Boolean
 * to a UsbCameraActivity handler, and any other kind passes it to a static ActivityCommons helper.
 * The activity given must be of the class its kind casts to.
 */
package cn.renridex.streamer;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

/* Forwards LiveData changes to an activity's handler, chosen by kind */
public final class LiveDataObserver implements Observer {
	public final int kind;
	public final AppCompatActivity activity;
	public LiveDataObserver(AppCompatActivity activity, int kind) { this.kind = kind; this.activity = activity; }
	@Override
	public final void onChanged(Object o) {
		switch (kind) {
			case 0: ((UsbCameraActivity) activity).invokeOnOrgNameChanged((String) o); break;
			case 1: ((UsbCameraActivity) activity).invokeShowToast((String) o); break;
			case 2: ((UsbCameraActivity) activity).invokeOnSwitchAuthCodeEnabled((Boolean) o); break;
			default: ActivityCommons.invokeSubscribe6((ActivityCommons) activity, (Boolean) o); break;
		}
	}
}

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
		// o is cast to String for kinds 0–1 and to Boolean otherwise. Kinds 0–2 need a
		// UsbCameraActivity and any other kind an ActivityCommons. A null o passes every cast.
		switch (kind) {
			case 0: UsbCameraActivity.invokeOnOrgNameChanged((UsbCameraActivity) activity, (String) o); break;
			case 1: UsbCameraActivity.invokeShowToast((UsbCameraActivity) activity, (String) o); break;
			case 2: UsbCameraActivity.invokeOnSwitchAuthCodeEnabled((UsbCameraActivity) activity, (Boolean) o); break;
			default: ActivityCommons.invokeSubscribe6((ActivityCommons) activity, (Boolean) o); break;
		}
	}
}

package cn.renridex.streamer;

/* Runs one task of a nested helper class, chosen by kind */
public final class StopRunnable implements Runnable {
	public final int kind;
	public final Object target;
	public StopRunnable(Object target, int kind) { this.kind = kind; this.target = target; }
	@Override
	public final void run() {
		// target must be the class the case names. Any kind other than 0–3, including negatives,
		// runs MainActivity's deferred task.
		switch (kind) {
			case 0: MainActivityBase$5.runBatteryUpdate((MainActivityBase$5) target); break;
			case 1: UsbCameraActivity$5.invokeOnDisconnectTask((UsbCameraActivity$5) target); break;
			case 2: UsbCameraActivity$7.invokeBatteryTask((UsbCameraActivity$7) target); break;
			case 3: AudioStreamPlayer.initPlayer((AudioStreamPlayer) target); break;
			default: MainActivity.runDeferredTask((MainActivity) target); break;
		}
	}
}

/*
 * Stores one target and a kind, and when run casts the target to the class that kind needs. Kinds
 * 0 to 3 reach MainActivityBase, UsbCameraActivity twice, and AudioStreamPlayer, and any other
 * value reaches MainActivity.
 */
package cn.renridex.streamer;

/* Runs one task of a nested helper class, chosen by kind */
public final class StopRunnable implements Runnable {
	public final int kind;
	public final Object target;
	public StopRunnable(Object target, int kind) { this.kind = kind; this.target = target; }
	@Override
	public final void run() {
		switch (kind) {
			case 0: MainActivityBase.runBatteryUpdate((MainActivityBase) target); break;
			case 1: ((UsbCameraActivity) target).invokeOnDisconnectTask(); break;
			case 2: ((UsbCameraActivity) target).invokeBatteryTask(); break;
			case 3: AudioStreamPlayer.initPlayer((AudioStreamPlayer) target); break;
			default: MainActivity.runDeferredTask((MainActivity) target); break;
		}
	}
}

/*
 * Stores an activity and a kind so that one Runnable class can start one of three static
 * MainActivityBase tasks. Kinds 0 and 1 pick the first two, and any other value picks the last.
 */
package cn.renridex.streamer;

/* Runs one of MainActivityBase's tasks, chosen by kind */
public final class MainActivityBaseRunner implements Runnable {
	public final int kind;
	public final MainActivityBase activity;
	public MainActivityBaseRunner(MainActivityBase activity, int kind) { this.kind = kind; this.activity = activity; }
	@Override
	public final void run() {
		switch (kind) {
			case 0: MainActivityBase.resetDoubleBackExit(activity); break;
			case 1: MainActivityBase.callBatteryLevelCheck(activity); break;
			default: MainActivityBase.callSplitRecord(activity); break;
		}
	}
}

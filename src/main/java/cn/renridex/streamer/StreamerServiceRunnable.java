/*
 * Lets one Runnable class start one of five StreamerService methods on a stored service, so each
 * call can be queued as a Runnable. Kinds 0 to 3 pick four of them, and any other value picks the
 * last.
 */
package cn.renridex.streamer;

/* Runs one of StreamerService's tasks, chosen by kind */
public final class StreamerServiceRunnable implements Runnable {
	public final int kind;
	public final StreamerService service;
	public StreamerServiceRunnable(StreamerService service, int kind) { this.kind = kind; this.service = service; }
	@Override
	public final void run() {
		switch (kind) {
			case 0: service.focusStreamerNow(); break;
			case 1: service.notifyStateChanged(); break;
			case 2: service.stopRecordNow(); break;
			case 3: service.handleCriticalBattery(); break;
			default: service.handleSplitRecord(); break;
		}
	}
}

package cn.renridex.streamer;

/* Runs one of StreamerService's tasks, chosen by kind */
public final class StreamerServiceRunnable implements Runnable {
	public final int kind;
	public final StreamerService service;
	public StreamerServiceRunnable(StreamerService service, int kind) { this.kind = kind; this.service = service; }
	@Override
	public final void run() {
		// Only kinds 0–3 have their own task. Kind 4 and any other value split the recording or
		// stop.
		switch (kind) {
			case 0: StreamerService.focusStreamer(service); break;
			case 1: StreamerService.notifyStreamerStateListener(service); break;
			case 2: StreamerService.stopStreamerRecord(service); break;
			case 3: StreamerService.stopOnCriticalBattery(service); break;
			default: StreamerService.splitRecordOrStop(service); break;
		}
	}
}

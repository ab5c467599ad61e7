package app.compat;

import app.router.net.PortMappingClient;

import com.gardario.android.anywhere.routerlite.Callback.StartServiceCallBack;

// Runs one of several deferred calls on a start-service callback, chosen by kind.
public final class StartServiceRunner implements Runnable {
	public final int kind;
	public final StartServiceCallBack callback;

	/**
	 * Both values are stored as given. The callback is only used once run executes.
	 */
	public StartServiceRunner(StartServiceCallBack callback, int kind) {
		this.kind = kind;
		this.callback = callback;
	}

	@Override
	public final void run() {
		// Only kind 0 has its own branch. Any other kind, including a negative one, ends in
		// onStarted.
		switch (kind) {
		case 0:
			PortMappingClient.reportEmptyConfiguration(callback);
			return;
		default:
			callback.onStarted();
		}
	}
}

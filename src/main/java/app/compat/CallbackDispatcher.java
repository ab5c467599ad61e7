package app.compat;

import app.router.net.RouterStatusPoller;

import android.app.Activity;


import cn.renridex.streamer.overlay.OverlayLoader;
import cn.renridex.streamer.overlay.OverlayManager;
import cn.renridex.streamer.preference.ConnectionWizard;
import cn.renridex.streamer.utils.PermissionUtils;
import cn.renridex.streamer.viewmodels.CommonViewModel;
import cn.renridex.streamer.viewmodels.ConnectionViewModel;

import com.android.linkboost.multi.AccCallback;
import com.android.linkboost.multi.callback.CallbackManager;
import com.gardario.android.anywhere.routerlite.Enum.RouterStatus;

import io.objectbox.query.Query;
import io.objectbox.query.QueryConsumer;


// Runs one of several deferred calls, chosen by kind, with the stored target and argument.
public final class CallbackDispatcher implements Runnable {
	public final int kind;
	public final Object target;
	public final Object arg;

	/**
	 * Nothing is type-checked here. A target or arg of the wrong type for its kind only fails with
	 * ClassCastException when run executes, on whatever thread runs it.
	 */
	public CallbackDispatcher(Object target, Object arg, int kind) {
		this.kind = kind;
		this.target = target;
		this.arg = arg;
	}

	@Override
	public final void run() {
		// The kind decides how target and arg are cast. The values must match what the creator
		// stored, and each case returns after exactly one call; other kinds do nothing.
		switch (kind) {
		case 0:
			RouterStatusPoller.dispatchStatus((RouterStatusPoller) target, (RouterStatus) arg);
			return;
		case 6:
			OverlayManager.applyOverlayLoader((OverlayManager) target, (OverlayLoader) arg);
			return;
		case 7:
			ConnectionWizard.applyEntries((ConnectionWizard) target, (String[]) arg);
			return;
		case 8:
			PermissionUtils.checkAndRequestBroadcastPermissions((Activity) target, (PermissionUtils.PermissionCallback) arg);
			return;
		case 9:
			PermissionUtils.requestBroadcastPermissions((Activity) target, (String[]) arg);
			return;
		case 17:
			ConnectionViewModel.runInitConnectionsV2((ConnectionViewModel) target, (CommonViewModel) arg);
			return;
		case 18:
			((Query) target).forEach((QueryConsumer) arg);
			return;
		case 21:
			CallbackManager.dispatchSummaryInfoUpdate((AccCallback) target, (String) arg);
			return;
		}
	}
}

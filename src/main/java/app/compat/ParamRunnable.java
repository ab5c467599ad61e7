package app.compat;

import app.router.net.VpnClient;

import android.app.Activity;


import cn.renridex.streamer.utils.PermissionUtils;

import com.android.linkboost.multi.AccCallback;
import com.android.linkboost.multi.callback.CallbackManager;

import java.util.ArrayList;

// Runs one of several deferred calls, chosen by kind, with a target, an argument and an int.
public final class ParamRunnable implements Runnable {
	public final int kind;
	public final Object target;
	public final Object arg;
	public final int index;

	/**
	 * The two constructors take the same values in different orders and fill the same fields.
	 * Check which one a call site matches before reordering its arguments.
	 */
	public ParamRunnable(Object target, int index, Object arg, int kind) {
		this.kind = kind;
		this.target = target;
		this.index = index;
		this.arg = arg;
	}

	@Override
	public final void run() {
		// index is forwarded as each callee's int parameter, in whatever position that callee
		// expects it.
		switch (kind) {
		case 0:
			VpnClient.dispatchStartError((VpnClient) target, index, (String) arg);
			return;
		case 2:
			PermissionUtils.requestPermissionsWithCode((Activity) target, (String[]) arg, index);
			return;
		case 3:
			PermissionUtils.checkAndRequestPermissions((Activity) target, index, (PermissionUtils.PermissionCallback) arg);
			return;
		// Any other kind lands here. It needs an AccCallback target and an ArrayList arg.
		default:
			CallbackManager.dispatchAccFail((AccCallback) target, (ArrayList) arg, index);
		}
	}

	public ParamRunnable(Object target, Object arg, int index, int kind) {
		this.kind = kind;
		this.target = target;
		this.arg = arg;
		this.index = index;
	}
}

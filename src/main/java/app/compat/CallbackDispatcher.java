package app.compat;

import app.router.net.RouterStatusPoller;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;

import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.lifecycle.DispatchQueue;
import androidx.window.embedding.ExtensionEmbeddingBackend;
import androidx.window.layout.SidecarWindowBackend;
import androidx.window.layout.WindowLayoutInfo;

import cn.renridex.streamer.overlay.OverlayLoader;
import cn.renridex.streamer.overlay.OverlayManager;
import cn.renridex.streamer.preference.ConnectionWizard;
import cn.renridex.streamer.utils.PermissionUtils;
import cn.renridex.streamer.viewmodels.CommonViewModel;
import cn.renridex.streamer.viewmodels.ConnectionViewModel;

import com.android.linkboost.multi.AccCallback;
import com.android.linkboost.multi.acc.MpNativeInterface;
import com.android.linkboost.multi.callback.CallbackManager;
import com.android.linkboost.multi.metric.core.MeasureService;
import com.serenegiant.bluetooth.BluetoothManager;
import com.serenegiant.net.ConnectivityHelper;
import com.gardario.android.anywhere.routerlite.Callback.StartServiceCallBack;
import com.gardario.android.anywhere.routerlite.Enum.RouterStatus;
import com.gardario.android.anywhere.routerlite.Models.BaseBean;
import com.gardario.android.anywhere.routerlite.TVURouterManager;

import io.objectbox.query.Query;
import io.objectbox.query.QueryConsumer;
import io.objectbox.relation.ToOne;
import io.objectbox.tree.Tree;

import java.util.ArrayList;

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
		// The kind decides how target and arg are cast. The values 0 to 24 and the default case
		// must match what the creator stored, and each case returns after exactly one call.
		switch (kind) {
		case 0:
			RouterStatusPoller.dispatchStatus((RouterStatusPoller) target, (RouterStatus) arg);
			return;
		case 1:
			ViewTransition.a((ViewTransition) target, (View[]) arg);
			return;
		case 2:
			ResourcesCompat.FontCallback.a((ResourcesCompat.FontCallback) target, (Typeface) arg);
			return;
		case 3:
			DispatchQueue.a((DispatchQueue) target, (Runnable) arg);
			return;
		case 4:
			ExtensionEmbeddingBackend.SplitListenerWrapper.a((ExtensionEmbeddingBackend.SplitListenerWrapper) target, (ArrayList) arg);
			return;
		case 5:
			SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a((SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) target, (WindowLayoutInfo) arg);
			return;
		case 6:
			OverlayManager.applyOverlayLoader((OverlayManager) target, (OverlayLoader) arg);
			return;
		case 7:
			ConnectionWizard.applyEntries((ConnectionWizard) target, (String[]) arg);
			return;
		case 8:
			PermissionUtils.runBroadcastPermissionCheck((Activity) target, (PermissionUtils.PermissionCallback) arg);
			return;
		case 9:
			PermissionUtils.requestBroadcastPermissions((Activity) target, (String[]) arg);
			return;
		case 10:
			// For this kind both target and arg are Strings rather than an object to call on.
			MpNativeInterface.a((String) target, (String) arg);
			return;
		case 11:
			((MeasureService) target).a((Intent) arg);
			return;
		case 12:
			BluetoothManager.e((BluetoothManager) target, (BluetoothDevice) arg);
			return;
		case 13:
			BluetoothManager.b((BluetoothManager) target, (ArrayList) arg);
			return;
		case 14:
			ConnectivityHelper.b((ConnectivityHelper) target, (Throwable) arg);
			return;
		case 15:
			FragmentStrictMode.a((FragmentStrictMode.Policy) target, (Violation) arg);
			return;
		case 16:
			// Here target is a String, unlike kind 15, where it is a Policy.
			FragmentStrictMode.b((String) target, (Violation) arg);
			return;
		case 17:
			ConnectionViewModel.runInitConnectionsV2((ConnectionViewModel) target, (CommonViewModel) arg);
			return;
		case 18:
			Query.d((Query) target, (QueryConsumer) arg);
			return;
		case 19:
			// arg is passed uncast, so any object is accepted for this kind.
			ToOne.b((ToOne) target, arg);
			return;
		case 20:
			Tree.a((Tree) target, (Runnable) arg);
			return;
		case 21:
			CallbackManager.a((AccCallback) target, (String) arg);
			return;
		case 22:
			// Kinds 22 and 24 both take a StartServiceCallBack target. Only the arg type, BaseBean
			// or Exception, selects which overload runs.
			TVURouterManager.a.a((StartServiceCallBack) target, (BaseBean) arg);
			return;
		case 23:
			TVURouterManager.a.a((TVURouterManager.a) target, (BaseBean) arg);
			return;
		case 24:
			TVURouterManager.a.a((StartServiceCallBack) target, (Exception) arg);
			return;
		// Every kind outside 0 to 24 lands here. It expects a TVURouterManager.a target and an
		// Exception arg.
		default:
			TVURouterManager.a.b((TVURouterManager.a) target, (Exception) arg);
		}
	}
}

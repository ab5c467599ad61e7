/*
 * Packs a target object, two arguments and an integer kind into one Runnable. When run, it
 * switches on kind, casts the target and arguments to the types that kind expects, and passes them
 * to a static helper or to a method on the target. Kinds 0 to 7 each pick one call, and any other
 * value falls to the log-upload call. Casts happen only in run, so a wrong type for a kind fails
 * there with a ClassCastException, not at construction.
 */
package cn.renridex.streamer;

import android.content.Context;
import android.net.Uri;

import androidx.preference.PreferenceScreen;

import cn.renridex.streamer.overlay.OverlayPreviewActivity;
import cn.renridex.streamer.preference.PreferenceFragmentConnectionEditor;
import cn.renridex.streamer.ui.AudioLevelMeter;

import com.android.logupload.XlogLogClient;

import io.objectbox.BoxStore;
import io.objectbox.TxCallback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.Callable;

/* Runs one of several tasks with a target and two arguments, chosen by kind */
public final class DispatchRunnable implements Runnable {
	public final Object target;
	public final Object extraB;
	public final Object extraC;
	public final int kind;
	public DispatchRunnable(Object target, Object extraB, int kind, Object extraC) { this.kind = kind; this.target = target; this.extraB = extraB; this.extraC = extraC; }
	/**
	 * Takes the string before the serializable value, unlike the first constructor, but stores
	 * them so that extraC holds the string and extraB the serializable value.
	 */
	public DispatchRunnable(Object target, String extraC, Serializable extraB, int kind) { this.kind = kind; this.target = target; this.extraC = extraC; this.extraB = extraB; }
	@Override
	public final void run() {
		switch (kind) {
			case 0: MainActivityBase.showFinishedToast((Uri) extraB, (MainActivityBase) target, (String) extraC); break;
			case 1: StreamerService.notifyListenerSaved((Uri) extraB, (StreamerService) target, (String) extraC); break;
			case 2: OverlayPreviewActivity.updatePreview((OverlayPreviewActivity) target, (String) extraC, (String) extraB); break;
			case 3: PreferenceFragmentConnectionEditor.buildScreen((PreferenceFragmentConnectionEditor) target, (Context) extraB, (PreferenceScreen) extraC); break;
			case 4: PreferenceFragmentConnectionEditor.applyEntries((PreferenceFragmentConnectionEditor) target, (String[]) extraB,  (PreferenceScreen)  extraC ); break;
			case 5: AudioLevelMeter.updateLevels((AudioLevelMeter) target, (float[]) extraB, (float[]) extraC); break;
			// Kinds 6 and 7 pass extraB to the store's asynchronous transaction call as the work
			// to run, and extraC as the callback it is given.
			case 6: ((BoxStore) target).callInTxAsync((Callable) extraB, (TxCallback) extraC); break;
			case 7: ((BoxStore) target).runInTxAsync((Runnable) extraB, (TxCallback) extraC); break;
			default: ((XlogLogClient) target).prepareAndUpload(((String)extraC),((HashMap) extraB)); break;
		}
	}
}

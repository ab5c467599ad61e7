/*
 * Passes a finished scan's path and content Uri to a static helper. Kind 0 goes to
 * MainActivityBase and any other kind to StreamerService, so the context given must be of that
 * class or the cast fails.
 */
package cn.renridex.streamer;

import android.content.ContextWrapper;
import android.media.MediaScannerConnection;
import android.net.Uri;

/* Forwards a finished media scan to MainActivityBase or StreamerService, chosen by kind */
public final class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
	public final int kind;
	public final ContextWrapper context;
	public MediaScanCompletedListener(ContextWrapper context, int kind) { this.kind = kind; this.context = context; }
	@Override
	public final void onScanCompleted(String path, Uri uri) {
		switch (kind) {
			// The helpers take the uri first and the path last, the reverse of the callback's
			// order.
			case 0: MainActivityBase.postSaveFinishedToast(uri, (MainActivityBase) context, path); break;
			default: StreamerService.postSaveFinished(uri, (StreamerService) context, path); break;
		}
	}
}

/* Stand-in for serenegiant's UVCCamera libraries (com.serenegiant), which no registry serves: the activity base with toasts and a worker queue. */
package com.serenegiant.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    private HandlerThread mWorker;
    private Handler mWorkerHandler;

    /** Shows a toast on the UI thread. */
    protected void showToast(@StringRes int msg, Object... args) {
        runOnUiThread(() -> Toast.makeText(this, args.length > 0 ? getString(msg, args) : getString(msg), Toast.LENGTH_SHORT).show());
    }

    /** Runs the task on the activity's worker thread after the delay. */
    protected synchronized void queueEvent(Runnable task, long delayMillis) {
        if (mWorkerHandler == null) {
            mWorker = new HandlerThread("BaseActivity-worker");
            mWorker.start();
            mWorkerHandler = new Handler(mWorker.getLooper());
        }
        mWorkerHandler.postDelayed(task, delayMillis);
    }

    @Override
    protected synchronized void onDestroy() {
        if (mWorker != null) {
            mWorker.quitSafely();
            mWorker = null;
            mWorkerHandler = null;
        }
        super.onDestroy();
    }
}

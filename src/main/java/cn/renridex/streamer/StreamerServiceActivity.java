/*
 * Screen that shows the camera preview and drives a bound StreamerService. onStart starts the
 * service once and builds the connection. Creating the preview surface binds to the service, and
 * destroying it detaches and unbinds. So mService is set only between onServiceConnected and a
 * disconnect or stopForeground. Once connected, the service is attached to the surface and reports
 * back through the Listener methods (statistics, camera info, streamer state). The click, key and
 * pinch handlers forward user actions to the service and refresh the views. Nearly every method
 * checks mService for null, because input and callbacks can arrive before binding or after it
 * ends.
 */
package cn.renridex.streamer;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;

import cn.renridex.streamer.cameramanager.CameraInfo;
import cn.renridex.streamer.ui.LensSettings;

import com.dorsara.libstream.FocusMode;
import com.dorsara.libstream.Streamer;
import com.dorsara.libstream.StreamerGL;
import com.dorsara.libstream.VideoConfig;

import java.util.HashSet;
import java.util.List;

public class StreamerServiceActivity extends ActivityCommons implements StreamerService.Listener {
	protected final String TAG = "StreamerServiceActivity";

	/**
	 * Set in onServiceConnected and cleared on disconnect or in stopForeground. While it is null,
	 * the controls have nothing to act on.
	 */
	private StreamerService mService;

	/**
	 * Bound to the main looper, so anything posted to it runs on the UI thread. It is handed out
	 * through getHandler.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Non-null once onStart has started the service. serviceDied and stopForeground clear it, so
	 * the next onStart starts the service and builds a new connection.
	 */
	private Intent mServiceIntent;
	private ServiceConnection mServiceConnection;

	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed. It also guards against binding
	 * twice and tells onServiceConnected whether it can attach.
	 */
	protected SurfaceHolder mHolder;

	protected ScaleGestureDetector mScaleGestureDetector;
	/**
	 * Pinch zoom is relative: the request is the current zoom times the gesture's scale factor.
	 * For example, 2.0 pinched by 1.25 asks for 2.5. Without a service or zoom support, it returns
	 * false.
	 */
	public class MyScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (mService != null && mService.isZoomSupported()) {
				float zoom = mService.getZoom() * detector.getScaleFactor();
				return zoom(zoom);
			}
			return false;
		}
	}

	protected SurfaceHolder.Callback mPreviewHolderCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(@NonNull SurfaceHolder holder) {
			// A repeated surfaceCreated while a holder is kept is ignored, so bindService runs
			// once per surface lifetime.
			if (mHolder != null) {
				return;
			}
			mHolder = holder;
			// Flag 0 binds without auto-creating the service, which onStart has already started.
			// Attaching waits for onServiceConnected.
			bindService(mServiceIntent, mServiceConnection, 0);
		}

		@Override
		public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
			if (mService != null) {
				mService.setSurfaceSize(new Streamer.Size(width, height));
			}
		}

		@Override
		public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
			// The service is detached before the holder is dropped and the binding released. The
			// next surfaceCreated binds again.
			if (mService != null) {
				mService.detach();
			}
			mHolder = null;
			unbindService(mServiceConnection);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding.surfaceView.setVisibility(View.VISIBLE);
		binding.surfaceView.getHolder().addCallback(mPreviewHolderCallback);

		mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleListener());
		// The shared view model's live flag drives this label, so updateButtons only has to set
		// the flag. A null value counts as not live.
		commonViewModel.isLiveOn.observe(this, live -> binding.liveStatus.setText(Boolean.TRUE.equals(live) ? R.string.stop_live : R.string.start_live));
	}

	@Override
	public void onDestroy() {
		if (mService != null) {
			// Clears the setup mode that settingsClick turns on.
			mService.setupMode(false);
		}
		super.onDestroy();
	}


	@Override
	public void onStart() {
		super.onStart();

		binding.audioLevelMeter.setChannels(SettingsUtils.channelCount(this));
		binding.audioLevelMeter.setVisibility(SettingsUtils.showAudioMeter(this) ? View.VISIBLE : View.INVISIBLE);

		binding.previewAfl.setAspectRatio(-1.0);

		readPreferences();

		final int initialOrientation = initialOrientation();
		setRequestedOrientation(initialOrientation);

		// The connection object is built and the service started only while no intent is kept.
		// Binding itself waits for the surface.
		if (mServiceIntent == null) {
			mServiceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					StreamerService.LocalBinder binder = (StreamerService.LocalBinder)service;
					mService = binder.getService();
					// Attaching needs the surface, so it happens only when surfaceCreated has
					// already stored the holder. The buttons refresh either way.
					if (mHolder != null) {
						mService.attach(
							StreamerServiceActivity.this,
							mHolder.getSurface(),
							new Streamer.Size(binding.surfaceView.getWidth(), binding.surfaceView.getHeight()),
							videoOrientation(),
							displayRotation(),
							findViewById(R.id.talkback_indicator));
						if (mService.getStreamer() != null) {
							updatePreviewRatio(mService.getStreamer().getActiveCameraVideoSize());
						}
					}
					updateButtons();
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					// Setup mode is cleared before the reference is dropped. updateButtons then
					// sees no service and hides the capture and flip controls.
					if (mService != null) {
						mService.setupMode(false);
						mService = null;
					}
					updateButtons();
				}
			};

			final Intent intent = new Intent(getApplicationContext(), StreamerService.class);
			mServiceIntent = intent;
			// From Android O (API 26), a service started from the background must be started as a
			// foreground service.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(intent);
			} else {
				startService(intent);
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		binding.audioLevelMeter.pauseAnimating();
		binding.surfaceView.setOnTouchListener(null);

		releaseQuickSettings();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Orientation is managed only when concurrent camera mode is off. While live, with both
		// live rotation and the orientation lock enabled, the service's locked orientation wins
		// over the initial one.
		if (SettingsUtils.concurrentCameraMode(this) == Streamer.CONCURRENT_CAMERA_MODE.OFF) {
			final int initialOrientation = initialOrientation();
			setRequestedOrientation(((mService != null) && mService.isBroadcastOn() && mLiveRotation && mLockOrientation) ? mService.getLockedOrientation() : initialOrientation);
		}
		mVolumeKeysAction = SettingsUtils.volumeKeysAction(this);

		binding.btnFlip.setVisibility(SettingsUtils.radioMode(this) ? View.INVISIBLE : View.VISIBLE);
		binding.fps.setVisibility(SettingsUtils.radioMode(this) ? View.INVISIBLE : View.VISIBLE);
		updateButtons();
		if ((mService != null) && (mService.getStreamer() != null)) {
			updatePreviewRatio(mService.getStreamer().getActiveCameraVideoSize());
			mService.setRotation(videoOrientation(), displayRotation());
		}
		binding.audioLevelMeter.startAnimating();
	}

	@Override
	public void onSettingsActivityResult(ActivityResult result) {
		super.onSettingsActivityResult(result);
		if (mService != null) {
			mService.setupMode(false);
			// Result code 202 stops the whole service; any other result stops only the streamer.
			if (result.getResultCode() == 202) {
				mService.stop();
			} else {
				mService.stopStreamer();
			}
		}
	}


	@Override
	public void applyStripSettings() {
		// Rebuilds the streamer on the current surface to apply new settings. It needs both the
		// service and the surface, and never runs while broadcasting.
		if (mService != null && mHolder != null && !mService.isBroadcastOn()) {
			mService.stopStreamer();
			mService.attach(this, mHolder.getSurface(),
				new Streamer.Size(binding.surfaceView.getWidth(), binding.surfaceView.getHeight()),
				videoOrientation(), displayRotation(), findViewById(R.id.talkback_indicator));
		}
	}

	@Override
	public void settingsClick() {
		if (mService != null) {
			// Setup mode is set here and cleared again in onSettingsActivityResult.
			mService.setupMode(true);
		}
		super.settingsClick();
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void serviceDied() {
		// Clearing the intent makes the next onStart start the service and build a fresh
		// connection.
		mServiceIntent = null;
	}

	@Override
	public void updateVideoInfo(VideoConfig vc, boolean localOnly) {
		showVideoInfo(vc, localOnly);
	}

	@Override
	public void updateCameraInfo(FocusMode focusMode, List<CameraInfo> cameraList, boolean isMFT, String currentCameraId, String currentCamera, Streamer.Size lookupSize, boolean active) {
		// Only the focus mode, the camera2 flag and the grid size are kept from the arguments.
		// Quick settings are then released.
		mFocusMode = focusMode;
		mUseCamera2 = isMFT;
		mGridSize = lookupSize;
		releaseQuickSettings();
	}

	@Override
	public void updateStatistics(StreamerService.StreamerStats stats) {
		binding.fps.setText(mFormatter.fpsToString(stats.fps));
		binding.broadcastTime.setText(mFormatter.timeToString(stats.duration));
		binding.recIndicator.setVisibility(stats.isRecording ? View.VISIBLE : View.INVISIBLE);
		// Rows are walked over the shorter of the two view lists. Rows beyond the connection count
		// are hidden. For example, with three rows and two connections, row 2 is hidden.
		// connStatus and isPacketLossIncreasing must be at least as long as connName.
		int n = stats.connName.length;
		for (int i = 0; i < mConnectionName.size() && i < mConnectionStatus.size(); ++i) {
			if (i < n) {
				mConnectionName.get(i).setVisibility(View.VISIBLE);
				mConnectionStatus.get(i).setVisibility(View.VISIBLE);
				final String name   = stats.connName[i];
				final String status = stats.connStatus[i];
				final int    color  = stats.isPacketLossIncreasing[i] ? 0xffffff00 : 0xffffffff;
				// A missing or empty name or status shows the connecting label instead. Rising
				// packet loss turns the status yellow rather than white in both branches.
				if ((name == null) || (status == null) || name.isEmpty() || status.isEmpty()) {
					mConnectionName.get(i).setText("");
					mConnectionStatus.get(i).setTextColor(color);
					mConnectionStatus.get(i).setText(getString(R.string.connecting));
				} else {
					mConnectionName.get(i).setText(name);
					mConnectionStatus.get(i).setTextColor(color);
					mConnectionStatus.get(i).setText(status);
				}
			} else {
				mConnectionName.get(i).setVisibility(View.INVISIBLE);
				mConnectionStatus.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onAudioDelivered(byte[] buffer, int offset, int length) {
		binding.audioLevelMeter.putBuffer(buffer, offset, length);
	}

	@Override
	public void shootClick() {
		if (mService == null) {
			return;
		}
		mService.snapshot();
	}

	@Override
	public void flashClick() {
		if (mService == null) {
			return;
		}
		mService.toggleFlash();
	}

	@Override
	public boolean zoomClick(int keyCode) {
		if (mService != null) {
			if (mService.isZoomSupported()) {
				mService.zoom(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
				updateZoom();
			}
		} else {
			return false;
		}
		return true;
	}

	private void updateZoom() {
	}

	@Override
	public boolean zoom(float zoom) {
		if (!((mService != null) && mService.isZoomSupported())) {
			return false;
		}
		boolean res = mService.zoom(zoom);
		updateZoom();
		return res;
	}

	private void updateMuteButton() {
		// Without a service, the button shows the unmuted state.
		boolean isMuted = mService != null ? mService.isMuted() : false;
		updateMuteButton(isMuted);
	}

	@Override
	public void muteClick() {
		if (mService == null) {
			return;
		}
		mService.toggleMute();
		updateMuteButton();
	}

	@Override
	public void flipClick() {
		if (mService != null) {
			mService.flip();
			updateZoom();
			if (mService.getStreamer() != null) {
				updatePreviewRatio(mService.getStreamer().getActiveCameraVideoSize());
			}
		}
	}

	@Override
	public boolean pauseBroadcastClick() {
		if (mService == null) {
			return false;
		}
		// Returns true whenever a service is bound. The pause display is refreshed only when
		// togglePause returns true.
		if (mService.togglePause()) {
			updatePaused(mService.isPaused(), true);
		}
		return true;
	}

	@Override
	public void focus(int focusMode, float focusDistance) {
		// The values are stored in mFocusMode even with no service bound.
		mFocusMode.focusMode = focusMode;
		mFocusMode.focusDistance = focusDistance;
		if (mService != null) {
			mService.focus();
		}
	}

	@Override
	public String lock(boolean focusLock, boolean exposureLock, boolean whiteBalanceLock) {
		if (mService == null) {
			return null;
		}

		LensSettings lockSettings = mService.getActiveQuickSettings();
		if (lockSettings == null) {
			return null;
		}

		if (lockSettings.hasActiveLock()) {
			lockSettings.unlock(mFocusMode);
			mService.focus();
			return null;
		}

		lockSettings.save(mFocusMode);

		// An unsupported focus lock is dropped silently. So a request for focus alone can end with
		// no active lock and a null result.
		lockSettings.focusLocked    = lockSettings.isFocusLockSupported() && focusLock;
		lockSettings.exposureLocked = exposureLock;
		lockSettings.wbLocked       = whiteBalanceLock;

		if (lockSettings.hasActiveLock()) {
			String focusInfo = lockSettings.makeFocusInfo();
			mService.lock();
			return focusInfo;
		}
		return null;
	}

	private void updateLock(LensSettings settings) {
		showLockIndicator(settings == null ? null : settings.makeFocusInfo());
	}

	@Override
	public void onCameraOptionChange(@NonNull String option, @NonNull String newValue) {
		super.onCameraOptionChange(option, newValue);
		if (mService == null) {
			return;
		}
		mService.focus();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mService != null) {
			if (mService.getStreamer() != null) {
				updatePreviewRatio(mService.getStreamer().getActiveCameraVideoSize());
				mService.setRotation(videoOrientation(), displayRotation());
			}
		}
	}

	private void updateButtons() {
		// With no service or no streamer, the live flag goes false and the capture, flip, timer
		// and recording views are hidden. Mute and zoom are refreshed in both branches.
		if ((mService == null) || (mService.getStreamer() == null)) {
			commonViewModel.isLiveOn.setValue(false);

			binding.btnCapture.setVisibility(View.INVISIBLE);
			binding.btnFlip.setVisibility(View.INVISIBLE);
			binding.broadcastTime.setVisibility(View.INVISIBLE);
			binding.recIndicator.setVisibility(View.INVISIBLE);
		} else {
			final boolean isLiveOn = mService.isBroadcastOn();
			final boolean isPaused = mService.isPaused();

			if (isLiveOn) {
				commonViewModel.isLiveOn.setValue(true);
			} else {
				commonViewModel.isLiveOn.setValue(false);
			}

			if (isLiveOn) {
				// The timer text resets to zero on each refresh while live. updateStatistics later
				// writes the real duration.
				binding.broadcastTime.setText("00:00:00");
				binding.broadcastTime.setVisibility(View.VISIBLE);
			} else {
				binding.broadcastTime.setVisibility(View.INVISIBLE);
			}

			binding.btnCapture.setVisibility(View.VISIBLE);
			binding.btnFlip.setVisibility(mService.canFlip() ? View.VISIBLE : View.INVISIBLE);
			binding.recIndicator.setVisibility(mService.isRecordOn() ? View.VISIBLE : View.INVISIBLE);
			updateLock(mService.getActiveQuickSettings());

			updatePaused(isPaused, isLiveOn);
			// Camera info is requested only while mQuickSettings is null.
			if (mQuickSettings == null) {
				mService.requestCameraInfo();
			}
		}
		updateMuteButton();

		updateZoom();
	}

	@Override
	public void updateStreamerState() {
		updateButtons();
	}

	@Override
	public void broadcastClick() {
		if (mService == null) {
			return;
		}

		final boolean isLiveOn = mService.isBroadcastOn();

		final boolean isPaused = mService.isPaused();
		// A paused broadcast is resumed rather than stopped, so a press during a pause only
		// unpauses and returns early.
		if (isPaused) {
			mService.togglePause();
			updatePaused(false, isLiveOn);
			updateButtons();
			if (mService.getStreamer() != null) {
				updatePreviewRatio(mService.getStreamer().getActiveCameraVideoSize());
			}
			return;
		}

		if (isLiveOn) {
			mService.stopBroadcast();
			// With live rotation and the orientation lock both on, stopping hands the screen back
			// to the sensor, and a successful start locks it.
			if (mLiveRotation && mLockOrientation) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		} else {
			String error = mService.startBroadcast();
			if (error == null) {
				if (mLiveRotation && mLockOrientation) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
				}
			} else {
				// startBroadcast returns error text on failure. The text is shown and the buttons
				// are left as they were.
				showToast(error);
				return;
			}
		}
		updateButtons();
	}

	@Override
	public void onConnectionError(String message) {
		showToast(message);
	}

	@Override
	public void changeCamera(String codecName, String cameraName, FocusMode focusMode) {
		mFocusMode = focusMode;
	}

	@Override
	public void onScoStatusChanged(int status) {
		if (status == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
			showToast(R.string.bluetooth_connected);
		}
	}

	@Override
	public void updatePreviewRatio(Streamer.Size cameraVideoSize) {
		// In full view the containers are left alone. Otherwise both the preview and grid layouts
		// take the camera's size.
		if (!mFullView) {
			updatePreviewRatio(binding.previewAfl, cameraVideoSize);
			updatePreviewRatio(findViewById(R.id.grid_afl), cameraVideoSize);
		}
	}

	@Override
	public void onOptionSetChange(@NonNull String key, HashSet<Long> value) {
		// Only the active-layers key is handled, and its set goes to the service as the overlays.
		if ((mService == null) || !key.equals(getString(R.string.layers_active_list_key))){
			return;
		}
		mService.setOverlays(value);
	}

	@Override
	public void stopForeground() {
		// Finishes the screen and drops both references, so nothing here touches the service
		// afterwards.
		finish();
		mService = null;
		mServiceIntent = null;
	}

	@Override
	public void onSave(String str) {
		showToast(getString(R.string.saved_to, str));
	}

}

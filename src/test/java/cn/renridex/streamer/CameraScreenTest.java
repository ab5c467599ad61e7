/*
 * Exercises the camera screen end to end inside Robolectric. setUp clears ObjectBox, opens an
 * IngestServer on a free port, adds cameras through TestDevice, stores the privacy answers and
 * grants the broadcast permissions. startCameraScreen then runs LaunchActivity, takes the intent
 * it starts, writes the camera and recording settings and builds the chosen screen from that
 * intent. Each test presses controls through the view binding and checks views, toasts, the
 * server's received bytes or private StreamerGL fields read by reflection, using TestDevice.await
 * for results that arrive later; tearDown closes the server.
 */
package cn.renridex.streamer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.dorsara.libstream.IngestServer;

import java.net.ServerSocket;
import java.time.Duration;

import cn.renridex.streamer.utils.PermissionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The camera screen's jobs, from the program's start, on the stand-in SDK and the local ingest server. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    private IngestServer server;
    private MainActivity activity;
    private org.robolectric.android.controller.ActivityController<? extends MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Connections and layers stored by earlier tests are removed, so each test sees only the
        // connection it adds and the first start's three shipped layers.
        ObjectBox.get().removeAllObjects();
        // Port 0 lets the system pick a free port; tests build their RTMP URLs from getPort().
        server = new IngestServer(0);
        TestDevice.addCameras();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("privacy_policy_shown", true).putBoolean("privacy_policy_agreed", true).commit();
        // With the permissions granted, go-live does not stop at a request;
        // goingLiveAsksForTheMissingPermissionsFirst denies them again after the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getBroadcastPermissions());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }


    /**
     * Stopping asks first: the capture button, pressed while live or recording, must show the stop
     * question, and only its positive button followed by an idle main looper carries the stop out.
     */
    private void confirmStop() {
        activity.binding.btnCapture.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.stop_live_question),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Starts the camera screen from LaunchActivity; the settings then turn recording on or off. */
    private void startCameraScreen() {
        startCameraScreen(MainActivity.class, false);
    }

    private void startCameraScreen(boolean record) {
        startCameraScreen(MainActivity.class, record);
    }

    private void startCameraScreen(Class<? extends MainActivity> screen, boolean record) {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        // The intent LaunchActivity started keeps its extras; only its target class is swapped
        // below, which lets MainActivityHorizon be built from the same launch.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The first run's defaults are written; the camera setting then picks the Camera API.
        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putString("camera_api", "1")
                .putBoolean("pref_mp4rec_key", record).commit();
        controller = Robolectric.buildActivity(screen, next.setClass(launcher, screen)).setup();
        activity = controller.get();
        // The preview's surface is made through TestDevice after the screen is set up; the
        // settings test makes another one before its next go-live.
        TestDevice.createSurface(activity.binding.surfaceView);
    }

    /**
     * The connection is stored as active and, with the box cleared in setUp, is the only one the
     * screen can pick.
     */
    private static Connection connection(String url) {
        Connection c = new Connection();
        c.name = "Local";
        c.url = url;
        c.active = true;
        ObjectBox.get().boxFor(Connection.class).put(c);
        return c;
    }

    @Test
    public void goLiveConnectsAndSendsTheStream() throws Exception {
        connection("rtmp://127.0.0.1:" + server.getPort() + "/live/stream");
        startCameraScreen();
        activity.binding.btnCapture.performClick();
        assertEquals(View.VISIBLE, activity.binding.connection.getVisibility());
        assertEquals("Local", activity.binding.connectionName.getText().toString());
        assertTrue(TestDevice.await(() -> server.getBytesReceived() > 0));
        // The status must leave the connecting text, whatever state it moves to next.
        assertTrue(TestDevice.await(() -> !activity.binding.connectionStatus.getText().toString()
                .equals(activity.getString(R.string.connecting))));
        // The first run's adaptive bit rate, ladder ascend, starts the stream at a quarter of its rate.
        com.dorsara.libstream.VideoConfig config = org.robolectric.util.ReflectionHelpers.getField(activity.mStreamerGL, "mVideoConfig");
        // ReflectionHelpers reads the private rate the stream starts at; with a configured
        // 4000000, integer division by 4 gives 1000000.
        assertEquals(config.bitRate / 4, (int) org.robolectric.util.ReflectionHelpers.getField(activity.mStreamerGL, "mBitRate"));
    }

    @Test
    public void backFromTheSettingsTheNextStreamIsBuiltFromThem() throws Exception {
        connection("rtmp://127.0.0.1:" + server.getPort() + "/live/stream");
        startCameraScreen();
        // Eleven taps on the org name open the settings screen for a result, which the test
        // answers itself through the activity result registry.
        for (int i = 0; i < 11; i++) {
            activity.binding.orgName.performClick();
        }
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The new setting is written before the result is dispatched, so it is already stored when
        // the screen handles RESULT_OK.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("adaptive_bitrate", "1").commit();
        activity.getActivityResultRegistry().dispatchResult(settings.requestCode, android.app.Activity.RESULT_OK, null);
        TestDevice.createSurface(activity.binding.surfaceView);
        activity.binding.btnCapture.performClick();
        assertTrue(TestDevice.await(() -> server.getBytesReceived() > 0));
        // Logarithmic descend starts the stream at its full rate.
        com.dorsara.libstream.VideoConfig config = org.robolectric.util.ReflectionHelpers.getField(activity.mStreamerGL, "mVideoConfig");
        // Unlike the quarter start after the first run, the rebuilt streamer starts at
        // config.bitRate itself.
        assertEquals(config.bitRate, (int) org.robolectric.util.ReflectionHelpers.getField(activity.mStreamerGL, "mBitRate"));
    }

    @Test
    public void refusedConnectionIsRetried() throws Exception {
        int closedPort;
        // Opening and closing a server socket yields a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        connection("rtmp://127.0.0.1:" + closedPort + "/live/stream");
        startCameraScreen();
        activity.binding.btnCapture.performClick();
        assertTrue(TestDevice.await(() -> activity.binding.connection.getVisibility() == View.GONE));
        // The count of toasts so far lets the retry's failure be told apart from the first one.
        int failures = ShadowToast.shownToastCount();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Local"));
        // The retry connects again after RETRY_TIMEOUT, and fails again with its own message.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(TestDevice.await(() -> ShadowToast.shownToastCount() > failures));
    }

    @Test
    public void stopAsksAndReleasesTheConnections() throws Exception {
        connection("rtmp://127.0.0.1:" + server.getPort() + "/live/stream");
        startCameraScreen();
        activity.binding.btnCapture.performClick();
        assertTrue(TestDevice.await(() -> server.getBytesReceived() > 0));
        confirmStop();
        assertEquals(View.GONE, activity.binding.connection.getVisibility());
        assertEquals(View.INVISIBLE, activity.binding.broadcastTime.getVisibility());
        // The received count is sampled after the stop and again 300 ms later in real time; an
        // unchanged count shows nothing more was sent.
        long received = server.getBytesReceived();
        Thread.sleep(300);
        assertEquals(received, server.getBytesReceived());
    }

    @Test
    public void recordingEndsInASavedFile() throws Exception {
        startCameraScreen(true);
        activity.binding.btnCapture.performClick();
        assertEquals(View.VISIBLE, activity.binding.recIndicator.getVisibility());
        confirmStop();
        // saved_to formatted with an empty string is the text the toast must begin with, whatever
        // path it then names.
        assertTrue(TestDevice.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(activity.getString(R.string.saved_to, ""))));
    }

    @Test
    public void aRecordingIsSplitAtItsDurationAndEachPartSaved() throws Exception {
        startCameraScreen(true);
        // The split settings are written after the screen started, so they are already stored when
        // the next press starts recording.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("split_record", true)
                .putString("record_duration", "1").commit();
        activity.binding.btnCapture.performClick();
        org.robolectric.shadows.ShadowContentResolver files = shadowOf(activity.getContentResolver());
        // One insert into the content resolver when recording starts stands for the first file.
        assertEquals(1, files.getInsertStatements().size());
        // Running the main looper 60 seconds ahead brings the split due; a second insert means the
        // second part was begun.
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(TestDevice.await(() -> files.getInsertStatements().size() == 2));
        assertTrue(TestDevice.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(activity.getString(R.string.saved_to, ""))));
    }

    @Test
    public void longPressPausesAndResumes() throws Exception {
        startCameraScreen();
        // performLongClick returns true only when the long press is handled, and the flip button
        // stays disabled while paused.
        assertTrue(activity.binding.btnCapture.performLongClick());
        assertFalse(activity.binding.btnFlip.isEnabled());
        // The first start put in the layers that the app ships; the pause layer shows.
        assertEquals(3, ObjectBox.get().boxFor(ImageLayerConfig.class).count());
        // The overlay list is read by reflection and polled because it changes after the long
        // press; a single entry is the pause layer.
        assertTrue(TestDevice.await(() -> ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(activity.mStreamerGL, "mOverlays")).size() == 1));
        assertTrue(activity.binding.btnCapture.performLongClick());
        assertTrue(activity.binding.btnFlip.isEnabled());
    }

    @Test
    public void muteAndFlip() {
        startCameraScreen();
        activity.binding.btnMute.performClick();
        // Each press toggles mute, and the button's alpha shows the state: 1.0 after the first
        // press, 0.3 after the second.
        assertEquals(1.0f, activity.binding.btnMute.getAlpha(), 0);
        activity.binding.btnMute.performClick();
        assertEquals(0.3f, activity.binding.btnMute.getAlpha(), 0);
        String camera = activity.mStreamerGL.getActiveCameraId();
        activity.binding.btnFlip.performClick();
        // The main looper is idled so work queued by the flip has run before the active camera id
        // is compared.
        ShadowLooper.idleMainLooper();
        assertNotEquals(camera, activity.mStreamerGL.getActiveCameraId());
    }

    @Test
    public void batteryIndicatorShowsTheLevelAndACriticalLevelStopsTheBroadcast() {
        startCameraScreen(true);
        activity.binding.btnCapture.performClick();
        // A sticky broadcast of level 4 on scale 100 is what the indicator shows as 4%; ten
        // seconds of main-looper time let the screen react before the checks.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 4).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("4%", activity.binding.batteryText.getText().toString());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.video_power_critical)));
        // The hidden recording indicator shows the critical level stopped the recording.
        assertEquals(View.INVISIBLE, activity.binding.recIndicator.getVisibility());
    }

    @Test
    public void hostedFragmentsAppear() {
        startCameraScreen();
        // Each tag must name a fragment that is added, resumed and has a view once the screen is
        // set up.
        for (String tag : new String[]{"camera_tally_fragment", "camera_no_fragment", "tvu_fragment",
                "org_code_fragment", "setting_fragment"}) {
            androidx.fragment.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            assertTrue(tag, fragment != null && fragment.isResumed() && fragment.getView() != null);
        }
    }

    @Test
    public void horizonModeRealignsThePreview() {
        startCameraScreen(MainActivityHorizon.class, false);
        assertEquals(com.dorsara.libstream.StreamerGL.ORIENTATIONS.HORIZON, activity.videoOrientation());
        // The qualifier change reaches the screen as a configuration change; in landscape, horizon
        // mode gives way to landscape and the preview is pinned to the parent's bottom.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(com.dorsara.libstream.StreamerGL.ORIENTATIONS.LANDSCAPE, activity.videoOrientation());
        androidx.constraintlayout.widget.ConstraintLayout.LayoutParams params =
                (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) activity.binding.previewAfl.getLayoutParams();
        assertEquals(androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID, params.bottomToBottom);
    }

    @Test
    public void theSettingsStripWritesWhatTheStreamerReads() {
        startCameraScreen();
        assertEquals("1080P", ((android.widget.TextView) activity.findViewById(R.id.resolution)).getText().toString());
        com.dorsara.libstream.StreamerGL before = activity.mStreamerGL;
        // Pressing the bitrate mode control switches the AVC setting to constant bit rate; the
        // main looper is idled so the rebuild it triggers has run.
        activity.findViewById(R.id.video_bitrate_mode).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(android.media.MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR,
                SettingsUtils.videoBitRateMode(activity, android.media.MediaFormat.MIMETYPE_VIDEO_AVC));
        // Not live: the streamer is rebuilt with the new mode for the next go-live.
        assertNotSame(before, activity.mStreamerGL);
        com.dorsara.libstream.VideoConfig config = org.robolectric.util.ReflectionHelpers.getField(activity.mStreamerGL, "mVideoConfig");
        assertEquals(android.media.MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR, config.bitRateMode);
        // Each resolution label starts a stream of its size on a phone whose back camera offers 4K.
        assertEquals("1920x1080", config.videoSize.toString());
        // Each press on the resolution label steps the size down, from 1920x1080 to 1280x720 and
        // then 960x540, each time in a rebuilt streamer's config.
        for (String size : new String[]{"1280x720", "960x540"}) {
            activity.findViewById(R.id.resolution).performClick();
            ShadowLooper.idleMainLooper();
            config = org.robolectric.util.ReflectionHelpers.getField(activity.mStreamerGL, "mVideoConfig");
            assertEquals(size, config.videoSize.toString());
        }
        // startCameraScreen left recording off, so one press on the record button turns it on.
        activity.findViewById(R.id.btn_record).performClick();
        assertTrue(SettingsUtils.record(activity));
        // The orientation toggle turns the video to portrait and back.
        activity.findViewById(R.id.video_orientation_toggle).performClick();
        assertFalse(SettingsUtils.verticalVideo(activity, false));
        com.blankj.utilcode.util.SPStaticUtils.put("video_orientation_portrait", true);
        // This toggle is looked up inside the settings fragment's view rather than through the
        // activity, after the portrait flag is written straight to SPStaticUtils storage; the
        // press then leaves the video vertical.
        activity.getSupportFragmentManager().findFragmentByTag("setting_fragment").getView().findViewById(R.id.video_orientation_toggle).performClick();
        assertTrue(SettingsUtils.verticalVideo(activity, false));
    }

    @Test
    public void theBluetoothMicCapturesOnceTheHeadsetLinkIsUp() {
        startCameraScreen();
        // The settings button here turns the Bluetooth microphone on; the audio source stays
        // DEFAULT and audio capture stays off until the headset link is reported.
        activity.findViewById(R.id.btn_settings).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(SettingsUtils.useBluetooth(activity));
        assertEquals(android.media.MediaRecorder.AudioSource.DEFAULT, SettingsUtils.audioConfig(activity).audioSource);
        assertFalse((boolean) org.robolectric.util.ReflectionHelpers.getField(activity.mStreamerGL, "mAudioOn"));
        // An SCO state of connected is the signal that turns audio capture on once the looper
        // idles.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.media.AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(android.media.AudioManager.EXTRA_SCO_AUDIO_STATE, android.media.AudioManager.SCO_AUDIO_STATE_CONNECTED));
        ShadowLooper.idleMainLooper();
        assertTrue((boolean) org.robolectric.util.ReflectionHelpers.getField(activity.mStreamerGL, "mAudioOn"));
    }

    @Test
    public void goingLiveAsksForTheMissingPermissionsFirst() throws Exception {
        connection("rtmp://127.0.0.1:" + server.getPort() + "/live/stream");
        startCameraScreen();
        // Permissions are denied only after the screen is up, so the denial is met by the go-live
        // press.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PermissionUtils.getBroadcastPermissions());
        // The same press is made twice: first the request is answered with denial, then with
        // grant.
        for (int result : new int[]{android.content.pm.PackageManager.PERMISSION_DENIED, android.content.pm.PackageManager.PERMISSION_GRANTED}) {
            activity.binding.btnCapture.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(PermissionUtils.PERMISSION_REQUEST_CODE_BROADCAST, request.requestCode);
            assertFalse(activity.mBroadcastOn);
            // Every requested permission gets the same answer, and a granted round also grants
            // them in the shadow application so the next checks pass.
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, result);
            if (result == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            }
            // The system answers the request (and so ends it).
            org.robolectric.util.ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            if (result == android.content.pm.PackageManager.PERMISSION_DENIED) {
                // After a denial the screen shows a dialog whose message must contain the given
                // text.
                assertTrue(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                        .getText().toString().contains("直播"));
            }
        }
        // Granted: the broadcast starts.
        assertTrue(activity.mBroadcastOn);
        assertTrue(TestDevice.await(() -> server.getBytesReceived() > 0));
    }

    @Test
    public void zoomButtonsSetTheirRatioAndTheGridFollowsTheDisplaySettings() {
        // The grid setting is stored before the screen starts, so the overlay takes it from the
        // start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_grid", true).commit();
        startCameraScreen();
        activity.binding.zoomRatioX2.performClick();
        assertEquals(2.0f, activity.mStreamerGL.getZoom(), 0);
        activity.binding.zoomRatioX1.performClick();
        assertEquals(1.0f, activity.mStreamerGL.getZoom(), 0);
        View grid = activity.findViewById(R.id.grid_overlay);
        assertTrue((boolean) org.robolectric.util.ReflectionHelpers.getField(grid, "mDrawGrid"));
        assertFalse((boolean) org.robolectric.util.ReflectionHelpers.getField(grid, "mDrawSafeMargins"));
        // Back from the display settings with the grid off: the overlay is redrawn at the same size.
        controller.pause();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("show_grid", false).commit();
        shadowOf(grid).clearWasInvalidated();
        controller.resume();
        assertTrue(shadowOf(grid).wasInvalidated());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w640dp-h360dp-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void eachControlHasItsOwnPlaceAndShowsAnImageOrAWord() {
        // Under the 640 by 360 dp landscape configuration with native graphics, the laid-out
        // controls have real sizes and positions to compare.
        startCameraScreen();
        java.util.List<View> controls = new java.util.ArrayList<>();
        collectControls(activity.getWindow().getDecorView(), controls);
        // More than 15 controls guard against a walk that stopped early and so checked almost
        // nothing.
        assertTrue(controls.size() > 15);
        for (View a : controls) {
            // Every collected view has an id, so its entry name can be looked up and used in
            // failure messages.
            String name = activity.getResources().getResourceEntryName(a.getId());
            if (a instanceof android.widget.ImageView) {
                assertNotNull(name, ((android.widget.ImageView) a).getDrawable());
            } else if (a instanceof android.widget.TextView) {
                android.widget.TextView text = (android.widget.TextView) a;
                assertTrue(name, text.getText().length() > 0 || text.getHint() != null);
            }
            for (View b : controls) {
                // Rect.intersects compares with strict inequalities, so controls that only touch
                // at an edge pass: spans 0 to 100 and 100 to 200 do not intersect.
                assertTrue(name + " covers " + activity.getResources().getResourceEntryName(b.getId()),
                        a == b || !android.graphics.Rect.intersects(bounds(a), bounds(b)));
            }
        }
    }

    /** The visible, clickable views with an id, the controls of the screen. */
    private static void collectControls(View view, java.util.List<View> controls) {
        // A view that is not visible hides its whole subtree, so none of its children are
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A clickable view with an id and a laid-out width is one control and its children are not
        // visited; otherwise a group is searched further.
        if (view.isClickable() && view.getId() != View.NO_ID && view.getWidth() > 0) {
            controls.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectControls(((android.view.ViewGroup) view).getChildAt(i), controls);
            }
        }
    }

    private static android.graphics.Rect bounds(View view) {
        int[] at = new int[2];
        // Window coordinates put views under different parents on one plane, so their rects can be
        // compared.
        view.getLocationInWindow(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void doubleBackExits() {
        startCameraScreen();
        activity.onBackPressed();
        // The first back press only warns with a toast; the second finishes the screen.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.press_again_to_quit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noActiveConnectionShowsTheNoUriMessage() {
        startCameraScreen();
        activity.binding.btnCapture.performClick();
        // With no connection stored and recording off, capture shows the no_uri message.
        assertEquals(activity.getString(R.string.no_uri), ShadowToast.getTextOfLatestToast());
    }
}

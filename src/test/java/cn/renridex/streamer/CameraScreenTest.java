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
        ObjectBox.get().removeAllObjects();
        server = new IngestServer(0);
        TestDevice.addCameras();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("privacy_policy_shown", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }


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
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The first run's defaults are written; the camera setting then picks the Camera API.
        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putString("camera_api", "1")
                .putBoolean("pref_mp4rec_key", record).commit();
        controller = Robolectric.buildActivity(screen, next.setClass(launcher, screen)).setup();
        activity = controller.get();
        TestDevice.createSurface(activity.binding.surfaceView);
    }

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
        assertTrue(TestDevice.await(() -> !activity.binding.connectionStatus.getText().toString()
                .equals(activity.getString(R.string.connecting))));
    }

    @Test
    public void refusedConnectionIsRetried() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        connection("rtmp://127.0.0.1:" + closedPort + "/live/stream");
        startCameraScreen();
        activity.binding.btnCapture.performClick();
        assertTrue(TestDevice.await(() -> activity.binding.connection.getVisibility() == View.GONE));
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
        assertTrue(TestDevice.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(activity.getString(R.string.saved_to, ""))));
    }

    @Test
    public void aRecordingIsSplitAtItsDurationAndEachPartSaved() throws Exception {
        startCameraScreen(true);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("split_record", true)
                .putString("record_duration", "1").commit();
        activity.binding.btnCapture.performClick();
        org.robolectric.shadows.ShadowContentResolver files = shadowOf(activity.getContentResolver());
        assertEquals(1, files.getInsertStatements().size());
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(TestDevice.await(() -> files.getInsertStatements().size() == 2));
        assertTrue(TestDevice.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(activity.getString(R.string.saved_to, ""))));
    }

    @Test
    public void longPressPausesAndResumes() {
        startCameraScreen();
        assertTrue(activity.binding.btnCapture.performLongClick());
        assertFalse(activity.binding.btnFlip.isEnabled());
        assertTrue(activity.binding.btnCapture.performLongClick());
        assertTrue(activity.binding.btnFlip.isEnabled());
    }

    @Test
    public void muteAndFlip() {
        startCameraScreen();
        activity.binding.btnMute.performClick();
        assertEquals(1.0f, activity.binding.btnMute.getAlpha(), 0);
        activity.binding.btnMute.performClick();
        assertEquals(0.3f, activity.binding.btnMute.getAlpha(), 0);
        String camera = activity.mStreamerGL.getActiveCameraId();
        activity.binding.btnFlip.performClick();
        ShadowLooper.idleMainLooper();
        assertNotEquals(camera, activity.mStreamerGL.getActiveCameraId());
    }

    @Test
    public void batteryIndicatorShowsTheLevelAndACriticalLevelStopsTheBroadcast() {
        startCameraScreen(true);
        activity.binding.btnCapture.performClick();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 4).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("4%", activity.binding.batteryText.getText().toString());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.video_power_critical)));
        assertEquals(View.INVISIBLE, activity.binding.recIndicator.getVisibility());
    }

    @Test
    public void hostedFragmentsAppear() {
        startCameraScreen();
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
        activity.findViewById(R.id.video_bitrate_mode).performClick();
        assertEquals(android.media.MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR,
                SettingsUtils.videoBitRateMode(activity, android.media.MediaFormat.MIMETYPE_VIDEO_AVC));
        activity.findViewById(R.id.btn_record).performClick();
        assertTrue(SettingsUtils.record(activity));
    }

    @Test
    public void doubleBackExits() {
        startCameraScreen();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.press_again_to_quit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noActiveConnectionShowsTheNoUriMessage() {
        startCameraScreen();
        activity.binding.btnCapture.performClick();
        assertEquals(activity.getString(R.string.no_uri), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Tests the USB camera screen against a local RTMP ingest server on a free port. setUp empties the
 * store, saves one active connection pointing at that server, and marks the privacy policy as
 * shown and agreed. Each test plugs a shadow UVC device where it needs one, starts the screen
 * through the launcher with startUsbScreen, and drives buttons, toasts, looper time and the
 * server. The tests cover going live and stopping, a missing camera, a refused and then granted
 * USB permission, a retry after a refused connection, split recording, lock task mode, local audio
 * monitoring, hosted fragments, switching back to the phone camera, and the auth screen.
 */
package cn.renridex.streamer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.TextureView;

import androidx.preference.PreferenceManager;

import com.dorsara.libstream.IngestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The USB camera screen, with a UVC camera attached to the device. */
@RunWith(RobolectricTestRunner.class)
public class UsbScreenTest {
    /**
     * aRefusedConnectionIsRetried replaces this server, and tearDown closes whichever one is
     * current.
     */
    private IngestServer server;
    private UsbCameraActivity activity;

    @Before
    public void setUp() throws Exception {
        ObjectBox.get().removeAllObjects();
        server = new IngestServer(0);
        Connection c = new Connection();
        c.name = "Local";
        // The URL is built from the port the server actually took, so it only holds for this run's
        // server.
        c.url = "rtmp://127.0.0.1:" + server.getPort() + "/live/stream";
        c.active = true;
        ObjectBox.get().boxFor(Connection.class).put(c);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("privacy_policy_shown", true).putBoolean("privacy_policy_agreed", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** A UVC camera plugged in, its use permitted or not. */
    private static UsbDevice plugCamera(boolean permitted) {
        // Shadow.newInstanceOf builds a UsbDevice without running its constructor. Its name, an
        // empty configuration array and the video device class (the USB class of UVC cameras) are
        // then set by reflection.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mConfigurations", new android.hardware.usb.UsbConfiguration[0]);
        ReflectionHelpers.setField(device, "mClass", android.hardware.usb.UsbConstants.USB_CLASS_VIDEO);
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The permitted flag decides what the USB manager reports as permission for this device.
        // Calling again for the same device updates it, as the permission test does.
        shadowOf(manager).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    private void startUsbScreen() {
        // Starts the screen with no settings changed.
        startUsbScreen(settings -> { });
    }

    /** Starts the screen from the launcher, with settings changed after the first run's defaults. */
    private void startUsbScreen(java.util.function.Consumer<android.content.SharedPreferences.Editor> settings) {
        // Runtime permissions are granted up front, so the screen asks for none of them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Settings are edited only after one launcher run, then committed together with usb_camera
        // true.
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(launcher).edit();
        settings.accept(editor);
        editor.putBoolean("usb_camera", true).commit();
        // The second launcher run sees usb_camera true. The intent it started is used to build
        // UsbCameraActivity, so the screen gets the same extras as a real launch.
        launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity = Robolectric.buildActivity(UsbCameraActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        TextureView view = activity.binding.textureView;
        // The texture listener is called directly with a 1280x720 texture, and the looper is idled
        // so the screen's posted work runs.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anAttachedCameraIsAnnouncedAndGoesLive() throws Exception {
        plugCamera(true);
        startUsbScreen();
        assertTrue(ShadowToast.showedToast("摄像机已接入"));
        activity.binding.btnCapture.performClick();
        // The capture button starts the stream. Bytes reaching the ingest server show the stream
        // is flowing.
        assertTrue(TestDevice.await(() -> server.getBytesReceived() > 0));
        // The statistics line: the connection's row shows its name and bandwidth, with the time on air.
        assertTrue(TestDevice.await(() -> "Local".contentEquals(activity.binding.connectionName.getText())));
        // Waits until the status is no longer the connecting text, meaning the connection's state
        // has moved on.
        assertTrue(TestDevice.await(() -> !activity.getString(R.string.connecting).contentEquals(activity.binding.connectionStatus.getText())));
        assertEquals(android.view.View.VISIBLE, activity.binding.broadcastTime.getVisibility());
        // Recording is off: no file.
        assertEquals(0, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        // Stopping asks first.
        activity.binding.btnCapture.performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled after confirming the dialog so the stop completes before the labels
        // are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.start_live), activity.binding.liveStatus.getText().toString());
        assertEquals(android.view.View.INVISIBLE, activity.binding.broadcastTime.getVisibility());
    }

    @Test
    public void withNoCameraTheScreenSaysSo() {
        startUsbScreen();
        // 500 ms of looper time is advanced first, so anything the screen posts with a delay up to
        // that long has run before the toast is checked.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(ShadowToast.showedToast("没有摄像机接入"));
    }

    @Test
    public void aRefusedUsbPermissionIsSaidAndAGrantOpensTheCamera() throws Exception {
        // Plugged without permission, so the screen has to ask for it.
        UsbDevice device = plugCamera(false);
        startUsbScreen();
        // The system's permission dialog answers through the PendingIntent that the screen handed it,
        // filling in the device and the answer.
        android.app.PendingIntent asked = android.app.PendingIntent.getBroadcast(activity, 0,
                new Intent("cn.renridex.broadcaster.USB_PERMISSION").setPackage(activity.getPackageName()),
                android.app.PendingIntent.FLAG_NO_CREATE | android.app.PendingIntent.FLAG_MUTABLE);
        // The same answer intent is sent twice. putExtra replaces the previous
        // EXTRA_PERMISSION_GRANTED, so the second send carries true.
        Intent answer = new Intent().putExtra(UsbManager.EXTRA_DEVICE, device);
        asked.send(activity, 0, answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("需要USB权限才能接入摄像机"));
        assertFalse(ShadowToast.showedToast("摄像机已接入"));
        // The device is re-registered as permitted so the manager's answer agrees with the grant.
        plugCamera(true);
        asked.send(activity, 0, answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("摄像机已接入"));
    }

    @Test
    public void aRefusedConnectionIsRetried() throws Exception {
        // The port is kept, and the server closed so the first connection is refused.
        int port = server.getPort();
        server.close();
        plugCamera(true);
        startUsbScreen();
        activity.binding.btnCapture.performClick();
        // mRetryPending reaching 1 shows exactly one retry is scheduled.
        assertTrue(TestDevice.await(() -> activity.mRetryPending.get() == 1));
        server = new IngestServer(port);
        // A server is back on the same port, and RETRY_TIMEOUT of looper time is advanced so the
        // scheduled retry fires.
        ShadowLooper.idleMainLooper(UsbCameraActivity.RETRY_TIMEOUT, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(TestDevice.await(() -> server.getBytesReceived() > 0));
    }

    @Test
    public void aRecordingIsSplitAtItsDuration() throws Exception {
        plugCamera(true);
        // Recording and splitting are turned on, with record_duration "1".
        startUsbScreen(settings -> settings.putBoolean("pref_mp4rec_key", true).putBoolean("split_record", true).putString("record_duration", "1"));
        activity.binding.btnCapture.performClick();
        assertTrue(TestDevice.await(() -> activity.binding.recIndicator.getVisibility() == android.view.View.VISIBLE));
        org.robolectric.shadows.ShadowContentResolver files = shadowOf(activity.getContentResolver());
        // Each new recording file shows up as one insert on the content resolver, so starting
        // gives 1.
        assertEquals(1, files.getInsertStatements().size());
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
        // After 60 s of looper time a second insert appears, showing the recording split within
        // that minute.
        assertTrue(TestDevice.await(() -> files.getInsertStatements().size() == 2));
    }

    @Test
    public void theLockButtonLocksTheTaskAndShowsTheBattery() {
        // Installed from a store, as a release build is.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(
                RuntimeEnvironment.getApplication().getPackageName(), "com.android.vending");
        // The installer was set to the store package before this, so the screen behaves as a
        // store-installed build.
        plugCamera(true);
        startUsbScreen();
        android.app.ActivityManager manager = activity.getSystemService(android.app.ActivityManager.class);
        // The first click enters lock task mode and shows the battery. The second click leaves
        // lock task mode and hides it again.
        activity.binding.lockButton.performClick();
        assertEquals(android.view.View.VISIBLE, activity.binding.battery.getVisibility());
        assertEquals(android.app.ActivityManager.LOCK_TASK_MODE_LOCKED, manager.getLockTaskModeState());
        activity.binding.lockButton.performClick();
        assertEquals(android.view.View.INVISIBLE, activity.binding.battery.getVisibility());
        assertEquals(android.app.ActivityManager.LOCK_TASK_MODE_NONE, manager.getLockTaskModeState());
    }

    @Test
    public void theCameraSoundIsMonitoredLocally() throws Exception {
        java.util.concurrent.atomic.AtomicInteger sampleRate = new java.util.concurrent.atomic.AtomicInteger();
        // The listener records the sample rate of audio written to any AudioTrack. Reaching 32000
        // shows the local monitor plays at the rate chosen in the settings.
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, data, format) -> sampleRate.set(format.getSampleRate()));
        plugCamera(true);
        startUsbScreen(settings -> settings.putString("sample_rate_list", "32000"));
        assertTrue(TestDevice.await(() -> sampleRate.get() == 32000));
    }

    @Test
    public void hostedFragmentsAppear() {
        plugCamera(true);
        startUsbScreen();
        // The tag is the assertion message, so a failure names the fragment. A tag that is not
        // found gives null and fails with an exception rather than the assertion.
        for (String tag : new String[]{"usb_camera_tally_fragment", "camera_no_fragment", "tvu_fragment", "org_code_fragment", "setting_fragment"}) {
            assertTrue(tag, activity.getSupportFragmentManager().findFragmentByTag(tag).isAdded());
        }
    }

    @Test
    public void backToThePhoneCameraHoldsForTheNextLaunch() {
        plugCamera(true);
        startUsbScreen();
        // Drains any activity started during setup, so the later null check sees only what the
        // button clicks start.
        shadowOf(activity).getNextStartedActivity();
        // Refused while the router bonding runs.
        com.gardario.android.anywhere.routerlite.TVURouterManager.isRunning = true;
        activity.binding.cameraButton.performClick();
        // The static flag is reset before the assertions, so a failure cannot leave it set for
        // later tests.
        com.gardario.android.anywhere.routerlite.TVURouterManager.isRunning = false;
        assertEquals(activity.getString(R.string.close_router_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.binding.cameraButton.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A fresh launcher now starts MainActivity, so the switch away from USB was saved for the
        // next launch.
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAuthCodeButtonOpensTheAuthScreen() {
        plugCamera(true);
        startUsbScreen();
        // Drains earlier starts, so the next started activity is the one the auth code button
        // opened.
        shadowOf(activity).getNextStartedActivity();
        activity.binding.btnSwitchAuthCode.performClick();
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

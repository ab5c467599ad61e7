package cn.renridex.streamer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
    private IngestServer server;
    private UsbCameraActivity activity;

    @Before
    public void setUp() throws Exception {
        ObjectBox.get().removeAllObjects();
        server = new IngestServer(0);
        Connection c = new Connection();
        c.name = "Local";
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
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    private void startUsbScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putBoolean("usb_camera", true).commit();
        launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity = Robolectric.buildActivity(UsbCameraActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        TextureView view = activity.binding.textureView;
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anAttachedCameraIsAnnouncedAndGoesLive() throws Exception {
        plugCamera(true);
        startUsbScreen();
        assertTrue(ShadowToast.showedToast("摄像机已接入"));
        activity.binding.btnCapture.performClick();
        assertTrue(TestDevice.await(() -> server.getBytesReceived() > 0));
    }

    @Test
    public void backToThePhoneCameraHoldsForTheNextLaunch() {
        plugCamera(true);
        startUsbScreen();
        activity.binding.cameraButton.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAuthCodeButtonOpensTheAuthScreen() {
        plugCamera(true);
        startUsbScreen();
        shadowOf(activity).getNextStartedActivity();
        activity.binding.btnSwitchAuthCode.performClick();
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

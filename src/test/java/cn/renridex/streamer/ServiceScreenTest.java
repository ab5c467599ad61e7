/*
 * Robolectric tests drive the foreground-service streaming screen against a local IngestServer,
 * with the outgoing connection and the talkback both pointed at that server's port. setUp seeds
 * ObjectBox and the preferences so the launcher routes to StreamerServiceActivity. It then creates
 * StreamerService by hand and registers its binder, so the activity binds to that same instance.
 * Tests read the service's state through service.get() and deliver notification actions through
 * sendAction, which finds an action by title and replays its intent as a start command. Each test
 * begins with an emptied store and a new server, which tearDown closes.
 */
package cn.renridex.streamer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.dorsara.libstream.IngestServer;

import cn.renridex.streamer.utils.PermissionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The foreground-service screen: the activity binds the service, which streams and answers its notification. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreenTest {
    /**
     * Local endpoint that the active connection publishes to; tests poll its received byte count,
     * and tearDown closes it after every test.
     */
    private IngestServer server;
    private StreamerServiceActivity activity;
    /**
     * Controller for the one service instance that the activity also binds to; sendAction delivers
     * notification intents through its startCommand.
     */
    private ServiceController<StreamerService> service;

    @Before
    public void setUp() throws Exception {
        // Empties every box so connections, talkbacks or layers left by another test can't change
        // what is active here.
        ObjectBox.get().removeAllObjects();
        // Created with port 0; the URL below uses whatever getPort reports, so no port number is
        // written into the test.
        server = new IngestServer(0);
        TestDevice.addCameras();
        Connection c = new Connection();
        c.name = "Local";
        c.url = "rtmp://127.0.0.1:" + server.getPort() + "/live/stream";
        c.active = true;
        ObjectBox.get().boxFor(Connection.class).put(c);
        // The studio's return feed: the server relays the published stream to the talkback player.
        IncomingConnection talkback = new IncomingConnection();
        talkback.name = "Studio";
        talkback.url = c.url;
        talkback.active = true;
        ObjectBox.get().boxFor(IncomingConnection.class).put(talkback);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("privacy_policy_shown", true).putBoolean("privacy_policy_agreed", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getBroadcastPermissions());
        // Launched once, the preferences are written through it, and it is launched again; only
        // the second launch's next activity is checked.
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putString("camera_api", "1")
                .putBoolean("pref_foreground_service", true).putString("idle_timeout", "1").commit();
        launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // This one intent is reused for onBind and for building the activity, so the service and
        // the screen see the same extras.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(StreamerServiceActivity.class.getName(), next.getComponent().getClassName());
        // The system runs the service that the screen starts, and hands its binder to the screen's bind.
        service = Robolectric.buildService(StreamerService.class).create();
        // From here, a bindService for StreamerService receives the binder of the service created
        // above, so service.get() and the activity's bound service are one object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), StreamerService.class), service.get().onBind(next));
        activity = Robolectric.buildActivity(StreamerServiceActivity.class, next).setup().get();
        // Gives the preview SurfaceView a surface before any test presses capture; the last test
        // destroys it through the same fake holder.
        TestDevice.createSurface(activity.binding.surfaceView);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** The system delivers the notification action's intent to the service. */
    private void sendAction(String title) {
        android.app.NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        java.util.List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Uses the most recently posted notification; when the manager holds none, it falls back
        // to the notification the service gave to startForeground.
        Notification notification = shown.isEmpty() ? shadowOf(service.get()).getLastForegroundNotification() : shown.get(shown.size() - 1);
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(title)) {
                // The PendingIntent's saved intent is what a tap would deliver, so starting the
                // service with it runs onStartCommand as the tap would.
                Intent intent = shadowOf(action.actionIntent).getSavedIntent();
                service.withIntent(intent).startCommand(0, 1);
                // Runs the main-looper work queued by the command before the caller asserts on the
                // result.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no action's title equals the requested title.
        fail("no action " + title);
    }

    @Test
    public void goLiveFromTheScreenAndStopFromTheNotification() throws Exception {
        activity.binding.btnCapture.performClick();
        assertTrue(service.get().isBroadcastOn());
        assertEquals(activity.getString(R.string.stop_live), activity.binding.liveStatus.getText().toString());
        // Polls until the local server has received bytes, so the test checks that data arrived
        // and not only that the flag is set.
        assertTrue(TestDevice.await(() -> server.getBytesReceived() > 0));
        // Recording is off: no file.
        assertFalse(service.get().isRecordOn());
        sendAction(activity.getString(R.string.action_title_stop));
        assertFalse(service.get().isBroadcastOn());
        // Idles again before reading the label, so that UI updates queued by the stop have run.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.start_live), activity.binding.liveStatus.getText().toString());
    }

    @Test
    public void talkbackPlaysTheActiveIncomingStream() throws Exception {
        android.widget.TextView indicator = activity.findViewById(R.id.talkback_indicator);
        // Before capture the indicator shows the offline text; going live must bring it to the
        // online text within the await's polling.
        assertEquals(activity.getString(R.string.talkback_offline), indicator.getText().toString());
        activity.binding.btnCapture.performClick();
        assertTrue(TestDevice.await(() -> activity.getString(R.string.talkback_online).equals(indicator.getText().toString())));
    }

    @Test
    public void flipAndTheNotificationsMuteAndPause() throws Exception {
        // The camera id is recorded before the flip, so the test only needs the new id to differ,
        // whichever camera it is.
        String camera = service.get().getStreamer().getActiveCameraId();
        activity.binding.btnFlip.performClick();
        ShadowLooper.idleMainLooper();
        assertNotEquals(camera, service.get().getStreamer().getActiveCameraId());
        // Goes live first, then mute and pause arrive through notification actions rather than the
        // screen's buttons.
        activity.binding.btnCapture.performClick();
        sendAction(activity.getString(R.string.action_title_mute));
        assertTrue(service.get().isMuted());
        // The screen reflects the service's muted state on the mute button with an alpha of
        // exactly 1.0.
        assertEquals(1.0f, activity.binding.btnMute.getAlpha(), 0);
        sendAction(activity.getString(R.string.action_title_pause));
        assertTrue(service.get().isPaused());
        assertFalse(activity.binding.btnFlip.isEnabled());
    }

    /** The image layers that the streamer draws over the video. */
    private int overlaysShown() {
        try {
            // Reads StreamerGL's private mOverlays list by reflection; if the field is missing or
            // inaccessible, the test fails with an AssertionError.
            java.lang.reflect.Field field = com.dorsara.libstream.StreamerGL.class.getDeclaredField("mOverlays");
            field.setAccessible(true);
            return ((java.util.List<?>) field.get(service.get().getStreamer())).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void overlaysFollowThePauseAndStandbyModes() throws Exception {
        java.io.File image = new java.io.File(activity.getCacheDir(), "logo.png");
        // The file holds a single byte; only its existence and its file URI are used by the layers
        // below.
        java.nio.file.Files.write(image.toPath(), new byte[]{1});
        java.util.Set<String> all = new java.util.HashSet<>();
        // Three layers, two active and one inactive; all three ids go into the standby set, so
        // standby shows 3 even though one layer is inactive.
        for (boolean active : new boolean[]{true, true, false}) {
            ImageLayerConfig layer = new ImageLayerConfig();
            layer.url = android.net.Uri.fromFile(image).toString();
            layer.active = active;
            all.add(Long.toString(ObjectBox.get().boxFor(ImageLayerConfig.class).put(layer)));
        }
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("layers_standby_enabled", true)
                .putStringSet("layers_standby_list", all).putStringSet("layers_pause_list", java.util.Set.of(all.iterator().next())).commit();
        // Paused (long press) while idle, standby goes live with the standby layers.
        activity.binding.btnCapture.performLongClick();
        assertTrue(service.get().isBroadcastOn());
        assertTrue(TestDevice.await(() -> overlaysShown() == 3));
        activity.binding.btnCapture.performLongClick();
        // A second long press brings the count to 2, matching the two layers stored as active.
        assertTrue(TestDevice.await(() -> overlaysShown() == 2));
        activity.binding.btnCapture.performLongClick();
        // A third long press brings the count to 1, the single id in layers_pause_list.
        assertTrue(TestDevice.await(() -> overlaysShown() == 1));
    }

    @Test
    public void exitFromTheNotificationClosesTheScreen() {
        // The exit action is sent to the service, yet the assertion is on the bound activity,
        // which must be finishing afterwards.
        sendAction(activity.getString(R.string.action_title_exit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordingEndsInASavedFileToast() throws Exception {
        // With this flag on, the same first click that starts the broadcast must also start a
        // recording.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_mp4rec_key", true).commit();
        activity.binding.btnCapture.performClick();
        assertTrue(service.get().isRecordOn());
        activity.binding.btnCapture.performClick();
        // saved_to formatted with an empty argument gives its fixed prefix, so the toast only has
        // to start with it, whatever path follows.
        assertTrue(TestDevice.await(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                .startsWith(activity.getString(R.string.saved_to, ""))));
    }

    @Test
    public void anIdleServiceReleasesTheStreamerWhenTheScreenIsGone() throws Exception {
        assertNotNull(service.get().getStreamer());
        // The screen goes away: the system destroys its preview surface.
        android.view.SurfaceHolder holder = shadowOf(activity.binding.surfaceView).getFakeSurfaceHolder();
        // Calls surfaceDestroyed on every callback registered with the fake holder; the await then
        // polls until the idle service has released its streamer.
        for (android.view.SurfaceHolder.Callback callback : shadowOf(activity.binding.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertTrue(TestDevice.await(() -> service.get().getStreamer() == null));
    }
}

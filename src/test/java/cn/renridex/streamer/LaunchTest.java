/*
 * Walks LaunchActivity's routes with ObjectBox cleared before each test: a plain launcher start
 * answered through the privacy dialog, each preference that redirects the start to another screen,
 * and a deep link whose import offer comes before the privacy dialog. Each test reads the activity
 * LaunchActivity started from its shadow and, where needed, builds that screen from the same
 * intent.
 */
package cn.renridex.streamer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The launcher intent leads, past the privacy dialog, to the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        ObjectBox.get().removeAllObjects();
    }

    @Test
    public void launcherIntentReachesTheCameraScreen() {
        // The intent mirrors a home-screen start, with the MAIN action and LAUNCHER category aimed
        // at LaunchActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
        ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        ((AlertDialog) privacy).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // A bound layout shows MainActivity got through its setup from that intent.
        assertNotNull(main.get().binding);
    }

    @Test
    public void thePreferencesRouteToTheirScreen() {
        String[][] routes = {{"usb_camera", UsbCameraActivity.class.getName()},
                {"pref_foreground_service", StreamerServiceActivity.class.getName()},
                {"pref_horizon_key", MainActivityHorizon.class.getName()}};
        for (String[] route : routes) {
            // The preferences are cleared each round so only one route flag is set; the first-run
            // and privacy flags let LaunchActivity go straight to routing.
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .clear().putBoolean("is_first_run", false).putBoolean("privacy_policy_shown", true)
                    .putBoolean(route[0], true).commit();
            LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            assertEquals(route[1], shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aDeepLinkIsOfferedAndImportedBeforeTheCameraScreen() {
        // DeepLink is a shared instance, so it is reset before a new link is handled.
        DeepLink.getInstance().reset();
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "larix://set/v1?conn[][name]=Studio&conn[][url]=rtmp://127.0.0.1:1935/live/studio"))
                .setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
        ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class, view).setup();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the offer imports the link's connection named Studio, which is then the first
        // stored connection since setUp emptied the box.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Studio", ObjectBox.get().boxFor(Connection.class).getAll().get(0).name);
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        // A second, distinct dialog is the privacy question, shown only after the offer.
        assertNotSame(offer, privacy);
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Answered once: the camera screen does not ask again.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // The latest dialog is still the privacy one, so the camera screen showed no new dialog.
        assertSame(privacy, ShadowDialog.getLatestDialog());
    }
}

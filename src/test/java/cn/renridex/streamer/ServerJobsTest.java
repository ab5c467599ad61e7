/*
 * Robolectric tests that drive the auth, launch and camera screens against a local MediaServer.
 * setUp clears the ObjectBox store, resets the latest version, points the three base properties at
 * the server and registers org ORG1 with a camera and a talkback address. Most tests go through
 * enterAuthCode, then build MainActivity from the intent AuthActivity started. They then wait with
 * TestDevice.await for the results of background work: stored connections, toasts, the update
 * dialog, the bonding switch's drawable and the uploaded log bytes. startBonding and scan are
 * shared steps that fake a network address, VPN consent and a QR scanner result.
 */
package cn.renridex.streamer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MediaServer;

/** Jobs that ask the app's servers, here the local stand-in, for the address list and updates. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /** One server for the run: the app reads the device-info base address once. */
    private static MediaServer server;

    /**
     * The server stays static, so orgs, addresses and upload counts that earlier tests added stay
     * in place for later ones.
     */
    @Before
    public void setUp() throws Exception {
        // Each test starts with no stored Connection or IncomingConnection.
        ObjectBox.get().removeAllObjects();
        if (server == null) {
            server = new MediaServer(0);
        }
        // Resetting the version means only the update test sees a newer version on offer.
        server.setLatestVersion(0, null);
        System.setProperty("media.base", server.getBase());
        System.setProperty("deviceinfo.base", server.getBase());
        System.setProperty("logconfig.base", server.getBase());
        server.addOrg("ORG1", "Test Org", "123456");
        server.addUrl("ORG1", "rtmp://127.0.0.1:1935/live/cam1", "camera", "publish", 1, true);
        server.addUrl("ORG1", "srt://127.0.0.1:9000?streamid=talk1", "dtalkback", "request", 1, true);
        // commit() writes synchronously, so the flag is already stored when the next activity is
        // built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("privacy_policy_shown", true).commit();
    }

    @After
    public void tearDown() {
        // The screens' bonding fragment stops acceleration when destroyed; the tests leave their screens.
        cn.renridex.tencent_vpn.TencentVpnUtils.Companion.stop();
        // Clearing these keeps test classes that run later from reaching this server.
        System.clearProperty("media.base");
        System.clearProperty("deviceinfo.base");
        System.clearProperty("logconfig.base");
    }

    /**
     * Builds LaunchActivity, discards the intent it starts, then builds a fresh AuthActivity,
     * types the code and taps connect. Callers read the result from the returned activity's
     * shadow.
     */
    private static AuthActivity enterAuthCode(String code) {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Robolectric keeps one started-activity queue for the app, so taking the launcher's
        // intent here lets the caller's next read return AuthActivity's.
        shadowOf(launcher).getNextStartedActivity();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((android.widget.EditText) auth.findViewById(R.id.auth_code)).setText(code);
        auth.findViewById(R.id.btn_connect).performClick();
        return auth;
    }

    @Test
    public void anAuthCodeLoadsTheOrgsAddresses() throws Exception {
        AuthActivity auth = enterAuthCode("123456");
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The address list arrives from background work, so the test waits until ORG1's single
        // camera address is stored.
        assertTrue(TestDevice.await(() -> ObjectBox.get().boxFor(Connection.class).count() == 1));
        Connection camera = ObjectBox.get().boxFor(Connection.class).getAll().get(0);
        assertEquals("rtmp://127.0.0.1:1935/live/cam1", camera.url);
        assertTrue(camera.active);
        IncomingConnection talkback = ObjectBox.get().boxFor(IncomingConnection.class).getAll().get(0);
        // The streamid query is stored in its own field, and the URL is kept without it.
        assertEquals("srt://127.0.0.1:9000", talkback.url);
        assertEquals("talk1", talkback.streamid);
        assertTrue(TestDevice.await(() -> "Test Org".equals(main.binding.orgName.getText().toString())));
    }

    @Test
    public void anAddressWithAnEmptyStreamIdLoads() throws Exception {
        // Registers a second org whose only camera address ends in an empty "streamid=".
        server.addOrg("ORG3", "Empty Id Org", "654321");
        server.addUrl("ORG3", "srt://127.0.0.1:9000?streamid=", "camera", "publish", 1, true);
        AuthActivity auth = enterAuthCode("654321");
        Robolectric.buildActivity(MainActivity.class, shadowOf(auth).getNextStartedActivity()).setup();
        assertTrue(TestDevice.await(() -> ObjectBox.get().boxFor(Connection.class).count() == 1));
        // Even with an empty streamid, the query is still removed from the stored URL.
        assertEquals("srt://127.0.0.1:9000", ObjectBox.get().boxFor(Connection.class).getAll().get(0).url);
    }

    @Test
    public void anAuthCodeThatIsNotSixDigitsIsRefused() {
        // A five-digit code is refused on the screen itself: no activity starts, and a toast
        // explains why.
        AuthActivity auth = enterAuthCode("12345");
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertEquals("授权码不合法", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownAuthCodeClearsTheBoxesAndSaysWhy() throws Exception {
        Connection old = new Connection();
        old.name = "old";
        old.url = "rtmp://127.0.0.1/live/old";
        ObjectBox.get().boxFor(Connection.class).put(old);
        // The test expects this code to clear the old row from the box and show the server's
        // "unknown auth code" toast.
        AuthActivity auth = enterAuthCode("654321");
        Robolectric.buildActivity(MainActivity.class, shadowOf(auth).getNextStartedActivity()).setup();
        assertTrue(TestDevice.await(() -> ObjectBox.get().boxFor(Connection.class).count() == 0));
        assertTrue(TestDevice.await(() -> ShadowToast.showedToast("unknown auth code")));
    }

    @Test
    public void theUpdateCheckShowsANewerVersionOnly() throws Exception {
        // With no prompt for 501 and a prompt for 502, the test holds only while the app's version
        // code is at least 501 and below 502.
        server.setLatestVersion(501, "5.0.1");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting cannot prove that nothing happened, so the test sleeps a fixed second and then
        // runs the posted work before checking that no dialog exists.
        Thread.sleep(1000); // the check's answer arrives
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        server.setLatestVersion(502, "5.0.2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestDevice.await(() -> ShadowDialog.getLatestDialog() != null));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(prompt.findViewById(android.R.id.message));
        // The title is the version string formatted with the offered name and code.
        assertEquals(main.getString(R.string.version, "5.0.2", 502),
                ((android.widget.TextView) prompt.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void theCameraNumberSpinnerActivatesTheChosenCamera() throws Exception {
        // ORG2 has three camera addresses numbered 1 to 3; only number 1 is active.
        server.addOrg("ORG2", "Second", "222222");
        server.addUrl("ORG2", "srt://127.0.0.1:9000?streamid=plain", "camera", "publish", 1, true);
        server.addUrl("ORG2", "srt://127.0.0.1:9000?streamid=c_2", "camera", "publish", 2, false);
        server.addUrl("ORG2", "srt://127.0.0.1:9000?streamid=c_3", "camera", "publish", 3, false);
        AuthActivity auth = enterAuthCode("222222");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(auth).getNextStartedActivity()).setup().get();
        android.widget.Spinner spinner = main.findViewById(R.id.camera_no_spinner);
        assertTrue(TestDevice.await(() -> spinner.getCount() == 2));
        // The test expects position 1 of the two-entry spinner to pick camera number 3.
        spinner.setSelection(1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        for (Connection c : ObjectBox.get().boxFor(Connection.class).getAll()) {
            // After the selection, only number 3 must be active. The connection's name labels any
            // row that fails.
            assertEquals(c.name, c.number == 3, c.active);
        }
    }

    /** The camera screen once the org's device is registered and bonding has started on its own. */
    private static MainActivity startBonding() throws Exception {
        // A null prepare result makes VpnService.prepare return null, so no consent screen is
        // started.
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(null); // the user allowed the VPN before
        // The device's network has an address.
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.LinkProperties link = new android.net.LinkProperties();
        link.addLinkAddress(new android.net.LinkAddress("192.168.1.20/24"));
        // Without an address on the active network, bonding does not start (see
        // bondingFailsWithoutANetworkAndStartsOnTheNextTap).
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
        AuthActivity auth = enterAuthCode("123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(auth).getNextStartedActivity()).setup().get();
        android.widget.ImageView bondingSwitch = main.findViewById(R.id.switch_tvu);
        // The switch counts as on once it is visible and shows juhe_on; the test waits for both
        // because registration happens in the background.
        assertTrue(TestDevice.await(() -> bondingSwitch.getVisibility() == android.view.View.VISIBLE
                && bondingSwitch.getDrawable() != null
                && shadowOf(bondingSwitch.getDrawable()).getCreatedFromResId() == R.drawable.juhe_on));
        return main;
    }

    @Test
    public void bondingStartsOnceTheDeviceIsRegisteredShowsEachPathAndStopsOnTheSwitch() throws Exception {
        MainActivity main = startBonding();
        android.widget.ImageView bondingSwitch = main.findViewById(R.id.switch_tvu);
        android.net.ConnectivityManager cm = main.getSystemService(android.net.ConnectivityManager.class);
        // The registration's answer is kept for the next start.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getString("deviceInfo", "").contains("deviceName"));
        // The system brings up a Wi-Fi network for the bonding's request: its path row shows the rate, until it is lost.
        android.net.Network wifi = org.robolectric.shadows.ShadowNetwork.newInstance(7);
        android.net.LinkProperties wifiLink = new android.net.LinkProperties();
        wifiLink.setInterfaceName("wlan0");
        wifiLink.addLinkAddress(new android.net.LinkAddress("192.168.1.30/24"));
        java.util.List<android.net.ConnectivityManager.NetworkCallback> wifiCallbacks = new java.util.ArrayList<>();
        // Of all the registered callbacks, only BasicNetwork instances of type 1 are sent the new
        // network, first onAvailable and then its link properties, as the system would.
        for (android.net.ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (callback instanceof com.android.linkboost.multi.network.BasicNetwork && ((com.android.linkboost.multi.network.BasicNetwork) callback).getType() == 1) {
                wifiCallbacks.add(callback);
                callback.onAvailable(wifi);
                callback.onLinkPropertiesChanged(wifi, wifiLink);
            }
        }
        // Exactly one such callback must have been registered.
        assertEquals(1, wifiCallbacks.size());
        android.widget.TextView wifiRow = main.findViewById(R.id.net2Tv);
        // The row shows the path as "W1:" followed by its rate once the network is up.
        assertTrue(TestDevice.await(() -> wifiRow.getText().toString().startsWith("W1:")));
        // The row's status mark is no taller than its line of text.
        assertTrue(wifiRow.getCompoundDrawables()[0].getBounds().height() <= wifiRow.getLineHeight());
        wifiCallbacks.get(0).onLost(wifi);
        // Losing the network empties the row.
        assertTrue(TestDevice.await(() -> wifiRow.getText().toString().isEmpty()));
        bondingSwitch.performClick();
        // The switch is read right after the click, so the test expects turning bonding off to
        // happen synchronously.
        assertEquals(R.drawable.juhe_off, shadowOf(bondingSwitch.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRefusedRegistrationIsSaidAndBondingStaysOff() throws Exception {
        // A device the server can't name is refused.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "");
        AuthActivity auth = enterAuthCode("123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(auth).getNextStartedActivity()).setup().get();
        // String.valueOf turns a missing toast into "null", so the check waits instead of failing
        // on a null pointer.
        assertTrue(TestDevice.await(() -> "no device name".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()))));
        android.widget.ImageView bondingSwitch = main.findViewById(R.id.switch_tvu);
        bondingSwitch.performClick();
        // After the refusal, a tap still leaves the switch showing juhe_off.
        assertEquals(R.drawable.juhe_off, shadowOf(bondingSwitch.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bondingFailsWithoutANetworkAndStartsOnTheNextTap() throws Exception {
        // Consent is granted here, but unlike startBonding no network address is set, so the
        // automatic start has nothing to use.
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(null);
        AuthActivity auth = enterAuthCode("123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(auth).getNextStartedActivity()).setup().get();
        android.widget.ImageView bondingSwitch = main.findViewById(R.id.switch_tvu);
        // The automatic start finds no network with an address.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(TestDevice.await(() -> bondingSwitch.getVisibility() == android.view.View.VISIBLE && bondingSwitch.getDrawable() != null
                && shadowOf(bondingSwitch.getDrawable()).getCreatedFromResId() == R.drawable.juhe_off));
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.LinkProperties link = new android.net.LinkProperties();
        link.addLinkAddress(new android.net.LinkAddress("192.168.1.20/24"));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
        bondingSwitch.performClick();
        // Once an address is present, a single tap turns bonding on.
        assertTrue(TestDevice.await(() -> shadowOf(bondingSwitch.getDrawable()).getCreatedFromResId() == R.drawable.juhe_on));
    }

    @Test
    public void bondingUploadsTodaysLogWhereTheServerSays() throws Exception {
        // The day's log, as earlier runs left it (where the process's log client keeps it, once there is one).
        com.android.logupload.XlogLogClient client = com.android.logupload.XlogLogClient.instance;
        // Uses the existing log client's base path, or else the app's external files directory
        // plus "/log/".
        String logDir = client != null ? client.basePath : RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/log/";
        // The file is named after today's date as an eight-digit year, month and day in the US
        // locale, so the upload finds it as today's log.
        java.io.File log = new java.io.File(logDir, "xlog/acc_log_"
                + new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date()) + ".xlog");
        log.getParentFile().mkdirs();
        // Writes 8 KiB of zeros.
        java.nio.file.Files.write(log.toPath(), new byte[8 * 1024]);
        // The upload count is cumulative across tests, so the test measures the increase from this
        // baseline.
        long uploaded = server.getUploadedLogBytes();
        startBonding();
        assertTrue(TestDevice.await(() -> server.getUploadedLogBytes() - uploaded >= 8 * 1024));
    }

    /** The user scans a QR code; the scanner answers as XQRCode's does. */
    private static void scan(MainActivity main, String text) throws Exception {
        // Taps scan, waits for an activity-for-result with the scanner's action, then returns
        // RESULT_OK with result_type 1 and the given text in result_data. Other started-for-result
        // intents are consumed along the way.
        main.findViewById(R.id.btn_scan).performClick();
        // A one-element array lets the lambda store the scanner intent it finds.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] scanner = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        assertTrue(TestDevice.await(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            if (next != null && com.xuexiang.xqrcode.XQRCode.ACTION_SCAN.equals(next.intent.getAction())) {
                scanner[0] = next;
            }
            return scanner[0] != null;
        }));
        shadowOf(main).receiveResult(scanner[0].intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_data", text));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void aScannedOrgCodeIsStoredAndAnInvalidOneRefused() throws Exception {
        // The camera permission is granted so that the scan button opens the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("privacy_policy_agreed", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Text without the "name|code" shape is refused with the invalid-code toast.
        scan(main, "no code here");
        assertEquals(main.getString(R.string.institution_code_is_invalid), ShadowToast.getTextOfLatestToast());
        scan(main, "Test Org|ORGCODE12345");
        assertEquals(main.getString(R.string.institution_connection_pairing_succeeded), ShadowToast.getTextOfLatestToast());
        // Only the part after the bar is stored as org_code, and auth_type becomes 1.
        assertEquals("ORGCODE12345", com.blankj.utilcode.util.SPStaticUtils.getString("org_code"));
        assertEquals(1, com.blankj.utilcode.util.SPStaticUtils.getInt("auth_type"));
    }
}

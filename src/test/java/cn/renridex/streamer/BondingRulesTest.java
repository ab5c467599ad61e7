/*
 * Drives parts of the bonding and router code directly inside a Robolectric application, one rule
 * per test. The stats test registers an AccCallback with the static CallbackManager, feeds
 * DataProcessor a JSON sample and blocks on a latch until the callback fires. The link and loss
 * tests call MetricService and TencentVpnUtils synchronously. The two router tests share the
 * TVURouterManager singleton: one hands it a screen through its private activity field and clears
 * it at the end, the other goes through registerRouterEngine, which registers the engine and then
 * tears it down.
 */
package cn.renridex.streamer;

import static org.junit.Assert.*;

import com.android.linkboost.multi.AccCallback;
import com.android.linkboost.multi.PathDetail;
import com.android.linkboost.multi.acc.stats.DataProcessor;
import com.android.linkboost.multi.callback.CallbackManager;
import com.android.linkboost.multi.network.NetworkMonitor;

import cn.renridex.tencent_vpn.TencentVpnUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules bonding rests on: the engine's stats become per-period path rates, a silent path counts as lost, the router VPN restarts and stops. */
@RunWith(RobolectricTestRunner.class)
public class BondingRulesTest {
    @Test
    public void statsBecomePathRatesWithoutUnusablePaths() throws Exception {
        // The monitor is created with the application before any stats are handled; the returned
        // instance is not kept, so the call matters only for what getInstance sets up.
        NetworkMonitor.getInstance(RuntimeEnvironment.getApplication());
        List<PathDetail> received = new ArrayList<>();
        // A count of one releases the wait on the first onAccDataUpdate; any later update still
        // adds to received but no longer changes the latch.
        CountDownLatch updated = new CountDownLatch(1);
        AccCallback callback = new AccCallback() {
            @Override
            public void onAccSuccess(ArrayList<String> ips, String vpnGate, int vpnPort) {
            }

            @Override
            public void onAccFail(ArrayList<String> ips, int vpnPort) {
            }

            @Override
            public void onAccDataUpdate(long rxBytes, long txBytes, ArrayList<PathDetail> pathDetails) {
                // The paths are added before countDown, so the latch's happens-before guarantee
                // makes them visible to the test thread once await returns, even if the callback
                // runs on another thread.
                received.addAll(pathDetails);
                updated.countDown();
            }

            @Override
            public void onSummaryInfoUpdate(String info) {
            }

            @Override
            public void onNetworkStateChanged(int type, boolean connected, String info) {
            }
        };
        // CallbackManager is static, so the callback is registered before the JSON is handled and
        // removed in finally, where a timed-out wait cannot leave it behind for later tests.
        CallbackManager.addAccCallback(callback);
        try {
            // Path 2 has no id and path 3 is closed (state -2): neither is listed.
            new DataProcessor().handleStatsJson("{\"TotalRxBytes\":7500,\"TotalTxBytes\":2500,\"PathSamples\":{"
                    + "\"1\":{\"PathID\":1,\"RxBytes\":5000,\"TxBytes\":2500,\"Lost\":0.254,\"State\":1,\"Src\":{\"IP\":\"0.0.0.0\"}},"
                    + "\"2\":{\"PathID\":0,\"RxBytes\":100,\"State\":1,\"Src\":{\"IP\":\"0.0.0.0\"}},"
                    + "\"3\":{\"PathID\":3,\"RxBytes\":100,\"State\":-2,\"Src\":{\"IP\":\"0.0.0.0\"}}}}", 5);
            assertTrue(updated.await(5, TimeUnit.SECONDS));
        } finally {
            CallbackManager.removeAccCallback(callback);
        }
        assertEquals(1, received.size());
        PathDetail path = received.get(0);
        // Path 1's counts come out per unit of the period argument 5: 5000 received bytes give
        // 1000 and 2500 sent give 500, while its loss fraction 0.254 becomes the whole percentage
        // 25, matched within 0.001.
        assertEquals(1000, path.getRxBytes());
        assertEquals(500, path.getTxBytes());
        assertEquals(25f, path.getLost(), 0.001f);
        assertEquals(99, path.getType()); // the default network's source address
        assertEquals("", path.getDstIp());
    }

    @Test
    public void theOnlyLinkIsMeasuredAsTheActiveOne() {
        com.android.linkboost.multi.metric.impl.MetricService service = new com.android.linkboost.multi.metric.impl.MetricService();
        // 0x01 gives a single link, the one getMetric(0) returns; its private mActive flag is read
        // through ReflectionHelpers.
        service.setLinks(0x01);
        assertTrue((boolean) org.robolectric.util.ReflectionHelpers.getField(service.getMetric(0), "mActive"));
    }

    @Test
    public void aPathIsLostOnlyWhenNothingCameSinceTheLastSample() {
        PathDetail last = new PathDetail();
        last.setTotalRxBytes(4000);
        PathDetail silent = new PathDetail();
        silent.setTotalRxBytes(4000);
        // The rule is checked three ways against a last sample of 4000 total received bytes: the
        // same 4000 with no packets is lost, 3 received packets at 4000 is not, and growth to 5000
        // is not.
        assertTrue(TencentVpnUtils.Companion.isLostConnected(silent, last));
        PathDetail alive = new PathDetail();
        alive.setTotalRxBytes(4000);
        alive.setRxPackets(3);
        assertFalse(TencentVpnUtils.Companion.isLostConnected(alive, last));
        PathDetail grown = new PathDetail();
        grown.setTotalRxBytes(5000);
        assertFalse(TencentVpnUtils.Companion.isLostConnected(grown, last));
    }

    @Test
    public void theRouterVpnRestartsWithTheNewAddressAndStopsForGood() {
        // The router client (dormant in the program: nothing registers its engine) on a screen.
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.gardario.android.anywhere.routerlite.TVURouterManager manager = com.gardario.android.anywhere.routerlite.TVURouterManager.getTVURouterManager();
        // The manager reaches its screen through this private field; it is set by reflection here
        // and cleared at the end so the shared singleton does not keep this activity for other
        // tests.
        org.robolectric.util.ReflectionHelpers.setField(manager, "activity", screen);
        // A null prepare result makes VpnService.prepare report consent as already given, so no
        // consent screen stands in the way of the service start.
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(null);
        app.router.net.VpnClient client = new app.router.net.VpnClient();
        client.restart("10.0.0.1", 9000);
        // Status polling pauses from the request until the service has started again.
        assertTrue(client.isRestarting());
        // The service reports it stopped: the client starts it again with the new address.
        client.stopVpn();
        assertTrue(client.stopping);
        // The restart's service intent carries the new address as string extras, so the port 9000
        // is read back as "9000".
        android.content.Intent started = org.robolectric.Shadows.shadowOf(screen).getNextStartedService();
        assertEquals("10.0.0.1", started.getStringExtra("domain"));
        assertEquals("9000", started.getStringExtra("port"));
        // setPackage makes the broadcast explicit to the app, and idling the main looper lets the
        // receiver run before stopping is checked.
        screen.sendBroadcast(new android.content.Intent("TVU_VPN_ACTION_START").setPackage(screen.getPackageName()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(client.stopping);
        assertTrue(com.gardario.android.anywhere.routerlite.TVURouterManager.isRunning);
        // Stopped with no service running, it tears down without a restart.
        client.stop();
        assertFalse(com.gardario.android.anywhere.routerlite.TVURouterManager.isRunning);
        assertEquals("", client.domain);
        assertNull(org.robolectric.Shadows.shadowOf(screen).getNextStartedService());
        org.robolectric.util.ReflectionHelpers.setField(manager, "activity", null);
    }

    @Test
    public void theRouterClientKeepsOnePeerIdWhileTheStoredSerialLasts() throws Exception {
        // All of the manager's permissions are granted first, so registration does not stop at a
        // permission request.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(com.gardario.android.anywhere.routerlite.TVURouterManager.allPermissions);
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.provider.Settings.Secure.putString(screen.getContentResolver(), "android_id", "a1b2c3");
        String first = registerRouterEngine(screen);
        assertNotNull(first);
        // Another Android ID: the stored serial still gives the same peer id.
        android.provider.Settings.Secure.putString(screen.getContentResolver(), "android_id", "d4e5f6");
        assertEquals(first, registerRouterEngine(screen));
        // Once the stored serial is gone, the new Android ID makes a new one.
        assertTrue(new java.io.File(screen.getExternalFilesDir(null), ".serial").delete());
        assertNotEquals(first, registerRouterEngine(screen));
    }

    /** Registers the router client's engine from the screen; returns its peer id. */
    private static String registerRouterEngine(android.app.Activity screen) throws Exception {
        com.gardario.android.anywhere.routerlite.TVURouterManager router = com.gardario.android.anywhere.routerlite.TVURouterManager.getTVURouterManager();
        com.gardario.android.anywhere.routerlite.Models.RouterRegisterConfiguration config = new com.gardario.android.anywhere.routerlite.Models.RouterRegisterConfiguration();
        config.setUserName("test");
        config.setAppKey("fedcba9876543210FEDCBA9876543210");
        config.setAppSecret("0123456789abcdef0123456789ABCDEF");
        router.registerEngine(screen, config, null);
        String peerId = router.getPeerId();
        // The engine's location thread is up before it is torn down.
        assertTrue(TestDevice.await(() -> router.engineThread.handler != null));
        router.destroyEngine();
        return peerId;
    }
}

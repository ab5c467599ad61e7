package cn.renridex.streamer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gardario.android.anywhere.routerlite.Callback.RouterCallBack;
import com.gardario.android.anywhere.routerlite.Callback.StartServiceCallBack;
import com.gardario.android.anywhere.routerlite.Enum.RouterStatus;
import com.gardario.android.anywhere.routerlite.Models.RouterRegisterConfiguration;
import com.gardario.android.anywhere.routerlite.TVURouterManager;
import com.gardario.android.anywhere.routerlite.TVUVpnService;

import standin.RouterServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The router client library's caller, in short (not a test; the default test run leaves it out):
 * {@code mvn -B test -Dtest=RouterExample}. From an activity it registers the engine (a malformed
 * key first, which is refused), starts the router service against the local stand-in on the
 * address the library names (127.0.0.1:8810), prints the status that comes back, and stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterExample {
    @Test
    public void example() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TVURouterManager.allPermissions);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TVURouterManager router = TVURouterManager.getTVURouterManager();
        RouterCallBack events = new RouterCallBack() {
            @Override
            public void onRegistered() {
                System.out.println("registered, peer " + router.getPeerId() + ", made from the serial ensurePeerId stored: " + readSerial());
            }

            @Override
            public void onRegisterError(int code, String message) {
                System.out.println("register refused: " + code + " " + message);
            }

            @Override
            public void routerStatusChanged(RouterStatus status) {
                System.out.println("router status: " + status);
            }

            @Override
            public void stopBySDK(int code, String message) {
                System.out.println("stopped by the router service: " + code + " " + message);
            }
        };
        RouterRegisterConfiguration config = new RouterRegisterConfiguration();
        config.setUserName("example");
        config.setAppKey("not a key");
        config.setAppSecret("0123456789abcdef0123456789ABCDEF");
        router.registerEngine(activity, config, events);
        config.setAppKey("fedcba9876543210FEDCBA9876543210");
        router.registerEngine(activity, config, events);

        try (RouterServer service = new RouterServer(8810)) {
            router.startService(new StartServiceCallBack() {
                @Override
                public void onStarted() {
                    System.out.println("service started: router server " + router.serverIp + ":" + router.serverPort);
                }

                @Override
                public void onStartError(int code, String message) {
                    System.out.println("start refused: " + code + " " + message);
                }
            });
            // The status query runs on its own thread, then the system asks the user to allow the VPN:
            // the activity hands the answer to the library, which starts the VPN service.
            org.robolectric.shadows.ShadowActivity.IntentForResult consent = null;
            for (int i = 0; i < 100 && consent == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                consent = shadowOf(activity).getNextStartedActivityForResult();
            }
            System.out.println("the user allows the VPN");
            router.onActivityResult(consent.requestCode, Activity.RESULT_OK, null);
            Intent vpn = shadowOf(activity).getNextStartedService();
            Robolectric.buildService(TVUVpnService.class, vpn).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper();
            System.out.println("running: " + TVURouterManager.isRunning + ", status queries answered: " + service.getQueries());
            router.stopService(() -> System.out.println("service stopped"));
            ShadowLooper.idleMainLooper();
        }
        router.destroyEngine();
    }

    private static String readSerial() {
        try {
            return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                    com.gardario.android.anywhere.routerlite.Utils.StorageUtil.getExternalAppDataPath(), "serial.source")));
        } catch (java.io.IOException e) {
            return "none (" + e + ")";
        }
    }
}

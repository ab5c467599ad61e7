/*
 * Drives the main screen against a local tally server and checks the tally status text through
 * each state: preview once the client has joined, program when the server sets sources 0 to 3,
 * preview again when it sets only 99, disconnect when the server closes, and preview after a new
 * server on the same port is joined. setUp clears stored objects and the socket singleton, points
 * the client at the server through the tally.host and tally.port system properties, and marks the
 * privacy policy as shown. tearDown clears those properties and closes the socket and the server.
 */
package cn.renridex.streamer;

import static org.junit.Assert.*;

import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.blankj.utilcode.util.SPStaticUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TallyServer;

/** The tally light follows the local tally server: joined, on program, disconnected and joined again. */
@RunWith(RobolectricTestRunner.class)
public class TallyTest {
    private TallyServer server;

    @Before
    public void setUp() throws Exception {
        // Emptying the store and destroying the socket singleton first stops a previous test's
        // records or open connection from reaching this test's server.
        ObjectBox.get().removeAllObjects();
        SocketUtils.getInstance().destroy();
        // Port 0 lets the server take a free port, which is read back for the client's port
        // property.
        server = new TallyServer(0);
        System.setProperty("tally.host", "127.0.0.1");
        System.setProperty("tally.port", String.valueOf(server.getPort()));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("privacy_policy_shown", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("tally.host");
        System.clearProperty("tally.port");
        SocketUtils.getInstance().destroy();
        server.close();
    }

    @Test
    public void theTallyLightFollowsTheServer() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        SPStaticUtils.put("org_code", "ORG1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = main.findViewById(R.id.tally_status_text);
        // The join count must reach exactly 1, so a second join from a leftover socket would fail
        // here.
        assertTrue(TestDevice.await(() -> server.getJoinedCount() == 1));
        assertTrue(TestDevice.await(() -> main.getString(R.string.tally_preview).equals(status.getText().toString())));
        server.setProgram(0, 1, 2, 3);
        assertTrue(TestDevice.await(() -> main.getString(R.string.tally_program).equals(status.getText().toString())));
        server.setProgram(99);
        assertTrue(TestDevice.await(() -> main.getString(R.string.tally_preview).equals(status.getText().toString())));
        // The port is kept so the new server listens where the client still points, since the
        // system properties are not changed.
        int port = server.getPort();
        server.close();
        assertTrue(TestDevice.await(() -> main.getString(R.string.tally_disconnect).equals(status.getText().toString())));
        // The client tries again after a lost connection, and joins the server that is back.
        server = new TallyServer(port);
        // A fresh server starts its join count at 0, so reaching 1 means the client reconnected on
        // its own.
        assertTrue(TestDevice.await(() -> server.getJoinedCount() == 1));
        assertTrue(TestDevice.await(() -> main.getString(R.string.tally_preview).equals(status.getText().toString())));
    }
}

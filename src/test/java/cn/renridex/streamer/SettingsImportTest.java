package cn.renridex.streamer;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.dorsara.libstream.Streamer;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A settings link is parsed by DeepLink and stored through SettingsUtils; the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsImportTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Empties the store so the counts and get(0) below see only what the link imported.
        ObjectBox.get().removeAllObjects();
    }

    @Test
    public void linkImportsConnectionsAndVideoSettings() throws Exception {
        // Repeated conn[][…] keys describe two outgoing connections, the second with an ftp URL,
        // plus one talkback and two video encoder values.
        Uri link = Uri.parse("larix://set/v1?conn[][name]=Studio&conn[][url]=srt://127.0.0.1:9000&conn[][srtlatency]=800"
                + "&conn[][name]=Bad&conn[][url]=ftp://127.0.0.1/x"
                + "&tb[][name]=Back&tb[][url]=srt://127.0.0.1:9001&tb[][buffer]=300"
                + "&enc[vid][bitrate]=4500&enc[vid][keyframe]=3");
        DeepLink deepLink = DeepLink.getInstance();
        // getInstance can hand back state left by another test, so it is reset before parsing.
        deepLink.reset();
        assertTrue(deepLink.isDeepLinkUrl(context, link));
        deepLink.parseDeepLink(link);
        assertTrue(deepLink.hasParsedSettings());
        deepLink.importSettings(context);

        Box<Connection> box = ObjectBox.get().boxFor(Connection.class);
        List<Connection> stored = box.getAll();
        // Only Studio is stored; the ftp entry is dropped, and its scheme error appears in the
        // result body checked at the end.
        assertEquals(1, stored.size());
        assertEquals("Studio", stored.get(0).name);
        // srtlatency=800 lands in the latency field, and the imported connection comes out active,
        // so SettingsUtils.connections returns it too.
        assertEquals(800, stored.get(0).latency);
        assertTrue(stored.get(0).active);
        assertEquals(stored.get(0).url, SettingsUtils.connections().get(0).url);
        IncomingConnection talkback = ObjectBox.get().boxFor(IncomingConnection.class).getAll().get(0);
        // tb[][buffer]=300 becomes the talkback's buffering value.
        assertEquals(300, talkback.buffering);
        // The bitrate is stored as the string "4500", while keyFrameInterval reads keyframe=3 back
        // as the int 3.
        assertEquals("4500", PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.bitrate_key), null));
        assertEquals(3, SettingsUtils.keyFrameInterval(context));
        String result = deepLink.getImportResultBody(context, false);
        // The whole body is passed as the assertion message, so a failure shows what the result
        // said instead.
        assertTrue(result, result.contains(context.getString(R.string.unsupported_scheme)));
    }

    @Test
    public void aSectionWithOnlyAFlagIsStored() throws Exception {
        TestDevice.addEncoders();
        // Each section carries only one flag, with no bitrate or size, and both flags must still
        // be stored.
        Uri link = Uri.parse("larix://set/v1?enc[vid][adaptiveBitrate]=2&enc[aud][audioOnly]=on");
        DeepLink deepLink = DeepLink.getInstance();
        deepLink.reset();
        deepLink.parseDeepLink(link);
        deepLink.importSettings(context);
        // adaptiveBitrate=2 is kept as the string "2"; audioOnly=on turns the radio-mode boolean
        // true.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.adaptive_bitrate_key), null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.radio_mode_key), false));
    }

    @Test
    public void urlRules() {
        // A valid rtmp URL comes back unchanged in uri.
        assertEquals("rtmp://127.0.0.1/live/key", SettingsUtils.parseUrl(context, "rtmp://127.0.0.1/live/key", false).uri);
        SettingsUtils.UriResult srt = SettingsUtils.parseUrl(context, "srt://127.0.0.1:9000", false);
        assertTrue(srt.isSrt());
        assertEquals(9000, srt.port);
        // SRT and RIST need an explicit port; without one, error holds no_port.
        assertEquals(context.getString(R.string.no_port), SettingsUtils.parseUrl(context, "srt://127.0.0.1", false).error);
        assertEquals(context.getString(R.string.no_port), SettingsUtils.parseUrl(context, "rist://127.0.0.1", false).error);
        assertNotNull(SettingsUtils.parseUrl(context, "rtsps://127.0.0.1/cam", false).uri);
        // The last argument is true for talkback: ws is refused for outgoing use but accepted for
        // talkback, while rtmp is refused for talkback.
        assertNull(SettingsUtils.parseUrl(context, "ws://127.0.0.1/live", false).uri);
        assertNotNull(SettingsUtils.parseUrl(context, "ws://127.0.0.1/live", true).uri);
        assertEquals(context.getString(R.string.unsupported_talkback_scheme), SettingsUtils.parseUrl(context, "rtmp://127.0.0.1/live", true).error);
        // No scheme gives no_scheme; a space in the host gives settings_wrong_value with the URL
        // inserted; an empty host gives no_host.
        assertEquals(context.getString(R.string.no_scheme), SettingsUtils.parseUrl(context, "127.0.0.1", false).error);
        assertEquals(context.getString(R.string.settings_wrong_value, "rtmp://bad host/"), SettingsUtils.parseUrl(context, "rtmp://bad host/", false).error);
        assertEquals(context.getString(R.string.no_host), SettingsUtils.parseUrl(context, "rtmp:///live", false).error);
    }

    @Test
    public void bitrateAndResolutionRules() {
        // AVC is capped at 1920x1080 and the cap follows orientation, so 2160x3840 becomes
        // 1080x1920; HEVC keeps 3840x2160.
        assertEquals(new Streamer.Size(1920, 1080), SettingsUtils.verifyResolution("video/avc", new Streamer.Size(3840, 2160)));
        assertEquals(new Streamer.Size(1080, 1920), SettingsUtils.verifyResolution("video/avc", new Streamer.Size(2160, 3840)));
        assertEquals(new Streamer.Size(3840, 2160), SettingsUtils.verifyResolution("video/hevc", new Streamer.Size(3840, 2160)));
        // At 1080 lines, AVC recommends 6000 kbps at 30 fps and 9000 at 60, 1.5 times as much;
        // HEVC recommends 4000 at 30.
        assertEquals(6000, SettingsUtils.recommendedBitrateKbps("video/avc", 1080, 30));
        assertEquals(9000, SettingsUtils.recommendedBitrateKbps("video/avc", 1080, 60));
        assertEquals(4000, SettingsUtils.recommendedBitrateKbps("video/hevc", 1080, 30));

        com.dorsara.libstream.VideoConfig config = new com.dorsara.libstream.VideoConfig();
        config.videoSize = new Streamer.Size(1280, 720);
        config.fps = 30;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.bitrate_key), "2500").commit();
        // With the table off, the stored "2500" kbps becomes 2,500,000 bps; with use_bitrate_table
        // on, 1280x720 at 30 fps gets 3,000,000 from the table instead.
        assertEquals(2_500_000, SettingsUtils.videoBitRate(context, config));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.use_bitrate_table_key), true).commit();
        assertEquals(3_000_000, SettingsUtils.videoBitRate(context, config));
    }

    @Test
    public void zoomSteps() {
        List<Float> steps = new ArrayList<>();
        // Fills the steps for a maximum of 3.0; the list starts at 1.0 and ends at the maximum.
        SettingsUtils.fillZoomSteps(steps, 3.0f);
        assertEquals(1.0f, steps.get(0), 0.001f);
        assertEquals(3.0f, steps.get(steps.size() - 1), 0.001f);
        // Going up from 1.0 gives 1.1 and from 2.0 gives 2.2, so the step widens as zoom grows; at
        // the maximum it stays at 3.0.
        assertEquals(1.1f, SettingsUtils.findNextZoom(true, steps, 3.0f, 1.0f), 0.001f);
        assertEquals(2.2f, SettingsUtils.findNextZoom(true, steps, 3.0f, 2.0f), 0.001f);
        assertEquals(3.0f, SettingsUtils.findNextZoom(true, steps, 3.0f, 3.0f), 0.001f);
        // Going down from 2.0 gives 1.9, and from 1.0 it stays at 1.0, the bottom of the list.
        assertEquals(1.9f, SettingsUtils.findNextZoom(false, steps, 3.0f, 2.0f), 0.001f);
        assertEquals(1.0f, SettingsUtils.findNextZoom(false, steps, 3.0f, 1.0f), 0.001f);
    }
}

/*
 * Turns stored preferences into the streaming SDK's audio, video, connection and lens settings,
 * and writes a subset back out as query parameters on a Uri.Builder. Small typed readers (bool,
 * string, integer) sit under the getters, each falling back to a resource or literal default, so a
 * malformed number is replaced by a default instead of throwing. Connections are read from the
 * ObjectBox store, which must be initialised before connections() runs. Their mode, auth and
 * profile fields are enum ordinals, decoded with range checks by the to*Config converters and by
 * the grove writers' lookup arrays. Camera, size and fps choices consult DeepLink first and fall
 * back to preferences.
 */
package cn.renridex.streamer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.RggbChannelVector;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;

import androidx.preference.PreferenceManager;

import cn.renridex.streamer.cameramanager.CameraInfo;
import cn.renridex.streamer.cameramanager.CameraManager;

import com.dorsara.libstream.AudioConfig;
import com.dorsara.libstream.ConnectionConfig;
import com.dorsara.libstream.FocusMode;
import com.dorsara.libstream.RistConfig;
import com.dorsara.libstream.SrtConfig;
import com.dorsara.libstream.Streamer;
import com.dorsara.libstream.VideoConfig;

import io.objectbox.Box;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Reads the app's preferences (under the R.string.*_key names, with the R.string.*_default values)
 * and turns them into the streaming SDK's configs; parses and checks connection URLs.
 */
public final class SettingsUtils {

    /** Legacy camera: quick-settings white balance index to Camera.Parameters value. */
    public static final Map<Integer, String> AWB_MAP_16 = map(
            Camera.Parameters.WHITE_BALANCE_AUTO, Camera.Parameters.WHITE_BALANCE_INCANDESCENT,
            Camera.Parameters.WHITE_BALANCE_FLUORESCENT, Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT,
            Camera.Parameters.WHITE_BALANCE_DAYLIGHT, Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT,
            Camera.Parameters.WHITE_BALANCE_TWILIGHT, Camera.Parameters.WHITE_BALANCE_SHADE);
    /**
     * Anti-banding index 0 to 3 maps to off, 50 Hz, 60 Hz and auto, so the default index 3 used in
     * readDefaultLensSetup gives auto.
     */
    public static final Map<Integer, String> ANTIBANDING_MAP_16 = map(
            Camera.Parameters.ANTIBANDING_OFF, Camera.Parameters.ANTIBANDING_50HZ,
            Camera.Parameters.ANTIBANDING_60HZ, Camera.Parameters.ANTIBANDING_AUTO);
    /** Camera2: quick-settings white balance index to CONTROL_AWB_MODE. */
    public static final Map<Integer, Integer> AWB_MAP_21 = map(
            CameraMetadata.CONTROL_AWB_MODE_AUTO, CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT,
            CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT, CameraMetadata.CONTROL_AWB_MODE_WARM_FLUORESCENT,
            CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT, CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT,
            CameraMetadata.CONTROL_AWB_MODE_TWILIGHT, CameraMetadata.CONTROL_AWB_MODE_SHADE);
    /**
     * Keeps the same index order as ANTIBANDING_MAP_16, just as AWB_MAP_21 mirrors AWB_MAP_16,
     * because one stored index feeds whichever camera API is in use.
     */
    public static final Map<Integer, Integer> ANTIBANDING_MAP_21 = map(
            CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_OFF, CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_50HZ,
            CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_60HZ, CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_AUTO);

    /**
     * Display labels for MediaCodecInfo profile and level constants; only the listed constants
     * have a label, so get returns null for any other.
     */
    public static final Map<Integer, String> AVC_PROFILES = new HashMap<>();
    public static final Map<Integer, String> AVC_LEVELS = new HashMap<>();
    public static final Map<Integer, String> HEVC_PROFILES = new HashMap<>();
    public static final Map<Integer, String> HEVC_LEVELS = new HashMap<>();

    static {
        AVC_PROFILES.put(MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline, "Baseline");
        AVC_PROFILES.put(MediaCodecInfo.CodecProfileLevel.AVCProfileMain, "Main");
        AVC_PROFILES.put(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, "High");
        AVC_LEVELS.put(MediaCodecInfo.CodecProfileLevel.AVCLevel31, "3.1");
        AVC_LEVELS.put(MediaCodecInfo.CodecProfileLevel.AVCLevel4, "4");
        AVC_LEVELS.put(MediaCodecInfo.CodecProfileLevel.AVCLevel41, "4.1");
        AVC_LEVELS.put(MediaCodecInfo.CodecProfileLevel.AVCLevel5, "5");
        AVC_LEVELS.put(MediaCodecInfo.CodecProfileLevel.AVCLevel51, "5.1");
        HEVC_PROFILES.put(MediaCodecInfo.CodecProfileLevel.HEVCProfileMain, "Main");
        HEVC_PROFILES.put(MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10, "Main 10");
        HEVC_LEVELS.put(MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel31, "3.1");
        HEVC_LEVELS.put(MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel4, "4");
        HEVC_LEVELS.put(MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel41, "4.1");
        HEVC_LEVELS.put(MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel5, "5");
        HEVC_LEVELS.put(MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel51, "5.1");
    }

    /**
     * Keys each value by its argument position, so map("a", "b") gives {0: "a", 1: "b"}; the white
     * balance and anti-banding tables rely on this to turn a stored list index into an API
     * constant.
     */
    @SafeVarargs
    private static <T> Map<Integer, T> map(T... values) {
        Map<Integer, T> map = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            map.put(i, values[i]);
        }
        return map;
    }

    private SettingsUtils() {
    }

    // ---- preferences ----

    private static SharedPreferences prefs(Context context) {
        // Every reader goes through the context's default SharedPreferences, so all keys share one
        // namespace.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The default comes from a string resource, and Boolean.parseBoolean gives true only for
     * "true" in any case.
     */
    private static boolean bool(Context context, int key, int def) {
        return prefs(context).getBoolean(context.getString(key), Boolean.parseBoolean(context.getString(def)));
    }

    /**
     * The null check means the result can be null only when def itself is null.
     */
    private static String string(Context context, int key, String def) {
        String value = prefs(context).getString(context.getString(key), def);
        return value != null ? value : def;
    }

    /**
     * Numbers are read as strings and parsed after trimming, so " 48000 " gives 48000, while
     * non-numeric text falls back to def instead of throwing.
     */
    private static int integer(Context context, int key, int def) {
        try {
            return Integer.parseInt(string(context, key, Integer.toString(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean record(Context context) {
        return bool(context, R.string.mp4rec_key, R.string.mp4rec_default);
    }

    public static boolean standbyEnabled(Context context) {
        return bool(context, R.string.layers_standby_enabled_key, R.string.layers_standby_enabled_default);
    }

    public static boolean picturesAsPreviewed(Context context) {
        return bool(context, R.string.pictures_as_previewed_key, R.string.pictures_as_previewed_default);
    }

    public static boolean radioMode(Context context) {
        return bool(context, R.string.radio_mode_key, R.string.radio_mode_default);
    }

    public static boolean liveRotation(Context context) {
        return bool(context, R.string.live_rotation_key, R.string.live_rotation_default);
    }

    /**
     * True only when the mode preference holds exactly the lock value; an unset preference
     * defaults to the follow value and so gives false.
     */
    public static boolean lockOrientationOnStreamStart(Context context) {
        return context.getString(R.string.live_rotation_value_lock).equals(
                string(context, R.string.live_rotation_mode_key, context.getString(R.string.live_rotation_value_follow)));
    }

    public static boolean fullScreenPreview(Context context) {
        return bool(context, R.string.full_screen_preview_key, R.string.full_screen_preview_default);
    }

    public static boolean useBluetooth(Context context) {
        return bool(context, R.string.bluetooth_key, R.string.bluetooth_default);
    }

    public static boolean showAudioMeter(Context context) {
        return bool(context, R.string.audio_meter_key, R.string.audio_meter_default);
    }

    /** The camera2 API unless the preference asks for the legacy one; "auto" asks the device. */
    public static boolean isUsingCamera2(Context context) {
        // Compared exactly against the two explicit values; anything else, including the auto
        // value or an unknown string, defers to CameraManager.allowCamera2Support.
        String api = string(context, R.string.camera_api_key, context.getString(R.string.camera_api_value_auto));
        if (api.equals(context.getString(R.string.camera_api_value_camera))) {
            return false;
        }
        if (api.equals(context.getString(R.string.camera_api_value_camera2))) {
            return true;
        }
        return CameraManager.allowCamera2Support(context);
    }

    /** Portrait video: the single-camera or the concurrent-camera orientation preference. */
    public static boolean verticalVideo(Context context, boolean concurrent) {
        // Two separate keys, both defaulting to landscape, so only a stored portrait value gives
        // true.
        int key = concurrent ? R.string.concurrent_cam_video_orientation_key : R.string.video_orientation_key;
        return context.getString(R.string.video_orientation_value_portrait)
                .equals(string(context, key, context.getString(R.string.video_orientation_value_landscape)));
    }

    public static Streamer.CONCURRENT_CAMERA_MODE concurrentCameraMode(Context context) {
        // The mode is stored as an ordinal; 0, negatives, unparseable text and indexes past the
        // enum's end all give OFF.
        int mode = integer(context, R.string.concurrent_camera_mode_key, 0);
        Streamer.CONCURRENT_CAMERA_MODE[] modes = Streamer.CONCURRENT_CAMERA_MODE.values();
        return mode > 0 && mode < modes.length ? modes[mode] : Streamer.CONCURRENT_CAMERA_MODE.OFF;
    }

    public static int volumeKeysAction(Context context) {
        return integer(context, R.string.volume_keys_action_key, 0);
    }

    /** Seconds in the preference, 0 for never. */
    public static long idleTimeoutMillis(Context context) {
        // Multiplying by 1000L widens to long first, so large second counts cannot overflow int; a
        // stored 600 gives 600000.
        return integer(context, R.string.idle_timeout_key, Integer.parseInt(context.getString(R.string.idle_timeout_default))) * 1000L;
    }

    /** Minutes between record splits; 0 when splitting is off. */
    public static int recordIntervalMin(Context context) {
        // With splitting off the result is 0 whatever duration is stored; with it on, negative
        // durations are clamped to 0.
        if (!bool(context, R.string.split_record_key, R.string.split_record_default)) {
            return 0;
        }
        return Math.max(0, integer(context, R.string.record_duration_key, Integer.parseInt(context.getString(R.string.record_duration_default))));
    }

    public static int channelCount(Context context) {
        return integer(context, R.string.channel_count_key, Integer.parseInt(context.getString(R.string.channel_count_default)));
    }

    /** Checked values of the safe margins list, the array's defaults when none were chosen. */
    public static Set<String> safeMarginsRatios(Context context) {
        // The default set is rebuilt from the array resource on each call and returned when the
        // key was never written.
        Set<String> def = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.safe_margins_ratios_default)));
        Set<String> values = prefs(context).getStringSet(context.getString(R.string.safe_margins_ratios_key), def);
        return values != null ? values : def;
    }

    public static boolean isConnected(Context context) {
        // getSystemService may return null, which is treated as being offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** Battery at 5 percent or below and not charging. */
    public static boolean isBatteryLevelCritical(Context context) {
        // Registering a null receiver for the sticky battery broadcast only returns its last
        // intent without subscribing; a null result is treated as not critical.
        Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (status == null) {
            return false;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int plugged = status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // Missing extras (-1) or a zero scale give false, and plugged 0 means running on battery;
        // integer division truncates, so level 11 of scale 200 gives 5 and counts as critical,
        // while 6 of 100 does not.
        return level >= 0 && scale > 0 && plugged == 0 && level * 100 / scale <= 5;
    }

    // ---- connections ----

    /** The active connections, by name. */
    public static List<Connection> connections() {
        // ObjectBox.get() returns null until ObjectBox.init has run, so this must not be called
        // earlier.
        Box<Connection> box = ObjectBox.get().boxFor(Connection.class);
        // Only rows flagged active are returned, ordered by name, with the query built afresh on
        // each call.
        return box.query().equal(Connection_.active, true).order(Connection_.name).build().find();
    }

    public static Connection newConnection(String name, String url) {
        Connection connection = new Connection();
        fill(connection, name, url);
        return connection;
    }

    public static IncomingConnection newIncomingConnection(String name, String url) {
        IncomingConnection connection = new IncomingConnection();
        fill(connection, name, url);
        // Set after fill, so talkback entries get the shared defaults plus this buffering value.
        connection.buffering = 500;
        return connection;
    }

    /**
     * Enum fields are stored as ordinals, so these defaults must stay decodable by mode(),
     * toConnectionConfig and toRistConfig.
     */
    private static void fill(Connection connection, String name, String url) {
        connection.name = name;
        connection.url = url;
        connection.mode = Streamer.MODE.AUDIO_VIDEO.ordinal();
        connection.auth = Streamer.AUTH.DEFAULT.ordinal();
        connection.latency = 2000;
        connection.ristProfile = RistConfig.RIST_PROFILE.MAIN.ordinal();
    }

    /** A parsed connection URL: uri is null and error says why when the URL cannot be used. */
    public static class UriResult {
        /**
         * Non-null only when every check in parseUrl passed; it then holds the URL as
         * re-serialised by java.net.URI.
         */
        public String uri;
        public String error;
        /**
         * Scheme, host and port are filled as soon as the URL parses, even when a later check
         * fails; port stays -1 when the URL has none or did not parse.
         */
        public String scheme;
        public String host;
        public int port = -1;

        /**
         * These tests ignore case and treat a null scheme as no match, since equalsIgnoreCase
         * returns false for null.
         */
        public static boolean isSrt(String scheme) {
            return "srt".equalsIgnoreCase(scheme);
        }

        public static boolean isRist(String scheme) {
            return "rist".equalsIgnoreCase(scheme);
        }

        public static boolean isRtsp(String scheme) {
            return "rtsp".equalsIgnoreCase(scheme) || "rtsps".equalsIgnoreCase(scheme);
        }

        public static boolean isRtmp(String scheme) {
            return "rtmp".equalsIgnoreCase(scheme) || "rtmps".equalsIgnoreCase(scheme);
        }

        public static boolean isSldp(String scheme) {
            return "ws".equalsIgnoreCase(scheme) || "wss".equalsIgnoreCase(scheme);
        }

        /** Schemes a connection can publish to. */
        public static boolean isSupported(String scheme) {
            // ws and wss are missing here on purpose of the check: parseUrl accepts them only for
            // talkback.
            return isSrt(scheme) || isRist(scheme) || isRtsp(scheme) || isRtmp(scheme);
        }

        public boolean isSrt() {
            return isSrt(scheme);
        }

        public boolean isRist() {
            return isRist(scheme);
        }

        public boolean isRtsp() {
            return isRtsp(scheme);
        }

        public boolean isRtmp() {
            return isRtmp(scheme);
        }

        public boolean isSldp() {
            return isSldp(scheme);
        }

        public boolean isSupported() {
            return isSupported(scheme);
        }
    }

    /**
     * Checks a connection URL. Publishing takes rtmp(s), rtsp(s), srt and rist; talkback takes srt
     * and sldp (ws/wss). SRT and RIST need a port.
     */
    public static UriResult parseUrl(Context context, String url, boolean talkback) {
        UriResult result = new UriResult();
        URI uri;
        try {
            // url must be non-null because it is trimmed before parsing; surrounding whitespace is
            // dropped, and a syntax error quotes the text as given.
            uri = new URI(url.trim());
        } catch (URISyntaxException e) {
            result.error = context.getString(R.string.settings_wrong_value, url);
            return result;
        }
        result.scheme = uri.getScheme();
        result.host = uri.getHost();
        result.port = uri.getPort();
        // Checks run in a fixed order and only the first failure is reported: scheme present,
        // scheme allowed for the direction, host present, then port for SRT and RIST.
        if (result.scheme == null) {
            result.error = context.getString(R.string.no_scheme);
        } else if (talkback ? !(UriResult.isSrt(result.scheme) || UriResult.isSldp(result.scheme)) : !UriResult.isSupported(result.scheme)) {
            result.error = context.getString(talkback ? R.string.unsupported_talkback_scheme : R.string.unsupported_scheme);
        } else if (result.host == null || result.host.isEmpty()) {
            result.error = context.getString(R.string.no_host);
        } else if (result.port <= 0 && (UriResult.isSrt(result.scheme) || UriResult.isRist(result.scheme))) {
            result.error = context.getString(R.string.no_port);
        } else {
            result.uri = uri.toString();
        }
        return result;
    }

    public static ConnectionConfig toConnectionConfig(Connection connection) throws URISyntaxException {
        ConnectionConfig config = new ConnectionConfig();
        // The round trip through java.net.URI throws URISyntaxException for a malformed stored
        // URL, which propagates to the caller instead of yielding a config.
        config.uri = new URI(connection.url).toString();
        config.mode = mode(connection.mode);
        Streamer.AUTH[] auths = Streamer.AUTH.values();
        // Out-of-range auth ordinals fall back to DEFAULT rather than throwing.
        config.auth = connection.auth >= 0 && connection.auth < auths.length ? auths[connection.auth] : Streamer.AUTH.DEFAULT;
        config.username = connection.username;
        config.password = connection.password;
        return config;
    }

    public static SrtConfig toSrtConfig(Connection connection) {
        SrtConfig config = new SrtConfig();
        // android.net.Uri.parse does not validate, so a URL without a port gives port -1 and one
        // without an authority gives a null host.
        Uri uri = Uri.parse(connection.url);
        config.host = uri.getHost();
        config.port = uri.getPort();
        config.mode = mode(connection.mode);
        // The remaining SRT fields are copied unchecked from the stored connection.
        config.connectMode = connection.srtMode;
        config.passphrase = connection.passphrase;
        config.pbkeylen = connection.pbkeylen;
        config.latency = connection.latency;
        config.maxbw = connection.maxbw;
        config.streamid = connection.streamid;
        config.retransmitAlgo = connection.retransmitalgo;
        return config;
    }

    public static RistConfig toRistConfig(Connection connection) {
        RistConfig config = new RistConfig();
        // RIST takes the whole URL as stored, unlike SRT, which is split into host and port.
        config.uri = connection.url;
        config.mode = mode(connection.mode);
        RistConfig.RIST_PROFILE[] profiles = RistConfig.RIST_PROFILE.values();
        config.profile = connection.ristProfile >= 0 && connection.ristProfile < profiles.length
                ? profiles[connection.ristProfile] : RistConfig.RIST_PROFILE.MAIN;
        return config;
    }

    /**
     * Shared by all three converters: an ordinal such as -1, or one past the last constant,
     * becomes AUDIO_VIDEO.
     */
    private static Streamer.MODE mode(int ordinal) {
        Streamer.MODE[] modes = Streamer.MODE.values();
        return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : Streamer.MODE.AUDIO_VIDEO;
    }

    // ---- audio ----

    public static AudioConfig audioConfig(Context context) {
        AudioConfig config = new AudioConfig();
        // With Bluetooth on, a separate source key applies, defaulting to voice communication;
        // otherwise the regular source key applies.
        String src = useBluetooth(context)
                ? string(context, R.string.bluetooth_src_key, context.getString(R.string.audio_src_voice_communication))
                : string(context, R.string.audio_src_key, context.getString(R.string.audio_src_default));
        // Matched against resource strings; any unmatched text, such as a value no longer offered,
        // selects CAMCORDER.
        if (src.equals(context.getString(R.string.audio_src_mic))) {
            config.audioSource = MediaRecorder.AudioSource.MIC;
        } else if (src.equals(context.getString(R.string.audio_src_voice_communication))) {
            config.audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        } else if (src.equals(context.getString(R.string.audio_src_voice_recognition))) {
            config.audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
        } else if (src.equals(context.getString(R.string.audio_src_unprocessed))) {
            config.audioSource = MediaRecorder.AudioSource.UNPROCESSED;
        } else if (src.equals(context.getString(R.string.audio_src_default))) {
            config.audioSource = MediaRecorder.AudioSource.DEFAULT;
        } else {
            config.audioSource = MediaRecorder.AudioSource.CAMCORDER;
        }
        config.sampleRate = integer(context, R.string.sample_rate_key, Integer.parseInt(context.getString(R.string.sample_rate_default)));
        config.channelCount = channelCount(context);
        // No resource default here, so an unset bitrate yields 0, which groveAudioConfig also
        // writes as "0".
        config.bitRate = integer(context, R.string.audio_bitrate_key, 0);
        return config;
    }

    /** The first encoder of the device for the MIME type, or null. */
    public static MediaCodecInfo selectCodec(String mimeType) {
        // Walks REGULAR_CODECS in list order and returns the first encoder whose type matches,
        // ignoring case; decoders are skipped, so a device that can only decode a type gets null.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }
        return null;
    }

    // ---- video ----

    public static VideoConfig newVideoConfig(Context context) {
        VideoConfig config = new VideoConfig();
        config.type = videoType(context);
        return config;
    }

    public static String videoType(Context context) {
        // The stored value is a MIME type string, AVC when unset.
        String type = string(context, R.string.video_codec_key, MediaFormat.MIMETYPE_VIDEO_AVC);
        // HEVC only where the device can encode it.
        if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(type) && selectCodec(type) == null) {
            return MediaFormat.MIMETYPE_VIDEO_AVC;
        }
        return type;
    }

    public static String codecDisplayName(String type) {
        // Any type other than HEVC, including null, is labelled H.264.
        return MediaFormat.MIMETYPE_VIDEO_HEVC.equals(type) ? "H.265" : "H.264";
    }

    /** The profile chosen for the codec, or null for the encoder's default. */
    public static MediaCodecInfo.CodecProfileLevel profileLevel(Context context, String type) {
        int key = MediaFormat.MIMETYPE_VIDEO_HEVC.equals(type) ? R.string.hevc_codec_profile_key : R.string.avc_codec_profile_key;
        // A missing preference reads as -1 and, like 0, means the encoder's default.
        int profile = integer(context, key, -1);
        if (profile <= 0) {
            return null;
        }
        MediaCodecInfo codec = selectCodec(type);
        if (codec == null) {
            return null;
        }
        MediaCodecInfo.CodecProfileLevel best = null;
        // Among the encoder's entries for the chosen profile the highest level wins, so entries at
        // levels 4.1 and 5.1 give 5.1; null when the encoder lacks the profile.
        for (MediaCodecInfo.CodecProfileLevel level : codec.getCapabilitiesForType(type).profileLevels) {
            if (level.profile == profile && (best == null || level.level > best.level)) {
                best = level;
            }
        }
        return best;
    }

    /** Key frame interval in seconds. */
    public static int keyFrameInterval(Context context) {
        int interval = integer(context, R.string.key_frame_interval_key, Integer.parseInt(context.getString(R.string.key_frame_interval_default)));
        // Zero or negative stored intervals become 2 seconds.
        return interval > 0 ? interval : 2;
    }

    public static int videoBitRateMode(Context context, String type) {
        // The value is one of the MediaCodecInfo.EncoderCapabilities bitrate modes, VBR when
        // unset.
        return integer(context, R.string.video_bitrate_mode_key, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
    }

    /** Bits per second: the table's recommendation for the size and fps, or the kbps the user typed. */
    public static int videoBitRate(Context context, VideoConfig config) {
        // config.type, videoSize and fps must already be set since the table reads them; the
        // result is in bits per second, so 720p at 30 fps AVC gives 3000 kbps, returned as
        // 3000000.
        if (bool(context, R.string.use_bitrate_table_key, R.string.use_bitrate_table_default)) {
            return recommendedBitrateKbps(config.type, config.videoSize.height, config.fps) * 1000;
        }
        int kbps = integer(context, R.string.bitrate_key, Integer.parseInt(context.getString(R.string.bitrate_default)));
        // A typed value of zero or less falls back to the table as well.
        return (kbps > 0 ? kbps : recommendedBitrateKbps(config.type, config.videoSize.height, config.fps)) * 1000;
    }

    /** Recommended kbps for a frame height and rate: AVC table, HEVC about two thirds of it. */
    public static int recommendedBitrateKbps(String type, int height, float fps) {
        int kbps;
        // Height thresholds pick the AVC base rate up to 30 fps; every height from 1080 to 2159
        // shares 6000.
        if (height >= 2160) {
            kbps = 20000;
        } else if (height >= 1080) {
            kbps = 6000;
        } else if (height >= 720) {
            kbps = 3000;
        } else if (height >= 540) {
            kbps = 2000;
        } else {
            kbps = 1000;
        }
        // Above 30 fps the rate rises by half, then HEVC takes two thirds, with integer division
        // at each step: 1080 at 60 fps HEVC goes 6000, 9000, then 6000; 480 at 25 fps AVC stays
        // 1000.
        if (fps > 30) {
            kbps = kbps * 3 / 2;
        }
        if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(type)) {
            kbps = kbps * 2 / 3;
        }
        return kbps;
    }

    /** The stored camera of the list; a camera set by an imported link comes first, the first camera last. */
    public static CameraInfo getActiveCameraInfo(Context context, List<CameraInfo> cameraList) {
        if (cameraList == null || cameraList.isEmpty()) {
            return null;
        }
        // DeepLink's choice takes priority; only a null from it falls back to the stored camera
        // id.
        CameraInfo imported = DeepLink.getInstance().getActiveCameraInfo(cameraList, context);
        if (imported != null) {
            return imported;
        }
        String cameraId = string(context, R.string.cam_key, context.getString(R.string.cam_default));
        // Matched by id string; an unknown id falls back to the first camera, so a non-empty list
        // never yields null.
        for (CameraInfo cameraInfo : cameraList) {
            if (cameraInfo.cameraId.equals(cameraId)) {
                return cameraInfo;
            }
        }
        return cameraList.get(0);
    }

    /** The stored size index of the camera's sizes; a size set by an imported link comes first. */
    public static Streamer.Size findVideoSize(Context context, CameraInfo cameraInfo) {
        // A link-imported size wins; an empty size list then yields 1280x720 without reading
        // preferences.
        Streamer.Size imported = DeepLink.getInstance().getVideoSize(cameraInfo, context);
        if (imported != null) {
            return imported;
        }
        if (cameraInfo.recordSizes == null || cameraInfo.recordSizes.length == 0) {
            return new Streamer.Size(1280, 720);
        }
        // The preference is an index into this camera's recordSizes; an out-of-range or missing
        // index prefers an exact 1920x1080 entry, else the first size.
        int index = integer(context, R.string.video_size_key, -1);
        if (index >= 0 && index < cameraInfo.recordSizes.length) {
            return cameraInfo.recordSizes[index];
        }
        for (Streamer.Size size : cameraInfo.recordSizes) {
            if (size.width == 1920 && size.height == 1080) {
                return size;
            }
        }
        return cameraInfo.recordSizes[0];
    }

    /** Sizes above 1920x1088 need HEVC; an AVC stream gets 1920x1080 (1080x1920 vertical) instead. */
    public static Streamer.Size verifyResolution(String type, Streamer.Size size) {
        // Orientation is normalised to landscape before comparing, so 2560x1440 and 1440x2560 both
        // exceed the AVC limit and become 1920x1080 and 1080x1920; 1920x1088 passes, as does any
        // size under HEVC.
        boolean vertical = size.height > size.width;
        int w = vertical ? size.height : size.width;
        int h = vertical ? size.width : size.height;
        if (!MediaFormat.MIMETYPE_VIDEO_HEVC.equals(type) && (w > 1920 || h > 1088)) {
            return vertical ? new Streamer.Size(1080, 1920) : new Streamer.Size(1920, 1080);
        }
        return size;
    }

    /** The stored fps range, or null when none is chosen. */
    public static Streamer.FpsRange fpsRange(Context context) {
        SharedPreferences prefs = prefs(context);
        // Unlike most settings these keys are read as ints, not through integer(); both are -1
        // when unset.
        int min = prefs.getInt(context.getString(R.string.fps_range_min_key), -1);
        int max = prefs.getInt(context.getString(R.string.fps_range_max_key), -1);
        // min must be above 0 and max not below it, so unset or inverted pairs give null.
        return min > 0 && max >= min ? new Streamer.FpsRange(min, max) : null;
    }

    /**
     * Frames per second: an fps imported by a link, else the chosen range's maximum where the
     * camera has it, else the fps preference. Ranges reported in thousandths are scaled down.
     */
    public static float findFps(Context context, Streamer.FpsRange[] fpsRanges) {
        Streamer.FpsRange range = DeepLink.getInstance().findFpsRange(context, fpsRanges);
        if (range == null) {
            Streamer.FpsRange chosen = fpsRange(context);
            // The stored range counts only if the camera's list contains it, compared with
            // FpsRange.equals.
            if (chosen != null && fpsRanges != null && Arrays.asList(fpsRanges).contains(chosen)) {
                range = chosen;
            }
        }
        if (range != null) {
            // Values above 1000 are taken as thousandths: fpsMax 30000 gives 30.0, while 30 stays
            // 30.
            return range.fpsMax > 1000 ? range.fpsMax / 1000f : range.fpsMax;
        }
        // With no usable range the fps preference applies; zero or negative falls back to 30.
        float fps = integer(context, R.string.fps_key, Integer.parseInt(context.getString(R.string.default_fps)));
        return fps > 0 ? fps : 30;
    }

    public static Streamer.Size concurrentCameraVideoSize(Context context) {
        // Stored as text like "1280x720" and split on "x"; the "-1" default, any other shape or
        // non-numeric parts give 1280x720.
        String value = string(context, R.string.concurrent_cam_video_size_key, "-1");
        String[] parts = value.split("x");
        if (parts.length == 2) {
            try {
                return new Streamer.Size(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            } catch (NumberFormatException ignored) {
            }
        }
        return new Streamer.Size(1280, 720);
    }

    public static float concurrentCameraFps(Context context) {
        // Unset, unparseable or non-positive values give 30.
        int fps = integer(context, R.string.concurrent_cam_fps_key, -1);
        return fps > 0 ? fps : 30;
    }

    /** Buffered frames for the circular buffer: its duration at the video (or audio) frame rate. */
    public static int maxBufferItems(Context context, AudioConfig audioConfig, VideoConfig videoConfig) {
        if (!bool(context, R.string.use_custom_buffer_duration_key, R.string.use_custom_buffer_duration_default)) {
            return 0;
        }
        int ms = integer(context, R.string.circular_buffer_duration_key, Integer.parseInt(context.getString(R.string.circular_buffer_duration_default)));
        // With no video config, sample rate divided by 1024 stands in for the frame rate, so
        // audioConfig must then be non-null.
        float fps = videoConfig != null ? videoConfig.fps : audioConfig.sampleRate / 1024f;
        // Example: 3000 ms at 30 fps gives 90 items; audio only at 48000 Hz gives 46.875 per
        // second and 140 items after truncation; never below 1.
        return Math.max(1, (int) (ms * fps / 1000));
    }

    /** Focus, white balance, anti-banding and exposure from the video settings. */
    public static void readDefaultLensSetup(Context context, FocusMode focusMode, boolean camera2) {
        // Indexes default to 0, continuous focus and auto white balance, and to 3 for
        // anti-banding, which is auto in both maps.
        int focus = integer(context, R.string.focus_mode_key, 0);
        int awb = integer(context, R.string.awb_mode_key, 0);
        int antibanding = integer(context, R.string.antibanding_mode_key, 3);
        focusMode.exposureCompensation = integer(context, R.string.exposure_compensation_key, 0);
        if (camera2) {
            // Index 1 turns autofocus off with distance 0.0, which camera2 reads as infinity,
            // matching the legacy branch; any other index gives continuous video focus.
            focusMode.focusMode = focus == 1 ? CameraMetadata.CONTROL_AF_MODE_OFF : CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
            focusMode.focusDistance = 0.0f;
            // Out-of-range indexes fall back to auto values; only the selected API's fields are
            // written.
            focusMode.awbMode = AWB_MAP_21.containsKey(awb) ? AWB_MAP_21.get(awb) : CameraMetadata.CONTROL_AWB_MODE_AUTO;
            focusMode.antibandingMode = ANTIBANDING_MAP_21.containsKey(antibanding) ? ANTIBANDING_MAP_21.get(antibanding) : CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_AUTO;
        } else {
            focusMode.focusMode16 = focus == 1 ? Camera.Parameters.FOCUS_MODE_INFINITY : Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            focusMode.awbMode16 = AWB_MAP_16.containsKey(awb) ? AWB_MAP_16.get(awb) : Camera.Parameters.WHITE_BALANCE_AUTO;
            focusMode.antibandingMode16 = ANTIBANDING_MAP_16.containsKey(antibanding) ? ANTIBANDING_MAP_16.get(antibanding) : Camera.Parameters.ANTIBANDING_AUTO;
        }
    }

    /**
     * Colour correction gains for a colour temperature in kelvin (Tanner Helland's approximation of
     * the black body colour), normalised so that green is 1.
     */
    public static RggbChannelVector computeTemperature(int kelvin) {
        // Clamped to 1000 to 40000 K and divided by 100, so the curves see 10 to 400.
        double t = Math.max(1000, Math.min(40000, kelvin)) / 100.0;
        double r = t <= 66 ? 255 : 329.698727446 * Math.pow(t - 60, -0.1332047592);
        double g = t <= 66 ? 99.4708025861 * Math.log(t) - 161.1195681661 : 288.1221695283 * Math.pow(t - 60, -0.0755148492);
        // At 66 (6600 K) red and blue meet 255 from either side; blue is 0 at or below 19 (1900
        // K).
        double b = t >= 66 ? 255 : t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        r = clamp(r);
        // Green is kept at 1 or above since it is the numerator of both gains, and the divisors
        // are floored at 1 so no division by zero occurs.
        g = Math.max(1, clamp(g));
        b = clamp(b);
        // gains undo the light's tint: the weaker a channel of the light, the higher its gain
        return new RggbChannelVector((float) (g / Math.max(1, r)), 1.0f, 1.0f, (float) (g / Math.max(1, b)));
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(255, v));
    }

    // ---- zoom ----

    /** Zoom steps of 0.1 up to 2x, then 0.2 up to 4x, then 0.5 to the maximum. */
    public static void fillZoomSteps(List<Float> steps, float maxZoom) {
        // The list is cleared first; when maxZoom is 1 or below the loop never runs and the list
        // holds only maxZoom.
        steps.clear();
        float zoom = 1.0f;
        while (zoom < maxZoom - 0.001f) {
            steps.add(zoom);
            zoom += zoom < 2.0f ? 0.1f : zoom < 4.0f ? 0.2f : 0.5f;
            // Rounding to one decimal on each step stops float drift from repeated 0.1 additions,
            // and the 0.001 margin above keeps a step almost equal to the maximum from appearing
            // twice; for a maximum of 2.5 the steps are 1.0 to 2.0 by 0.1, then 2.2, 2.4 and 2.5.
            zoom = Math.round(zoom * 10) / 10f;
        }
        steps.add(maxZoom);
    }

    /** The step after (or before) the current zoom, kept within 1 and the maximum. */
    public static float findNextZoom(boolean zoomIn, List<Float> steps, float maxZoom, float current) {
        // Assumes the ascending order fillZoomSteps produces; the 0.001 tolerance skips the
        // current step itself, so at 1.5 zooming in gives 1.6 and zooming out 1.4, and past either
        // end the result is maxZoom or 1.0.
        if (zoomIn) {
            for (float step : steps) {
                if (step > current + 0.001f) {
                    return Math.min(step, maxZoom);
                }
            }
            return maxZoom;
        }
        for (int i = steps.size() - 1; i >= 0; i--) {
            if (steps.get(i) < current - 0.001f) {
                return Math.max(steps.get(i), 1.0f);
            }
        }
        return 1.0f;
    }

    // ---- grove (settings link) ----

    public static void groveVideoConfig(Context context, Uri.Builder b) {
        SharedPreferences p = prefs(context);
        // Read raw only to learn whether a size was ever stored; when null, resolution and camera
        // parameters are left out.
        String size = p.getString(context.getString(R.string.video_size_key), null);
        b.appendQueryParameter("enc[vid][orientation]", verticalVideo(context, false) ? "vertical" : "horizontal");
        b.appendQueryParameter("enc[vid][liveRotation]", liveRotation(context) ? "on" : "off");
        // With the table on, "0" is written instead of the typed kbps value.
        if (bool(context, R.string.use_bitrate_table_key, R.string.use_bitrate_table_default)) {
            b.appendQueryParameter("enc[vid][bitrate]", "0");
        } else {
            b.appendQueryParameter("enc[vid][bitrate]", string(context, R.string.bitrate_key, context.getString(R.string.bitrate_default)));
        }
        b.appendQueryParameter("enc[vid][adaptiveBitrate]", string(context, R.string.adaptive_bitrate_key, "0"));
        b.appendQueryParameter("enc[vid][keyframe]", Integer.toString(keyFrameInterval(context)));
        // The MIME prefix is stripped, so video/avc becomes avc.
        b.appendQueryParameter("enc[vid][format]", videoType(context).replace("video/", ""));
        b.appendQueryParameter("enc[vid][background]", bool(context, R.string.foreground_service_key, R.string.foreground_service_default) ? "on" : "off");
        if (size != null) {
            // Resolves camera and size through the same DeepLink-first logic used for streaming;
            // front-facing cameras are written as "1", others as "0".
            List<CameraInfo> cameras = CameraManager.getCameraList(context, isUsingCamera2(context));
            CameraInfo camera = getActiveCameraInfo(context, cameras);
            if (camera != null) {
                Streamer.Size s = findVideoSize(context, camera);
                b.appendQueryParameter("enc[vid][res]", s.width + "x" + s.height);
                b.appendQueryParameter("enc[vid][camera]", camera.lensFacing == CameraMetadata.LENS_FACING_FRONT ? "1" : "0");
            }
        }
    }

    public static void groveAudioConfig(Context context, Uri.Builder b) {
        int bitRate = integer(context, R.string.audio_bitrate_key, 0);
        // Stored bits per second are written as kbps with integer division, so 128000 gives "128";
        // unset or zero gives "0".
        b.appendQueryParameter("enc[aud][bitrate]", bitRate > 0 ? Integer.toString(bitRate / 1000) : "0");
        b.appendQueryParameter("enc[aud][channels]", Integer.toString(channelCount(context)));
        // The sample rate is written as the raw stored text rather than a parsed number.
        b.appendQueryParameter("enc[aud][samples]", string(context, R.string.sample_rate_key, context.getString(R.string.sample_rate_default)));
        b.appendQueryParameter("enc[aud][audioOnly]", radioMode(context) ? "on" : "off");
    }

    public static void groveRecordConfig(Context context, Uri.Builder b) {
        boolean enable = record(context);
        b.appendQueryParameter("enc[record][enable]", enable ? "on" : "off");
        if (enable) {
            // Present only when recording is on, and 0 when splitting is off.
            b.appendQueryParameter("enc[record][duration]", Integer.toString(recordIntervalMin(context)));
        }
    }

    /**
     * Position i is the text exported for stored ordinal i, so reordering changes the output;
     * TARGETS position 0 is never written because connToGrove requires auth above 0.
     */
    private static final String[] SRT_MODES = {"c", "l", "r"};
    private static final String[] RIST_PROFILES = {"simple", "main", "advanced"};
    private static final String[] MODES = {"av", "a", "v"};
    private static final String[] TARGETS = {"", "lime", "peri", "rtmp", "aka"};

    /** One connection as "conn[][...]" (talkback: "tb[][...]") parameters, in the form DeepLink reads. */
    public static void connToGrove(Connection c, Uri.Builder b) {
        // IncomingConnection extends Connection, so talkback entries need the instanceof test to
        // get the "tb[]" prefix.
        String p = (c instanceof IncomingConnection ? "tb" : "conn") + "[]";
        b.appendQueryParameter(p + "[name]", c.name);
        b.appendQueryParameter(p + "[url]", c.url);
        b.appendQueryParameter(p + "[overwrite]", "on");
        b.appendQueryParameter(p + "[active]", c.active ? "on" : "off");
        // android.net.Uri gives a null scheme for scheme-less URLs, which then match neither
        // branch.
        String scheme = Uri.parse(c.url).getScheme();
        if (UriResult.isSrt(scheme)) {
            b.appendQueryParameter(p + "[srtlatency]", Integer.toString(c.latency));
            b.appendQueryParameter(p + "[srtmaxbw]", Integer.toString(c.maxbw));
            // Empty or null stream ids and passphrases are omitted, and the key length is written
            // only alongside a passphrase.
            if (c.streamid != null && !c.streamid.isEmpty()) {
                b.appendQueryParameter(p + "[srtstreamid]", c.streamid);
            }
            if (c.passphrase != null && !c.passphrase.isEmpty()) {
                b.appendQueryParameter(p + "[srtpass]", c.passphrase);
                b.appendQueryParameter(p + "[srtpbkl]", Integer.toString(c.pbkeylen));
            }
            // Out-of-range ordinals are skipped rather than written.
            if (c.srtMode >= 0 && c.srtMode < SRT_MODES.length) {
                b.appendQueryParameter(p + "[srtmode]", SRT_MODES[c.srtMode]);
            }
        } else if (UriResult.isRist(scheme) && c.ristProfile >= 0 && c.ristProfile < RIST_PROFILES.length) {
            b.appendQueryParameter(p + "[ristProfile]", RIST_PROFILES[c.ristProfile]);
        }
        // Talkback entries stop after the buffer value, so mode, credentials and target are never
        // exported for them.
        if (c instanceof IncomingConnection) {
            b.appendQueryParameter(p + "[buffer]", Integer.toString(((IncomingConnection) c).buffering));
            return;
        }
        if (c.mode >= 0 && c.mode < MODES.length) {
            b.appendQueryParameter(p + "[mode]", MODES[c.mode]);
        }
        // Credentials are written only as a pair, when both are non-empty.
        if (c.username != null && !c.username.isEmpty() && c.password != null && !c.password.isEmpty()) {
            b.appendQueryParameter(p + "[user]", c.username);
            b.appendQueryParameter(p + "[pass]", c.password);
        }
        if (c.auth > 0 && c.auth < TARGETS.length) {
            b.appendQueryParameter(p + "[target]", TARGETS[c.auth]);
        }
    }

}

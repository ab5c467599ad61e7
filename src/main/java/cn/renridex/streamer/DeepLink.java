/*
 * Turns a settings deep link into a JSON tree and applies it: outgoing and talkback connections
 * are written to the ObjectBox database, encoder and recording options go to the default
 * SharedPreferences, and camera id, frame rate and video size are held back until camera data is
 * at hand. A caller checks the link with isDeepLinkUrl, then parseDeepLink builds mParsedLink and
 * preview counts in mParsedSettingsInfo, which getImportConfirmationBody turns into a confirmation
 * text. importSettings then writes everything and records counts and per-item errors in
 * mImportedSettingsInfo, and getImportResultBody formats that result and clears it. The held-back
 * camera values are consumed by updateCameraParameters, getVideoSize, findFpsRange and
 * getActiveCameraInfo, each of which resets its own field once used. All of this state lives in
 * the one instance handed out by getInstance, so importSettings does nothing useful until
 * parseDeepLink has run.
 */
package cn.renridex.streamer;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import cn.renridex.streamer.cameramanager.CameraInfo;
import cn.renridex.streamer.cameramanager.CameraManager;

import com.dorsara.libstream.RistConfig;
import com.dorsara.libstream.Streamer;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeepLink {
    private static final String TAG = "DeepLink";
    /**
     * Section error keys are negative so they never collide with connection indices, which start
     * at 0, and sort before them: Arrays.sort gives -3, -2, -1, 0, 1..., so record, audio and
     * video errors are listed ahead of connection errors.
     */
    private static final int VIDEO_ERROR_INDEX = -1;
    private static final int AUDIO_ERROR_INDEX = -2;
    private static final int RECORD_ERROR_INDEX = -3;
    /**
     * Values of the link's "camera" field; getActiveCameraInfo matches 0 to a back-facing lens and
     * 1 to a front-facing one, and any other number matches nothing.
     */
    private static final int IMPORTED_CAMERA_REAR = 0;
    private static final int IMPORTED_CAMERA_FRONT = 1;
    /**
     * Maps the link's short "mode" values to streamer modes; the enum ordinal is what gets stored
     * on a Connection.
     */
    private  static final Map<String, Streamer.MODE> CONFIG_STREAMER_MODES_MAP = createStremerModesMap();
    /**
     * Keys are the link's "target" values; an absent or unknown target looks up to null and leaves
     * the auth field alone.
     */
    private static final Map<String, Streamer.AUTH> CONFIG_AUTH_MODES_MAP = createStreamerAuthModesMap();
    private static final Map<String, Integer> CONFIG_SRT_MODE_MAP = createSrtModesMap();
    /**
     * Both the short and long spellings are accepted; "a"/"advanced" map to the same value, 1, as
     * "main".
     */
    private static final Map<String, Integer> CONFIG_RIST_PROFILE_MAP = createRistProfilesMap();
    private static DeepLink instance;
    /**
     * Counts taken from the parsed link before anything is written; only used to build the
     * confirmation text.
     */
    private ImportedSettingsInfo mParsedSettingsInfo;
    /**
     * Outcome of the last importSettings call; getImportResultBody and reset set it back to null.
     */
    private ImportedSettingsInfo mImportedSettingsInfo;
    /**
     * Pending camera values from the link's "vid" section; -1 or null means none is waiting, and
     * each is reset after the method that consumes it has run.
     */
    private int mImportedCameraId = -1;
    private int mImportedFps = -1;
    private Streamer.Size mImportedVideoSize;
    /**
     * The whole query string as a JSON tree, kept between parseDeepLink and importSettings.
     */
    private JSONObject mParsedLink;
    /**
     * Only non-null while parseDeepLink is running; the nesting helpers read and write its stacks.
     */
    private ParseContext mParseCtx;
    /**
     * Compared as strings, so "1" is accepted but "01" or " 1" is rejected.
     */
    private final String[] ADAPTIVE_BITRATE_MODES = { "0", "1", "2" };

    /**
     * Serves two roles: as mParsedSettingsInfo it holds raw array lengths and section flags from
     * the link, as mImportedSettingsInfo it holds how many rows were actually stored and whether
     * each preference section was committed.
     */
    public static class ImportedSettingsInfo {
        public boolean hasVideo;
        public boolean hasAudio;
        public boolean hasRecord;
        public boolean needRestart;
        public int connections;
        public int talkback;
        /**
         * Number of database rows that existed when "deleteConn" was on, summed over both
         * connection boxes.
         */
        public int deletedItems;
        /**
         * Subsets of connections and talkback that replaced an existing row rather than adding
         * one.
         */
        public int updatedConnections;
        public int updatedTalkback;
        /**
         * One message per key: connection entries use their array index, preference sections use
         * the negative constants, and a later put for the same key replaces the earlier message.
         */
        private final Map<Integer, String> mImportErrors = new HashMap<>();

        /**
         * needRestart and the updated counts do not count, so an info with only those set is still
         * empty.
         */
        public boolean isEmpty() {
            return connections == 0 && talkback == 0 && deletedItems == 0 &&
                    !hasVideo && !hasAudio && !hasRecord && mImportErrors.isEmpty();
        }

        /**
         * Returns the live map, not a copy, so callers add errors straight into it; the raw Map
         * type forces casts when reading.
         */
        public static Map getImportErrors(ImportedSettingsInfo info) {
            return info.mImportErrors;
        }
    }

    /**
     * Per-level scratch stacks for parseNestedParams: index 0 holds the root object and base key,
     * each bracket token fills the next index, so four slots allow at most three bracket tokens in
     * one key.
     */
    public static class ParseContext {
        private final int MAX_OBJECT_LEVEL = 4;
        Object[] objStack = new Object[MAX_OBJECT_LEVEL];
        String[] nameStack = new String[MAX_OBJECT_LEVEL];

        private ParseContext() {}
    }

    /**
     * RIST profile names to the integer stored in Connection.ristProfile, compared later against
     * the SIMPLE ordinal.
     */
    private static Map<String, Integer> createRistProfilesMap() {
        Map<String, Integer> map = new HashMap<>();
        map.put("s", 0);
        map.put("m", 1);
        map.put("a", 1);
        map.put("simple", 0);
        map.put("main", 1);
        map.put("advanced", 1);
        return map;
    }

    /**
     * SRT mode letters c, l and r become 0, 1 and 2 in Connection.srtMode.
     */
    private static Map<String, Integer> createSrtModesMap() {
        Map<String, Integer> map = new HashMap<>();
        map.put("c", 0);
        map.put("l", 1);
        map.put("r", 2);
        return map;
    }

    private static Map<String, Streamer.AUTH> createStreamerAuthModesMap() {
        Map<String, Streamer.AUTH> map = new HashMap<>();
        map.put("lime", Streamer.AUTH.LLNW);
        map.put("peri", Streamer.AUTH.PERISCOPE);
        map.put("rtmp", Streamer.AUTH.RTMP);
        map.put("aka", Streamer.AUTH.AKAMAI);
        return map;
    }

    /**
     * Link "mode" values: "av" for audio and video, "a" for audio only, "v" for video only.
     */
    private static Map<String, Streamer.MODE> createStremerModesMap() {
        Map<String, Streamer.MODE> map = new HashMap<>();
        map.put("av", Streamer.MODE.AUDIO_VIDEO);
        map.put("a", Streamer.MODE.AUDIO_ONLY);
        map.put("v", Streamer.MODE.VIDEO_ONLY);
        return map;
    }

    /**
     * Resolves an empty "[]" token: the container one level up must be an object, and the value
     * under name is reused if present, otherwise a new array is attached there. Returns whatever
     * already sits under name even if it is not an array, and null when the parent is not an
     * object, which makes the caller drop the value.
     */
    private Object getArrayParent(JSONObject root, String name, int level) throws JSONException {
        Object parent = mParseCtx.objStack[level - 1];
        if (parent instanceof JSONObject) {
            JSONObject object = (JSONObject) parent;
            if (object.has(name)) {
                return object.get(name);
            } else {
                JSONArray array = new JSONArray();
                object.put(name, array);
                return array;
            }
        }
        return null;
    }

    /**
     * Counts rows already in the database that the pending import would overwrite: only entries
     * with "overwrite" on and a non-blank name are collected, and the matching is
     * case-insensitive. Returns 0 for types other than "conn"/"tb" or when the link has no such
     * key.
     */
    private int getExistingConnCount(String type) {
        if (!"conn".equals(type) && !"tb".equals(type)) {
            return 0;
        }
        long count = 0;
        ArrayList<String> names = new ArrayList<>();
        if (mParsedLink.has(type)) {
            JSONArray array = mParsedLink.optJSONArray(type);
            for (int i = 0; i < array.length(); ++i) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                String name = object.optString("name").trim();
                String overwrite = object.optString("overwrite");
                // Entries without overwrite never replace a row, so they are left out of the
                // count.
                if (!name.isEmpty() && isOn(overwrite)) {
                    names.add(name);
                }
            }
            String[] namesArray = new String[names.size()];
            names.toArray(namesArray);
            if ("conn".equals(type)) {
                Box<Connection> box = ObjectBox.get().boxFor(Connection.class);
                Query<Connection> query = box.query()
                        .in(Connection_.name, namesArray, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                        .build();
                // The count is of database rows, so two link entries naming the same row count
                // once, while two rows sharing a name both count.
                count = query.findIds().length;
            } else {
                Box<IncomingConnection> box = ObjectBox.get().boxFor(IncomingConnection.class);
                Query<IncomingConnection> query = box.query()
                        .in(IncomingConnection_.name, namesArray, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                        .build();
                count = query.findIds().length;
            }
        }
        return (int) count;
    }

    /**
     * Lazily creates the single shared instance on first use; every caller shares the parse and
     * import state.
     */
    public static DeepLink getInstance() {
        if (instance == null) {
            instance = new DeepLink();
        }
        return instance;
    }

    /**
     * Resolves a named token that follows "[]": the parent one level up is an array of objects,
     * and the key is added to the last object unless that object already has it, in which case a
     * new object is appended. Example: conn[][name]=a, conn[][url]=x, conn[][name]=b gives
     * [{name:a,url:x},{name:b}], since the second "name" finds the last object already holding
     * one.
     */
    private Object getMapParentArray(String name, int level) throws JSONException {
        Object parent = mParseCtx.objStack[level - 1];
        JSONObject result = null;
        boolean addNew = false;
        if (parent instanceof JSONArray) {
            JSONArray array = (JSONArray) parent;
            int size = array.length() - 1;
            if (size < 0) {
                addNew = true;
            }
            if (size >= 0) {
                // getJSONObject throws if the last item is a plain value, such as one added by a
                // bare "conn[]" key.
                JSONObject rootObject = array.getJSONObject(size);
                // a last item that already has this key starts a new array item
                addNew = rootObject != null && rootObject.has(name);
                result = addNew ? null : rootObject;
            }
            if (addNew) {
                result = new JSONObject();
                array.put(result);
            }
        }
        // Null when the parent is not an array, which makes parseNestedParams drop the value.
        return result;
    }

    /**
     * Resolves a named token below a named key: the value under name in the parent object is
     * reused, or a new empty object is attached. Returns null when the parent is an array,
     * dropping the value.
     */
    private Object getMapParentObject(String name, int level) throws JSONException {
        Object parent = mParseCtx.objStack[level - 1];
        if (parent instanceof JSONObject) {
            JSONObject object = (JSONObject) parent;
            if (object.has(name)) {
                return object.get(name);
            } else {
                JSONObject child = new JSONObject();
                object.put(name, child);
                return child;
            }
        }
        return null;
    }

    /**
     * Validates each audio field against the AAC encoder's capabilities or the app's value lists,
     * stages valid ones in one editor and joins all rejections into a single message under
     * AUDIO_ERROR_INDEX. Commits only when something was staged; otherwise returns true, so
     * hasAudio is set even when every field was rejected.
     */
    private boolean importAudioSettings(JSONObject aud, Context context) {
        String text;
        boolean doCommit = false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        MediaCodecInfo codec = SettingsUtils.selectCodec(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaCodecInfo.AudioCapabilities capabilities =
                codec.getCapabilitiesForType(MediaFormat.MIMETYPE_AUDIO_AAC).getAudioCapabilities();
        // Sample rates and channel limits come from the device encoder, so the same link can pass
        // on one device and fail on another.
        int[] supportedRates = capabilities.getSupportedSampleRates();
        int maxChans = capabilities.getMaxInputChannelCount();
        String updateErrors = "";
        text = aud.optString("bitrate");
        if (!text.isEmpty()) {
            // "0" is stored as is; any other value is taken as kilobits and gets "000" appended,
            // so "128" must appear in audio_bitrate_values as "128000".
            int aIndex = text.equals("0") ? 7 : 8;
            String bitrate = aIndex == 8 ? text + "000" : text;
            String[] allowedValues = context.getResources().getStringArray(R.array.audio_bitrate_values);
            if (ArrayUtils.contains(allowedValues, bitrate)) {
                doCommit = true;
                String key = context.getString(R.string.audio_bitrate_key);
                editor.putString(key, bitrate);
            } else {
                String error = context.getResources().getString(R.string.settings_wrong_value, "bitrate") + " ";
                updateErrors += error;
            }
        }
        text = aud.optString("channels");
        if (!text.isEmpty()) {
            // Non-numeric text becomes -1 and fails; valid counts run from 1 to the encoder's
            // maximum input channels.
            int channels = parseIntSafe(text, -1);
            if (channels > 0 && channels <= maxChans) {
                doCommit = true;
                String key = context.getString(R.string.channel_count_key);
                editor.putString(key, text);
            } else {
                String error = context.getResources().getString(R.string.settings_wrong_value, "channels") + " ";
                updateErrors += error;
            }
        }
        text = aud.optString("samples");
        if (!text.isEmpty()) {
            int intRate = parseIntSafe(text, -1);
            // Only exact supported rates pass, e.g. "44100" on an encoder listing 44100, while
            // "44.1" parses to -1 and fails.
            if (ArrayUtils.contains(supportedRates, intRate)) {
                doCommit = true;
                String key = context.getString(R.string.sample_rate_key);
                editor.putString(key, text);
            } else {
                String error = context.getResources().getString(R.string.settings_wrong_value, "samples") + " ";
                updateErrors += error;
            }
        }
        text = aud.optString("audioOnly");
        if (!text.isEmpty()) {
            // Any text other than the four on-values turns audio-only mode off, so "0", "off" and
            // "no" all disable it.
            boolean isOn = isOn(text);
            doCommit = true;
            String key = context.getString(R.string.radio_mode_key);
            boolean prevValue = pref.getBoolean(key, false);
            // Changing this flag from its stored value makes needRestart true, which
            // getImportResultBody can report.
            if (isOn != prevValue) {
                mImportedSettingsInfo.needRestart = true;
            }
            editor.putBoolean(key, isOn);
            // Audio-only mode also forces the foreground service on and drops the USB camera
            // preference.
            if (isOn) {
                key = context.getString(R.string.foreground_service_key);
                editor.putBoolean(key, true);
                key = context.getString(R.string.usb_camera_key);
                editor.remove(key);
            }
        }
        if (!updateErrors.isEmpty()) {
            Map errors = ImportedSettingsInfo.getImportErrors(mImportedSettingsInfo);
            errors.put(AUDIO_ERROR_INDEX, updateErrors);
        }
        if (doCommit) {
            return editor.commit();
        } else {
            return true;
        }
    }

    /**
     * Imports each element of a "conn" or "tb" array and returns how many rows were stored. An
     * entry is skipped with an error keyed by its index when it is not an object, has no url, the
     * url does not parse, or its login data does not fit the protocol; other field errors are
     * recorded but the entry is still saved. With "overwrite" on, the first row with the same name
     * (case-insensitive) is updated; otherwise a new row gets a unique name. aCount limits how
     * many entries end up active.
     */
    private int importConnections(String type, JSONArray connections, Context context) {
        if (!"conn".equals(type) && !"tb".equals(type)) {
            return 0;
        }
        Box<Connection> box = ObjectBox.get().boxFor(Connection.class);
        Box<IncomingConnection> boxIn = ObjectBox.get().boxFor(IncomingConnection.class);
        int cCount = 0;
        int aCount = 0;
        for (int i = 0; i < connections.length(); ++i) {
            String text;
            JSONObject object = connections.optJSONObject(i);
            if (object == null) {
                Map errors = ImportedSettingsInfo.getImportErrors(mImportedSettingsInfo);
                text = context.getResources().getString(R.string.settings_parse_failed);
                errors.put(i, text);
                continue;
            }
            String id = object.optString("id");
            String name = object.optString("name").trim();
            String url = object.optString("url");
            if (url.isEmpty()) {
                Map errors = ImportedSettingsInfo.getImportErrors(mImportedSettingsInfo);
                text = context.getResources().getString(R.string.no_url);
                errors.put(i, text);
                continue;
            }
            // The third argument tells the URL parser whether this is a talkback entry; a null uri
            // means rejection and error carries the message.
            SettingsUtils.UriResult result = SettingsUtils.parseUrl(context, url, "tb".equals(type));
            if (result.uri == null) {
                Map errors = ImportedSettingsInfo.getImportErrors(mImportedSettingsInfo);
                text = result.error;
                errors.put(i, text);
                continue;
            }
            boolean isNew = true;
            // Without an id, one is made from the current local time in yyyyMMdd-HHmmss form, and
            // it also serves as the name when none is given.
            if (id.isEmpty()) {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
                id = sdf.format(date);
            }
            if (name.isEmpty()) {
                name = id;
            }
            Connection connection = null;
            // Overwrite only changes the lookup; isNew stays true when no row matches, so the
            // entry is then added like any other.
            boolean overwrite = isOn(object.optString("overwrite"));
            if (overwrite) {
                if ("conn".equals(type)) {
                    Query<Connection> query = box.query()
                            .equal(Connection_.name, name, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                            .build();
                    List<Connection> list = query.find();
                    if (!list.isEmpty()) {
                        connection = list.get(0);
                    }
                } else {
                    Query<IncomingConnection> query = boxIn.query()
                            .equal(IncomingConnection_.name, name, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                            .build();
                    List<IncomingConnection> list = query.find();
                    if (!list.isEmpty()) {
                        connection = list.get(0);
                    }
                }
                if (connection != null) {
                    isNew = false;
                    // An overwritten row keeps its stored name and other fields and only gets the
                    // new url plus whatever fields the link sets below.
                    connection.url = url;
                }
            }
            if (connection == null) {
                // Only new rows are renamed; validateConnectionName searches Connection rows for
                // both types.
                name = validateConnectionName(name);
                connection = "conn".equals(type) ? SettingsUtils.newConnection(name, result.uri)
                        : SettingsUtils.newIncomingConnection(name, result.uri);
            }
            if (result.isSrt()) {
                text = object.optString("srtlatency");
                if (!text.isEmpty()) {
                    // A non-numeric latency or max bandwidth becomes 0 rather than an error.
                    connection.latency = parseIntSafe(text, 0);
                }
                text = object.optString("srtmaxbw");
                if (!text.isEmpty()) {
                    connection.maxbw = parseIntSafe(text, 0);
                }
                text = object.optString("srtstreamid");
                if (!text.isEmpty()) {
                    // Stream ids longer than 512 characters, and passphrases outside 10 to 79
                    // characters, are rejected while the rest of the entry is kept.
                    if (text.length() > 512) {
                        Map errors = ImportedSettingsInfo.getImportErrors(mImportedSettingsInfo);
                        String error = context.getResources().getString(R.string.streamid_too_long);
                        errors.put(i, error);
                    } else {
                        connection.streamid = text;
                    }
                }
                text = object.optString("srtpass");
                if (!text.isEmpty()) {
                    if (text.length() < 10) {
                        Map errors = ImportedSettingsInfo.getImportErrors(mImportedSettingsInfo);
                        String error = context.getResources().getString(R.string.passphrase_too_short);
                        errors.put(i, error);
                    } else if (text.length() > 79) {
                        Map errors = ImportedSettingsInfo.getImportErrors(mImportedSettingsInfo);
                        String error = context.getResources().getString(R.string.passphrase_too_long);
                        errors.put(i, error);
                    } else {
                        connection.passphrase = text;
                    }
                }
                text = object.optString("srtpbkl");
                if (!text.isEmpty()) {
                    int pbKeyLength = parseIntSafe(text, 0);
                    // Only 16, 24 and 32 are accepted as key lengths; anything else, including
                    // non-numeric text parsed as 0, is reported.
                    if (pbKeyLength == 16 || pbKeyLength == 24 || pbKeyLength == 32) {
                        connection.pbkeylen = pbKeyLength;
                    } else {
                        Map errors = ImportedSettingsInfo.getImportErrors(mImportedSettingsInfo);
                        String error = context.getResources().getString(R.string.settings_wrong_value, "srtpbkl");
                        errors.put(i, error);
                    }
                }
                text = object.optString("srtmode");
                if (!text.isEmpty()) {
                    if (CONFIG_SRT_MODE_MAP.containsKey(text)) {
                        connection.srtMode = CONFIG_SRT_MODE_MAP.get(text);
                    } else {
                        Map errors = ImportedSettingsInfo.getImportErrors(mImportedSettingsInfo);
                        String error = context.getResources().getString(R.string.settings_wrong_value, "srtmode");
                        errors.put(i, error);
                    }
                }
            }
            if (result.isRist()) {
                text = object.optString("ristProfile");
                if (!text.isEmpty()) {
                    if (CONFIG_RIST_PROFILE_MAP.containsKey(text)) {
                        connection.ristProfile = CONFIG_RIST_PROFILE_MAP.get(text);
                    } else {
                        Map errors = ImportedSettingsInfo.getImportErrors(mImportedSettingsInfo);
                        String error = context.getResources().getString(R.string.settings_wrong_value, "ristProfile");
                        errors.put(i, error);
                    }
                }
                // The simple profile needs an even port, e.g. port 5001 is reported; the entry is
                // still saved with that port.
                if (connection.ristProfile == RistConfig.RIST_PROFILE.SIMPLE.ordinal() && (result.port % 2 != 0)) {
                    Map errors = ImportedSettingsInfo.getImportErrors(mImportedSettingsInfo);
                    String error = context.getResources().getString(R.string.need_even_port);
                    errors.put(i, error);
                }
            }
            text = object.optString("active");
            // Active unless the text is exactly "0" or "off", so a missing field counts as active.
            boolean active = !(text.equals("0") || text.equals("off"));
            if (connection instanceof IncomingConnection) {
                IncomingConnection incoming = (IncomingConnection) connection;
                text = object.optString("buffer");
                if (!text.isEmpty()) {
                    // Non-numeric text falls back to 500, which is inside the allowed range, so
                    // "abc" stores 500; numbers outside 100 to 3000 leave the buffer untouched.
                    int bufferingTs = parseIntSafe(text, 500);
                    if (bufferingTs >= 100 && bufferingTs <= 3000) {
                        incoming.buffering = bufferingTs;
                    }
                }
                // aCount counts earlier active entries, so only the first active talkback entry
                // stays active.
                incoming.active = active && (aCount < 1);
                // A positive id from put means the row was stored; only then do cCount and
                // updatedTalkback grow.
                if (boxIn.put(incoming) > 0) {
                    ++cCount;
                    if (!isNew) {
                        mImportedSettingsInfo.updatedTalkback += 1;
                    }
                }
            } else {
                text = object.optString("mode");
                // Unknown mode values are ignored and the row keeps its mode.
                if (!text.isEmpty() && CONFIG_STREAMER_MODES_MAP.containsKey(text)) {
                    connection.mode = CONFIG_STREAMER_MODES_MAP.get(text).ordinal();
                }
                String username = object.optString("user");
                String password = object.optString("pass");
                // A login counts only when both user and pass are non-empty.
                boolean hasLogin = !username.isEmpty() && !password.isEmpty();
                if (result.isRtsp() && hasLogin) {
                    connection.username = username;
                    connection.password = password;
                }
                // For RTMP or RTSP, giving exactly one of user and pass skips the whole entry: it
                // is not stored, not counted and does not add to aCount.
                if (!(username.isEmpty() == password.isEmpty()) && (result.isRtmp() || result.isRtsp())) {
                    Map errors = ImportedSettingsInfo.getImportErrors(mImportedSettingsInfo);
                    text = context.getResources().getString(R.string.need_login_pass);
                    errors.put(i, text);
                    continue;
                } else {
                    text = object.optString("target");
                    // Missing or unknown targets map to null, which matches none of the checks
                    // below.
                    Streamer.AUTH authType = CONFIG_AUTH_MODES_MAP.get(text);
                    if (result.isRtmp()) {
                        // These three auth types need a login; with one, credentials and auth
                        // ordinal are set, without one the entry is skipped.
                        if (authType == Streamer.AUTH.LLNW || authType == Streamer.AUTH.RTMP || authType == Streamer.AUTH.AKAMAI) {
                            if (!hasLogin) {
                                Map errors = ImportedSettingsInfo.getImportErrors(mImportedSettingsInfo);
                                text = context.getResources().getString(R.string.need_login_pass);
                                errors.put(i, text);
                                continue;
                            }
                            connection.username = username;
                            connection.password = password;
                            connection.auth = authType.ordinal();
                        } else if (hasLogin) {
                            Map errors = ImportedSettingsInfo.getImportErrors(mImportedSettingsInfo);
                            text = context.getResources().getString(R.string.need_set_auth);
                            errors.put(i, text);
                            continue;
                        } else if (authType == Streamer.AUTH.PERISCOPE) {
                            connection.auth = authType.ordinal();
                        }
                    }
                    // Outgoing connections allow up to three active entries, counted in link order
                    // across the array.
                    connection.active = active && (aCount < 3);
                    if (box.put(connection) > 0) {
                        ++cCount;
                        if (!isNew) {
                            mImportedSettingsInfo.updatedConnections += 1;
                        }
                    }
                }
            }
            // Counted after storing, for both types; entries skipped by continue never reach here.
            if (connection.active) {
                ++aCount;
            }
        }
        return cCount;
    }

    /**
     * Records the enable flag and, only when the same link turns recording on, a duration in
     * minutes from 0 to 1439; a duration sent with recording off or without "enable" is ignored
     * without an error. Commits only when something was staged and returns true otherwise.
     */
    private boolean importRecordSettings(JSONObject record, Context context) {
        String text;
        boolean doCommit = false;
        boolean enable = false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        String updateErrors = "";
        text = record.optString("enable");
        if (!text.isEmpty()) {
            enable = isOn(text);
            doCommit = true;
            String key = context.getString(R.string.mp4rec_key);
            editor.putBoolean(key, enable);
        }
        if (enable) {
            text = record.optString("duration");
            if (!text.isEmpty()) {
                int minutes = parseIntSafe(text, -1);
                if (minutes >= 0 && minutes < (24 * 60)) {
                    doCommit = true;
                    String key = context.getString(R.string.record_duration_key);
                    editor.putString(key, text);
                } else {
                    String error = context.getResources().getString(R.string.settings_wrong_value, "duration") + " ";
                    updateErrors += error;
                }
            }
        }
        if (!updateErrors.isEmpty()) {
            Map errors = ImportedSettingsInfo.getImportErrors(mImportedSettingsInfo);
            errors.put(RECORD_ERROR_INDEX, updateErrors);
        }
        if (doCommit) {
            return editor.commit();
        } else {
            return true;
        }
    }

    /**
     * Stores orientation, rotation, bitrate, adaptive options, keyframe interval, codec and
     * background mode in preferences, while "res", "camera" and "fps" are only kept in fields for
     * later camera matching. Rejected fields are joined into one message under VIDEO_ERROR_INDEX.
     * Returns the commit result, or true when nothing was staged, which includes a link with only
     * "res", "camera" or "fps".
     */
    private boolean importVideoSettings(JSONObject vid, Context context) {
        String text;
        boolean doCommit = false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String updateErrors = "";
        text = vid.optString("res");
        if (!text.isEmpty()) {
            boolean validSize = false;
            // Splits on a lowercase x, so "1280x720" becomes 1280 by 720, while "1280X720" or
            // "1280*720" is reported as wrong.
            String[] parts = text.split("x");
            if (parts.length == 2) {
                try {
                    int width = Integer.parseInt(parts[0]);
                    int height = Integer.parseInt(parts[1]);
                    mImportedVideoSize = new Streamer.Size(width, height);
                    validSize = true;
                } catch (NumberFormatException e) {
                    mImportedVideoSize = null;
                }
            }
            if (!validSize) {
                String error = context.getResources().getString(R.string.settings_wrong_value, "res") + " ";
                updateErrors += error;
            }
        }
        text = vid.optString("camera");
        if (!text.isEmpty()) {
            // Non-numeric text becomes -1, which hasImportedActiveCamera treats as no camera.
            mImportedCameraId = parseIntSafe(text, -1);
        }
        SharedPreferences.Editor editor = pref.edit();
        text = vid.optString("orientation");
        String key;
        if (!text.isEmpty()) {
            // "vertical" selects portrait; any other non-empty value selects landscape.
            int rsrc = text.equals("vertical") ?
                    R.string.video_orientation_value_portrait : R.string.video_orientation_value_landscape;
            key = context.getString(R.string.video_orientation_key);
            editor.putString(key, context.getString(rsrc));
            doCommit = true;
        }
        text = vid.optString("liveRotation");
        if (!text.isEmpty()) {
            // Rotation is on for any value except exactly "off".
            boolean isOn = !text.equals("off");
            key = context.getString(R.string.live_rotation_key);
            editor.putBoolean(key, isOn);
            doCommit = true;
        }

        text = vid.optString("fps");
        if (!text.isEmpty()) {
            // Stored as whole frames per second; a non-numeric value becomes -1 and is ignored
            // later.
            mImportedFps = parseIntSafe(text, -1);
        }
        text = vid.optString("bitrate");
        if (!text.isEmpty()) {
            // "0" switches to the bitrate table; otherwise three to five digits without a leading
            // zero are required, so "2500" is stored and the table turned off, while "25", "0500"
            // or "2.5" is reported.
            if (text.charAt(0) == '0' || !text.matches("\\d{3,5}")) {
                if (text.equals("0")) {
                    doCommit = true;
                    key = context.getString(R.string.use_bitrate_table_key);
                    editor.putBoolean(key, true);
                } else {
                    String error = context.getResources().getString(R.string.settings_wrong_value, "bitrate") + " ";
                    updateErrors += error;
                }
            } else {
                doCommit = true;
                key = context.getString(R.string.use_bitrate_table_key);
                editor.putBoolean(key, false);
                key = context.getString(R.string.bitrate_key);
                editor.putString(key, text);
            }
        }
        String adaptiveBitrate = vid.optString("adaptiveBitrate");
        if (!adaptiveBitrate.isEmpty()) {
            if (Arrays.asList(ADAPTIVE_BITRATE_MODES).contains(adaptiveBitrate)) {
                doCommit = true;
                key = context.getString(R.string.adaptive_bitrate_key);
                editor.putString(key, adaptiveBitrate);
            } else {
                String error = context.getResources().getString(R.string.settings_wrong_value, "adaptiveBitrate") + " ";
                updateErrors += error;
            }
        }
        text = vid.optString("adaptiveFps");
        if (!text.isEmpty()) {
            doCommit = true;
            key = context.getString(R.string.adaptive_fps_key);
            editor.putBoolean(key, isOn(text));
        }
        text = vid.optString("keyframe");
        // One or two digits not starting with 0, so intervals 1 to 99 pass and "0" or "120" is
        // reported.
        if (!text.isEmpty() && text.charAt(0) != '0' && text.matches("\\d{1,2}")) {
            doCommit = true;
            key = context.getString(R.string.key_frame_interval_key);
            editor.putString(key, text);
        } else if (!text.isEmpty()) {
            String error = context.getResources().getString(R.string.settings_wrong_value, "keyframe") + " ";
            updateErrors += error;
        }
        text = vid.optString("format");
        if (!text.isEmpty()) {
            // The short codec name gets the "video/" prefix, so "avc" is checked as "video/avc"
            // against video_codec_values.
            text = "video/" + text;
            String[] vidCodecs = context.getResources().getStringArray(R.array.video_codec_values);
            key = context.getString(R.string.video_codec_key);
            if (ArrayUtils.contains(vidCodecs, text)) {
                doCommit = true;
                editor.putString(key, text);
            } else {
                String error = context.getResources().getString(R.string.settings_wrong_value, "format") + " ";
                updateErrors += error;
            }
        }
        text = vid.optString("background");
        if (!text.isEmpty()) {
            // Mirrors the audio-only handling: a change from the stored value needs a restart, and
            // turning background mode on turns audio-only mode off and drops the USB camera
            // preference.
            boolean isOn = isOn(text);
            key = context.getString(R.string.foreground_service_key);
            boolean prevValue = pref.getBoolean(key, false);
            if (isOn != prevValue) {
                mImportedSettingsInfo.needRestart = true;
            }
            editor.putBoolean(key, isOn);
            if (isOn) {
                key = context.getString(R.string.radio_mode_key);
                editor.putBoolean(key, false);
                key = context.getString(R.string.usb_camera_key);
                editor.remove(key);
            }
            doCommit = true;
        }
        // Any staged video change also clears the concurrent camera preference.
        if (doCommit) {
            key = context.getString(R.string.concurrent_camera_mode_key);
            editor.remove(key);
        }
        if (!updateErrors.isEmpty()) {
            Map errors = ImportedSettingsInfo.getImportErrors(mImportedSettingsInfo);
            errors.put(VIDEO_ERROR_INDEX, updateErrors);
        }
        if (doCommit) {
            return editor.commit();
        } else {
            return true;
        }
    }

    /**
     * Exact, case-sensitive matches only, so "ON", "yes" and "" all count as off.
     */
    private static boolean isOn(String val) {
        return ("1".equals(val) || "on".equals(val) || "true".equals(val) || "y".equals(val));
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, blank or out-of-range text, so all
     * of those return the default.
     */
    private static int parseIntSafe(String val, int defaultVal) {
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException nfe) {
            return defaultVal;
        }
    }

    /**
     * Places one value under a bracketed key. Text before the first '[' is the base key; each
     * [token] then picks the container for the next level: "[]" means an array under the previous
     * name, a name after "[]" means an object inside that array, and a name after a name means a
     * child object. Example: enc[vid][res]=720p creates root.enc.vid and puts res there;
     * conn[][url]=x puts url into the last object of root.conn.
     */
    private void parseNestedParams(JSONObject root, String rawName, String value)
            throws JSONException {
        // Tokens may hold only letters, digits and underscores; other bracket text never matches
        // and is passed over.
        final Pattern p = Pattern.compile("\\[[a-zA-Z0-9_]*\\]", Pattern.CASE_INSENSITIVE);
        final Matcher m = p.matcher(rawName);
        int level = 1;

        String name;
        Object parent;

        int first = rawName.indexOf('[');
        // A key starting with '[' keeps the whole raw key as the base name.
        if (first > 0) {
            name = rawName.substring(0, first);
        } else {
            name = rawName;
        }
        mParseCtx.objStack[0] = root;
        mParseCtx.nameStack[0] = name;
        m.reset();
        parent = root;
        while (m.find()) {
            // Four stack slots allow three bracket tokens; a deeper key returns here and its value
            // is dropped.
            if (level >= mParseCtx.objStack.length) {
                return;
            }
            String token = m.group();
            name = token.substring(1, token.length() - 1);
            String prevName = mParseCtx.nameStack[level - 1];
            if (name.isEmpty()) {
                parent = getArrayParent(root, prevName, level);
                mParseCtx.nameStack[level] = "";
            } else {
                if (prevName.isEmpty()) {
                    parent = getMapParentArray(name, level);
                } else {
                    parent = getMapParentObject(prevName, level);
                }
                mParseCtx.nameStack[level] = name;
            }
            mParseCtx.objStack[level] = parent;
            ++level;
        }
        // The parent is null when a level had the wrong container type, and the value is then
        // dropped; a trailing "[]" appends the value to an array, otherwise it is stored under the
        // last token name.
        if (parent != null) {
            if (parent instanceof JSONArray) {
                JSONArray array = (JSONArray) parent;
                array.put(value);
            } else if (parent instanceof JSONObject) {
                JSONObject object = (JSONObject) parent;
                object.put(name, value);
            }
        }
    }

    // returns an object name with a unique suffix in case it already exists in the database
    private static String validateConnectionName(String rawName) {
        // Looks at every name containing rawName case-insensitively; an exact, case-sensitive
        // match counts as suffix 1, and a name made of rawName, optional spaces and digits
        // contributes that number. Example: with "Cam", "Cam 2" and "Cam 5" stored, the largest
        // suffix is 5 and the result is "Cam 6"; with only "Cam" it is "Cam 2".
        String uniqueName = rawName;
        final Pattern p = Pattern.compile("\\s*\\d+$");
        Matcher m;
        String queryName = rawName;
        Box<Connection> box = ObjectBox.get().boxFor(Connection.class);
        Query<Connection> query = box.query().contains(Connection_.name, queryName, QueryBuilder.StringOrder.CASE_INSENSITIVE).build();
        List<Connection> connections = query.find();
        if (!connections.isEmpty()) {
            long maxSuffix = -1;
            String name;
            for (Connection connection : connections) {
                name = connection.name;
                if (name.equals(queryName)) {
                    maxSuffix = Math.max(maxSuffix, 1);
                } else {
                    m = p.matcher(name);
                    m.reset();
                    if (m.find()) {
                        String suffix = m.group();
                        String prefix = name.substring(0, m.start());
                        // Names like "Cameras 3" also contain "Cam" but their prefix differs, so
                        // they do not add to the suffix.
                        if (!prefix.equals(queryName)) {
                            continue;
                        }
                        long intSuffix = parseIntSafe(suffix.trim(), 0);

                        if (intSuffix > maxSuffix) {
                            maxSuffix = intSuffix;
                        }
                    }
                }
            }
            // Stays -1 when only different-case or unrelated names matched, and rawName is then
            // returned unchanged; a suffix of 0, as in "Cam0", yields "Cam 2".
            if (maxSuffix >= 0) {
                long uniqueSuffix = maxSuffix == 0 ? 2 : maxSuffix + 1;
                uniqueName = rawName + String.format(" %d", uniqueSuffix);
            }
        }
        return uniqueName;
    }

    /**
     * Picks the camera frame-rate range nearest the pending imported fps and saves its min, max
     * and position. Needs at least two ranges and a pending value; these early returns leave
     * mImportedFps in place for a later call.
     */
    public Streamer.FpsRange findFpsRange(Context context, Streamer.FpsRange [] fpsRanges) {
        if (fpsRanges == null || fpsRanges.length < 2) {
            return null;
        }
        if (!hasImportedFpsRange()) {
            return null;
        }

        float target = mImportedFps * 1.0f;
        // A first range above 1000 means the ranges are in thousandths of a frame, so an imported
        // 30 becomes 30000 before matching.
        if (fpsRanges[0].fpsMax > 1000) {
            target *= 1000;
        }

        Streamer.FpsRange bestMatch = nearestFpsRange(fpsRanges, target);

        if (bestMatch != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();

            String key = context.getString(R.string.fps_range_min_key);
            editor.putInt(key, bestMatch.fpsMin);
            key = context.getString(R.string.fps_range_max_key);
            editor.putInt(key, bestMatch.fpsMax);
            for (int i = 0; i < fpsRanges.length; ++i) {
                if (fpsRanges[i].equals(bestMatch)) {
                    // The saved position is 1-based, unlike the 0-based video size index.
                    String value = Integer.toString(i + 1); // index + 1
                    key = context.getString(R.string.fps_range_key);
                    editor.putString(key, value);
                    break;
                }
            }
            editor.apply();
        }
        // Cleared whether or not a range matched, so an unmatched fps is not retried.
        mImportedFps = -1; // reset
        return bestMatch;
    }

    /**
     * Chooses the back or front camera from the pending id and saves its id in preferences. With
     * no match it returns the first camera and saves nothing; in both cases the pending id is
     * cleared, but the early returns leave it set.
     */
    public CameraInfo getActiveCameraInfo(List<CameraInfo> list, Context context) {
        if (!hasImportedActiveCamera()) {
            return null;
        }
        if (list == null || list.size() == 0) {
            return null;
        }
        CameraInfo active = null;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        for (CameraInfo cameraInfo : list) {
            if ((mImportedCameraId == IMPORTED_CAMERA_REAR && cameraInfo.lensFacing == CameraCharacteristics.LENS_FACING_BACK) ||
                    (mImportedCameraId == IMPORTED_CAMERA_FRONT && cameraInfo.lensFacing == CameraCharacteristics.LENS_FACING_FRONT)) {
                active = cameraInfo;
                break;
            }
        }
        String key;
        if (active != null) {
            SharedPreferences.Editor editor = pref.edit();
            key = context.getString(R.string.cam_key);
            editor.putString(key, active.cameraId);
            editor.apply();
        }
        mImportedCameraId = -1; // reset
        if (active == null) {
            return list.get(0);
        } else {
            return active;
        }
    }

    /**
     * Builds the text shown before importing, from the preview counts only. For connections and
     * talkback it asks the database how many rows would be overwritten, unless all rows are being
     * deleted; e.g. 5 link entries of which 2 overwrite stored rows give a "3 new, 2 existing"
     * style message, and 2 of 2 give the updated-only message. Section headers are joined with
     * "<br>", so the text is meant to be shown as HTML.
     */
    public String getImportConfirmationBody(Context context) {
        if (context == null || mParsedSettingsInfo == null || mParsedSettingsInfo.isEmpty()) {
            return "";
        }
        String confirmText = context.getString(R.string.settings_import_body);
        int totalItems = 0;
        if (mParsedSettingsInfo.deletedItems > 0) {
            String prepend = context.getString(R.string.settings_import_remove_existing,
                    mParsedSettingsInfo.deletedItems);
            confirmText += prepend;
        }
        if (mParsedSettingsInfo.connections > 0) {
            totalItems = 0;
            if (mParsedSettingsInfo.deletedItems <= 0) {
                totalItems = getExistingConnCount("conn");
            }
            if (totalItems > 0) {
                int newItems = mParsedSettingsInfo.connections - totalItems;
                String prepend;
                if (newItems > 0) {
                    prepend = context.getString(R.string.settings_import_connections, newItems, totalItems);
                    confirmText += prepend;
                } else {
                    prepend = context.getString(R.string.settings_import_connections_updated, totalItems);
                    confirmText += prepend;
                }
            } else {
                String prepend = context.getString(R.string.settings_import_connections_new,
                        mParsedSettingsInfo.connections);
                confirmText += prepend;
            }
        }
        if (mParsedSettingsInfo.talkback > 0) {
            totalItems = 0;
            if (mParsedSettingsInfo.deletedItems <= 0) {
                totalItems = getExistingConnCount("tb");
            }
            if (totalItems > 0) {
                int newItems = mParsedSettingsInfo.talkback - totalItems;
                String prepend;
                if (newItems > 0) {
                    prepend = context.getString(R.string.settings_import_talkback, newItems, totalItems);
                    confirmText += prepend;
                } else {
                    prepend = context.getString(R.string.settings_import_talkback_updated, totalItems);
                    confirmText += prepend;
                }
            } else {
                String prepend = context.getString(R.string.settings_import_talkback_new,
                        mParsedSettingsInfo.talkback);
                confirmText += prepend;
            }
        }
        if (mParsedSettingsInfo.hasVideo) {
            confirmText += "<br>" + context.getString(R.string.pref_fragment_header_video);
        }
        if (mParsedSettingsInfo.hasAudio) {
            confirmText += "<br>" + context.getString(R.string.pref_fragment_header_audio);
        }
        if (mParsedSettingsInfo.hasRecord) {
            confirmText += "<br>" + context.getString(R.string.pref_fragment_header_mp4rec);
        }
        return confirmText;
    }

    /**
     * Builds the text shown after importing: committed sections, stored and updated counts, then
     * all errors sorted by key, then an optional restart note. Clears mImportedSettingsInfo at the
     * end, so a second call returns "".
     */
    public String getImportResultBody(Context context, boolean restartWarning) {
        String appendText;
        String importResult;
        if (mImportedSettingsInfo == null) {
            return "";
        }
        if (context == null || mImportedSettingsInfo == null || mImportedSettingsInfo.isEmpty()) {
            importResult = "";
        } else {
            ArrayList<String> importedSettings = new ArrayList<>();
            if (mImportedSettingsInfo.hasAudio) {
                appendText = context.getString(R.string.settings_imported_audio);
                importedSettings.add(appendText);
            }
            if (mImportedSettingsInfo.hasVideo) {
                appendText = context.getString(R.string.settings_imported_video);
                importedSettings.add(appendText);
            }
            if (mImportedSettingsInfo.hasRecord) {
                appendText = context.getString(R.string.settings_imported_record);
                importedSettings.add(appendText);
            }
            importResult = "";
            // One, two or three section names pick a matching format string; with none the section
            // part stays empty.
            switch (importedSettings.size()) {
                case 1:
                    importResult = importedSettings.get(0);
                    break;
                case 2:
                    importResult = context.getString(R.string.settings_imported_2,
                            importedSettings.get(0), importedSettings.get(1));
                    break;
                case 3:
                    importResult = context.getString(R.string.settings_imported_3,
                            importedSettings.get(0), importedSettings.get(1), importedSettings.get(2));
                    break;
            }
            if (mImportedSettingsInfo.connections <= 0 && mImportedSettingsInfo.talkback <= 0) {
                importResult = context.getString(R.string.settings_imported_settings, importResult);
            } else {
                appendText = context.getString(R.string.settings_imported_new, mImportedSettingsInfo.connections);
                // Three outcomes: all stored rows were updates, a mix, or all new; e.g. 4 stored
                // with 1 update gives the mixed text with 4, 3 and 1.
                if (mImportedSettingsInfo.updatedConnections > 0 &&
                        mImportedSettingsInfo.updatedConnections == mImportedSettingsInfo.connections) {
                    appendText = context.getString(R.string.settings_imported_updated, mImportedSettingsInfo.connections);
                } else if (mImportedSettingsInfo.updatedConnections > 0) {
                    appendText = context.getString(R.string.settings_imported_new_updated,
                            mImportedSettingsInfo.connections,
                            mImportedSettingsInfo.connections - mImportedSettingsInfo.updatedConnections,
                            mImportedSettingsInfo.updatedConnections);
                }
                String talkbackText = context.getString(R.string.settings_imported_new_talkback, mImportedSettingsInfo.talkback);
                if (mImportedSettingsInfo.updatedTalkback > 0 &&
                        mImportedSettingsInfo.updatedTalkback == mImportedSettingsInfo.talkback) {
                    talkbackText = context.getString(R.string.settings_imported_updated_talkback, mImportedSettingsInfo.talkback);
                } else if (mImportedSettingsInfo.updatedTalkback > 0) {
                    talkbackText = context.getString(R.string.settings_imported_new_updated_talkback,
                            mImportedSettingsInfo.talkback,
                            mImportedSettingsInfo.talkback - mImportedSettingsInfo.updatedTalkback,
                            mImportedSettingsInfo.updatedTalkback);
                }
                appendText = context.getString(R.string.settings_imported_total, appendText, talkbackText);
                if (!importResult.isEmpty()) {
                    importResult = context.getString(R.string.settings_imported_connections_and_settings, appendText, importResult);
                } else {
                    importResult = context.getString(R.string.settings_imported_connections, appendText);
                }
            }
        }
        Map errors = ImportedSettingsInfo.getImportErrors(mImportedSettingsInfo);
        if (!errors.isEmpty()) {
            String errorText = "";
            Integer[] keys = (Integer[]) errors.keySet().toArray(new Integer[0]);
            Arrays.sort(keys);
            for (int i : keys) {
                String error = (String) errors.get(i);
                switch (i) {
                    case AUDIO_ERROR_INDEX:
                        appendText = context.getString(R.string.settings_error_audio, error);
                        errorText += appendText;
                        break;
                    case RECORD_ERROR_INDEX:
                        appendText = context.getString(R.string.settings_error_record, error);
                        errorText += appendText;
                        break;
                    case VIDEO_ERROR_INDEX:
                        appendText = context.getString(R.string.settings_error_video, error);
                        errorText += appendText;
                        break;
                    default:
                        // Connection errors are shown 1-based, so the entry at index 0 is reported
                        // as item 1; the same numbering is used for talkback entries.
                        appendText = context.getString(R.string.settings_error_connection, i + 1, error);
                        errorText += appendText;
                        break;
                }
            }
            appendText = context.getString(R.string.settings_has_errors, errorText);
            importResult += appendText;
        }
        if (restartWarning && mImportedSettingsInfo.needRestart) {
            appendText = context.getString(R.string.service_restart_info);
            importResult += "\n" + appendText;
        }
        mImportedSettingsInfo = null;
        return importResult;
    }

    /**
     * Counts what a parsed link would change without writing anything. Array lengths include
     * entries that will later fail validation, and a section counts as present if it is an object,
     * even an empty one. With "deleteConn" on, deletedItems is the current number of rows in both
     * boxes.
     */
    public ImportedSettingsInfo getSettingsInfo(JSONObject deepLink) {
        JSONArray array;
        ImportedSettingsInfo info = new ImportedSettingsInfo();
        if (deepLink.has("conn")) {
            array = deepLink.optJSONArray("conn");
            if (array != null) {
                info.connections = array.length();
            }
        }
        if (deepLink.has("tb")) {
            array = deepLink.optJSONArray("tb");
            if (array != null) {
                info.talkback = array.length();
            }
        }
        JSONObject enc = deepLink.optJSONObject("enc");
        if (enc != null) {
            JSONObject vid = enc.optJSONObject("vid");
            info.hasVideo = (vid != null);
            JSONObject aud = enc.optJSONObject("aud");
            info.hasAudio = (aud != null);
            JSONObject record = enc.optJSONObject("record");
            info.hasRecord = (record != null);
        }
        String val = deepLink.optString("deleteConn");
        if (isOn(val)) {
            Box<Connection> box = ObjectBox.get().boxFor(Connection.class);
            info.deletedItems = (int) box.count();
            Box<IncomingConnection> boxIn = ObjectBox.get().boxFor(IncomingConnection.class);
            info.deletedItems += (int) boxIn.count();
        }
        return info;
    }

    /**
     * Matches the pending imported size to the camera's record sizes, saving the 0-based index of
     * the first size within 10 pixels in both directions. With no match it falls back to the first
     * record size without saving it. Sizes above 1920 by 1088 are then swapped for a 1920 by 1080
     * or 1088 entry in the returned value only; e.g. an imported 3840x2160 that matches saves that
     * size's index but returns 1920x1080 when the camera has it.
     */
    public Streamer.Size getVideoSize(CameraInfo cameraInfo, Context context) {
        if (cameraInfo == null || cameraInfo.recordSizes == null || cameraInfo.recordSizes.length == 0) {
            return null;
        }
        if (!hasImportedVideoSize()) {
            return null;
        }
        String key = context.getString(R.string.video_size_key);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final int VIDEO_SIZE_THRESHOLD = 10;
        Streamer.Size nearestSize = null;
        for (int i = 0; i < cameraInfo.recordSizes.length; ++i) {
            Streamer.Size size = cameraInfo.recordSizes[i];
            if (Math.abs(size.width - mImportedVideoSize.width) < VIDEO_SIZE_THRESHOLD &&
                    Math.abs(size.height - mImportedVideoSize.height) < VIDEO_SIZE_THRESHOLD) {
                nearestSize = size;
                String value = Integer.toString(i);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(key, value);
                editor.apply();
                break;
            }
        }
        if (nearestSize == null) {
            nearestSize = cameraInfo.recordSizes[0];
        }
        // Cleared whether or not a size matched; the early returns above leave it pending.
        mImportedVideoSize = null; // reset
        if (nearestSize.width > 1920 || nearestSize.height > 1088) {
            for (Streamer.Size size : cameraInfo.recordSizes) {
                if (size.width == 1920 && (size.height == 1080 || size.height == 1088)) {
                    nearestSize = size;
                    break;
                }
            }
        }
        return nearestSize;
    }

    public boolean hasImportedActiveCamera() {
        return mImportedCameraId >= 0;
    }

    /**
     * Zero or negative frame rates count as nothing pending.
     */
    public boolean hasImportedFpsRange() {
        return mImportedFps > 0;
    }

    public boolean hasImportedSettings() {
        return mImportedSettingsInfo != null && !mImportedSettingsInfo.isEmpty();
    }

    public boolean hasImportedVideoSize() {
        return mImportedVideoSize != null;
    }

    public boolean hasParsedSettings() {
        return mParsedSettingsInfo != null && !mParsedSettingsInfo.isEmpty();
    }

    /**
     * Applies the parsed link in a fixed order: optional deletion, outgoing connections, talkback,
     * then video, audio and recording preferences. The result object is created before the null
     * checks, so a failed call still leaves an empty result rather than an earlier one.
     */
    public void importSettings(Context context) {
        String text;
        mImportedSettingsInfo = new ImportedSettingsInfo();
        if (context == null || mParsedLink == null) {
            return;
        }
        Box<Connection> box = ObjectBox.get().boxFor(Connection.class);
        Box<IncomingConnection> boxIn = ObjectBox.get().boxFor(IncomingConnection.class);
        boolean deleteConn = false;
        if (mParsedLink.has("deleteConn")) {
            text = mParsedLink.optString("deleteConn");
            deleteConn = isOn(text);
            if (deleteConn) {
                // Counts are taken before each removeAll, since the boxes are empty afterwards.
                mImportedSettingsInfo.deletedItems = (int) box.count();
                box.removeAll();
                mImportedSettingsInfo.deletedItems += (int) boxIn.count();
                boxIn.removeAll();
            }
        }
        if (mParsedLink.has("conn")) {
            JSONArray array = mParsedLink.optJSONArray("conn");
            if (array != null) {
                // Existing rows are deactivated only when the link brings at least one entry, so
                // the imported entries decide which connections are active; rows that get
                // overwritten take their new active flag from the link.
                if (array.length() > 0 && box.count() > 0) {
                    List<Connection> connections = box.getAll();
                    for (Connection connection : connections) {
                        connection.active = false;
                    }
                    box.put(connections);
                }
                mImportedSettingsInfo.connections = importConnections("conn", array, context);
            }
        }
        if (mParsedLink.has("tb")) {
            JSONArray array = mParsedLink.optJSONArray("tb");
            if (array != null) {
                if (array.length() > 0 && boxIn.count() > 0) {
                    List<IncomingConnection> connections = boxIn.getAll();
                    for (IncomingConnection connection : connections) {
                        connection.active = false;
                    }
                    boxIn.put(connections);
                }
                mImportedSettingsInfo.talkback = importConnections("tb", array, context);
            }
        }
        JSONObject enc = mParsedLink.optJSONObject("enc");
        if (enc != null) {
            JSONObject vid = enc.optJSONObject("vid");
            if (vid != null) {
                mImportedSettingsInfo.hasVideo = importVideoSettings(vid, context);
            }
            JSONObject aud = enc.optJSONObject("aud");
            if (aud != null) {
                mImportedSettingsInfo.hasAudio = importAudioSettings(aud, context);
            }
            JSONObject record = enc.optJSONObject("record");
            if (record != null) {
                mImportedSettingsInfo.hasRecord = importRecordSettings(record, context);
            }
        }
    }

    public boolean isDeepLinkUrl(Context context, Uri url) {
        boolean isDeepLink = false;
        if (context == null || url == null) {
            return false;
        } else {
            String key = context.getString(R.string.deep_link_scheme);
            String scheme = url.getScheme();
            if (scheme == null || !scheme.equals(key)) {
                isDeepLink = false;
            } else {
                String host = url.getHost();
                String path = url.getPath();
                if (host != null && path != null) {
                    String link_url = host + path;
                    key = context.getString(R.string.deep_link_set_url);
                    isDeepLink = link_url.startsWith(key);
                }
            }
        }
        return isDeepLink;
    }

    /**
     * Returns the range containing targetFps with the lowest score, where the score is the
     * distance to the minimum plus the squared distance to the maximum, so ranges ending at the
     * target win. Example for 30: [30,30] scores 0 and is taken at once, [15,30] scores 15,
     * [24,60] scores 906. Ties keep the earlier range, and null means no range contains the
     * target.
     */
    public Streamer.FpsRange nearestFpsRange(Streamer.FpsRange[] fpsRanges, float targetFps) {
        final float ERROR_MARGIN_FPS = 0.01f;
        float bestError = 1e10f;
        Streamer.FpsRange bestMatch = null;
        for (Streamer.FpsRange range : fpsRanges) {
            if (range.fpsMin > targetFps || range.fpsMax < targetFps) {
                continue;
            }
            float error = Math.abs(range.fpsMin - targetFps) + (range.fpsMax - targetFps) * (range.fpsMax - targetFps);
            if (error < bestError) {
                if (error < ERROR_MARGIN_FPS) {
                    bestMatch = range;
                    break;
                } else {
                    bestMatch = range;
                    bestError = error;
                }
            }
        }
        return bestMatch;
    }

    public boolean needRestart() {
        return mImportedSettingsInfo != null && mImportedSettingsInfo.needRestart;
    }

    /**
     * Parses the query into mParsedLink and computes the preview counts. A link without a query
     * returns early and keeps any earlier state. Splitting happens before decoding, so encoded '&'
     * and '=' inside keys or values survive; pairs without '=' or with an empty key are dropped,
     * and a repeated plain key keeps its last value.
     */
    public void parseDeepLink(Uri url) throws JSONException {
        if (url.getQuery() == null) {
            return;
        }
        mParseCtx = new ParseContext();
        JSONObject root = new JSONObject();
        String queryString = url.getEncodedQuery();
        String[] params = queryString.split("&");
        for (String pair : params) {
            int sep = pair.indexOf('=');
            if (sep > 0) {
                String key = pair.substring(0, sep);
                key = Uri.decode(key);
                String value = pair.substring(sep + 1);
                value = Uri.decode(value);
                // Bracketed keys such as conn[][url] build nested arrays and objects through
                // parseNestedParams.
                if (key.contains("[")) {
                    parseNestedParams(root, key, value);
                } else {
                    root.put(key, value);
                }
            }
        }
        mParsedLink = root;
        // The preview info is taken from the finished tree, after all pairs have been placed.
        mParsedSettingsInfo = getSettingsInfo(root);
        mParseCtx = null;
    }

    /**
     * Only the parse and import results are cleared; pending camera id, fps and video size stay
     * until consumed.
     */
    public void reset() {
        mParsedLink = null;
        mParsedSettingsInfo = null;
        mImportedSettingsInfo = null;
    }

    /**
     * Applies the pending video size and frame rate to the currently active camera, size first.
     * The pending camera id only decides whether this runs; it is consumed by getActiveCameraInfo,
     * not here.
     */
    public void updateCameraParameters(Context context) {
        if (hasImportedActiveCamera() || hasImportedVideoSize() || hasImportedFpsRange()) {
            boolean isCamera2 = SettingsUtils.isUsingCamera2(context);
            List<CameraInfo> cameraList = CameraManager.getCameraList(context, isCamera2);
            if (cameraList == null || cameraList.size() == 0) {
                return;
            }
            CameraInfo cameraInfo = SettingsUtils.getActiveCameraInfo(context, cameraList);
            if (hasImportedVideoSize()) {
                getVideoSize(cameraInfo, context);
            }
            if (hasImportedFpsRange()) {
                findFpsRange(context, cameraInfo.fpsRanges);
            }
        }
    }
}

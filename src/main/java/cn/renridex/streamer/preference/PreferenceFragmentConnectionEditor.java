/*
 * Builds a settings screen for one streaming or talkback connection taken from DataHolder. It
 * shows only the fields that the URL's scheme needs (SRT, RIST, or RTMP/RTSP), then a mode or
 * buffering field, then Save and Delete buttons. The fields are not persistent:
 * handlePreferenceChange writes each accepted edit straight into mConnection, and only Save puts
 * that object into its ObjectBox box. Delete asks for confirmation, and handleDialogClick removes
 * the connection by id. When a URL edit switches protocol, work is posted to the main looper, and
 * runScheduledUpdate clears the screen and calls buildScreen again.
 */
package cn.renridex.streamer.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import cn.renridex.streamer.Connection;
import cn.renridex.streamer.DispatchRunnable;
import cn.renridex.streamer.IncomingConnection;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.R;
import cn.renridex.streamer.SettingsUtils;

/**
 * Edits the connection (or talkback connection) handed over in DataHolder "edited_connection":
 * the fields its URL's protocol uses, then Save stores it and Delete removes it after asking.
 */
public class PreferenceFragmentConnectionEditor extends PreferenceFragmentBase {
    /**
     * These keys are matched in the switch of handlePreferenceChange and listed again in KEYS, so
     * renaming a key means changing it in both places.
     */
    static final String KEY_NAME = "name";
    static final String KEY_URL = "url";
    static final String KEY_MODE = "mode";
    static final String KEY_AUTH = "auth";
    static final String KEY_USERNAME = "username";
    static final String KEY_PASSWORD = "password";
    static final String KEY_LATENCY = "latency";
    static final String KEY_MAXBW = "maxbw";
    static final String KEY_PASSPHRASE = "passphrase";
    static final String KEY_PBKEYLEN = "pbkeylen";
    static final String KEY_STREAMID = "streamid";
    static final String KEY_SRT_MODE = "srt_mode";
    static final String KEY_RETRANSMIT = "retransmitalgo";
    static final String KEY_RIST_PROFILE = "rist_profile";
    static final String KEY_BUFFERING = "buffering";
    static final String KEY_SAVE = "save";
    static final String KEY_DELETE = "delete";

    /**
     * Main-looper handler; a URL edit that switches protocol posts its follow-up work here, so
     * that work runs after the change callback has returned.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * This single listener instance takes the changes of every field and the clicks of both
     * buttons.
     */
    private final ConnectionEditorPrefListener mListener = new ConnectionEditorPrefListener(this);
    /**
     * The connection being edited; accepted edits change this object at once, and it is stored
     * only when Save is pressed.
     */
    private Connection mConnection;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context ctx = getPreferenceManager().getContext();
        // This is null when nothing was handed over; the check below then leaves the new screen
        // empty.
        mConnection = (Connection) DataHolder.getInstance().get(DataHolder.EDITED_CONNECTION);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(ctx);
        setPreferenceScreen(screen);
        if (mConnection != null) {
            new DispatchRunnable(this, ctx, 3, screen).run();
        }
    }

    @Override
    public @StringRes int getTitleRes() {
        // Talkback connections get their own header; the choice follows the runtime type, so a
        // null connection gets the plain header.
        return isIncomingConnection() ? R.string.pref_activity_header_incoming_connection_editor
                : R.string.pref_activity_header_connection_editor;
    }

    @Override
    public boolean isIncomingConnection() {
        // False when mConnection is null, because instanceof is false for null.
        return mConnection instanceof IncomingConnection;
    }

    /**
     * Summaries are set directly in applyEntries and handlePreferenceChange, so this does nothing.
     */
    @Override
    public void updateSummary(String key) {
    }

    /**
     * Not persistent, so the value lives only in the Connection and not in shared preferences; a
     * number field only switches the keyboard, and handlePreferenceChange still parses the text
     * and rejects non-numbers.
     */
    private EditTextPreference text(Context ctx, String key, @StringRes int title, boolean number) {
        EditTextPreference p = new EditTextPreference(ctx);
        p.setKey(key);
        p.setTitle(title);
        p.setDialogTitle(title);
        p.setPersistent(false);
        if (number) {
            p.setOnBindEditTextListener(e -> e.setInputType(InputType.TYPE_CLASS_NUMBER));
        }
        p.setOnPreferenceChangeListener(mListener);
        return p;
    }

    /** A list whose values are the given array, or the entries' positions when there is none. */
    private ListPreference list(Context ctx, String key, @StringRes int title, int entries, int values) {
        ListPreference p = new ListPreference(ctx);
        p.setKey(key);
        p.setTitle(title);
        p.setDialogTitle(title);
        p.setPersistent(false);
        p.setEntries(entries);
        if (values != 0) {
            p.setEntryValues(values);
        } else {
            // Position values: for three entries the values are "0", "1" and "2", so a stored int
            // such as auth 2 selects the third entry.
            CharSequence[] positions = new CharSequence[p.getEntries().length];
            for (int i = 0; i < positions.length; i++) {
                positions[i] = Integer.toString(i);
            }
            p.setEntryValues(positions);
        }
        p.setOnPreferenceChangeListener(mListener);
        return p;
    }

    /** Adds the fields the connection's protocol uses, then the buttons, and shows the values. */
    public static void buildScreen(PreferenceFragmentConnectionEditor editor, Context ctx, PreferenceScreen screen) {
        Connection c = editor.mConnection;
        // A null URL is parsed as an empty string, so a connection without a URL still gets a
        // scheme check instead of a crash.
        String scheme = android.net.Uri.parse(c.url == null ? "" : c.url).getScheme();
        screen.addPreference(editor.text(ctx, KEY_NAME, R.string.connection_name, false));
        screen.addPreference(editor.text(ctx, KEY_URL, R.string.connection_url, false));
        if (SettingsUtils.UriResult.isSrt(scheme)) {
            screen.addPreference(editor.text(ctx, KEY_LATENCY, R.string.latency, true));
            screen.addPreference(editor.text(ctx, KEY_MAXBW, R.string.maxbw, true));
            screen.addPreference(editor.text(ctx, KEY_PASSPHRASE, R.string.passphrase, false));
            screen.addPreference(editor.list(ctx, KEY_PBKEYLEN, R.string.pbkeylen, R.array.pbkeylen_entries, R.array.pbkeylen_values));
            screen.addPreference(editor.text(ctx, KEY_STREAMID, R.string.streamid, false));
            screen.addPreference(editor.list(ctx, KEY_SRT_MODE, R.string.srt_mode, R.array.srt_mode_entries, R.array.srt_mode_values));
            screen.addPreference(editor.list(ctx, KEY_RETRANSMIT, R.string.srt_retransmitalgo, R.array.retransmitalgo_entries, R.array.retransmitalgo_values));
        } else if (SettingsUtils.UriResult.isRist(scheme)) {
            screen.addPreference(editor.list(ctx, KEY_RIST_PROFILE, R.string.rist_profile, R.array.rist_profile_entries, R.array.rist_profile_values));
        } else if (SettingsUtils.UriResult.isRtmp(scheme) || SettingsUtils.UriResult.isRtsp(scheme)) {
            if (SettingsUtils.UriResult.isRtmp(scheme)) {
                screen.addPreference(editor.list(ctx, KEY_AUTH, R.string.cdn_type, R.array.cdn_entries, 0));
            }
            screen.addPreference(editor.text(ctx, KEY_USERNAME, R.string.connection_login, false));
            screen.addPreference(editor.text(ctx, KEY_PASSWORD, R.string.connection_password, false));
        }
        // Talkback connections get a numeric buffering field in place of the mode list.
        if (editor.isIncomingConnection()) {
            screen.addPreference(editor.text(ctx, KEY_BUFFERING, R.string.buffering, true));
        } else {
            screen.addPreference(editor.list(ctx, KEY_MODE, R.string.connection_mode, R.array.mode_entries, R.array.mode_values));
        }
        Preference save = editor.buttonPreference(ctx, KEY_SAVE, R.string.save, null);
        save.setOnPreferenceClickListener(editor.mListener);
        screen.addPreference(save);
        Preference delete = editor.buttonPreference(ctx, KEY_DELETE, R.string.delete, null);
        delete.setOnPreferenceClickListener(editor.mListener);
        screen.addPreference(delete);
        // The values must stay in exactly the order of KEYS, because applyEntries pairs them by
        // index. A non-talkback connection passes null for buffering, and no buffering field
        // exists for it.
        String[] values = {c.name, c.url, Integer.toString(c.mode), Integer.toString(c.auth), c.username, c.password,
                Integer.toString(c.latency), Integer.toString(c.maxbw), c.passphrase, Integer.toString(c.pbkeylen),
                c.streamid, Integer.toString(c.srtMode), Integer.toString(c.retransmitalgo), Integer.toString(c.ristProfile),
                c instanceof IncomingConnection ? Integer.toString(((IncomingConnection) c).buffering) : null};
        applyEntries(editor, values, screen);
    }

    /**
     * Each key's position must match the position of its value in the array built by buildScreen.
     */
    private static final String[] KEYS = {KEY_NAME, KEY_URL, KEY_MODE, KEY_AUTH, KEY_USERNAME, KEY_PASSWORD, KEY_LATENCY,
            KEY_MAXBW, KEY_PASSPHRASE, KEY_PBKEYLEN, KEY_STREAMID, KEY_SRT_MODE, KEY_RETRANSMIT, KEY_RIST_PROFILE, KEY_BUFFERING};

    /** Shows the values (in KEYS order) in the screen's fields and summaries. */
    public static void applyEntries(PreferenceFragmentConnectionEditor editor, String[] values, PreferenceScreen screen) {
        for (int i = 0; i < KEYS.length; i++) {
            // A key whose field is not on this screen (for example latency on an RTMP URL) finds
            // null and matches neither branch, so its value is skipped.
            Preference p = screen.findPreference(KEYS[i]);
            // Null strings are shown as empty text.
            String value = values[i] == null ? "" : values[i];
            if (p instanceof EditTextPreference) {
                ((EditTextPreference) p).setText(value);
                // Password and passphrase summaries show a fixed mask, never the text, and nothing
                // at all when empty.
                p.setSummary(KEYS[i].equals(KEY_PASSWORD) || KEYS[i].equals(KEY_PASSPHRASE) ? (value.isEmpty() ? "" : "••••") : value);
            } else if (p instanceof ListPreference) {
                ((ListPreference) p).setValue(value);
                // The summary is the label of the entry whose value matches; getEntry gives null
                // when no entry matches.
                p.setSummary(((ListPreference) p).getEntry());
            }
        }
    }

    /** A field changed: the edited connection takes the value; a URL of another protocol rebuilds the screen. */
    static boolean handlePreferenceChange(PreferenceFragmentConnectionEditor editor, Preference pref, Object newValue) {
        Connection c = editor.mConnection;
        // The value is trimmed, so " 500 " parses as 500 and a name is stored without its outer
        // spaces.
        String value = newValue == null ? "" : newValue.toString().trim();
        int number = 0;
        // Text fields take any text; the others hold numbers.
        boolean text = java.util.Arrays.asList(KEY_NAME, KEY_URL, KEY_USERNAME, KEY_PASSWORD, KEY_PASSPHRASE, KEY_STREAMID)
                .contains(pref.getKey());
        try {
            // An empty number becomes 0. Text like "12a" throws, shows an error naming the field,
            // and returning false rejects the change, so the connection and the field keep their
            // old values.
            number = text || value.isEmpty() ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            editor.showToast(editor.getString(R.string.settings_wrong_value, pref.getTitle()));
            return false;
        }
        switch (pref.getKey()) {
            case KEY_NAME: c.name = value; break;
            case KEY_URL: {
                // The old scheme is read before the URL is replaced, so that a protocol switch can
                // be detected.
                String oldScheme = android.net.Uri.parse(c.url == null ? "" : c.url).getScheme();
                SettingsUtils.UriResult result = SettingsUtils.parseUrl(editor.getCtx(), value, editor.isIncomingConnection());
                // A null uri means parseUrl rejected the text; its message is shown and the old
                // URL is kept.
                if (result.uri == null) {
                    editor.showToast(result.error);
                    return false;
                }
                c.url = result.uri;
                // String.valueOf turns a missing old scheme into "null", so setting a first valid
                // URL counts as a switch. Going from srt to rtmp also counts, but srt to SRT does
                // not, because case is ignored.
                if (!String.valueOf(oldScheme).equalsIgnoreCase(result.scheme)) {
                    editor.mHandler.post(new DeferredRunnable(editor, 1));
                }
                break;
            }
            case KEY_MODE: c.mode = number; break;
            case KEY_AUTH: c.auth = number; break;
            case KEY_USERNAME: c.username = value; break;
            case KEY_PASSWORD: c.password = value; break;
            case KEY_LATENCY: c.latency = number; break;
            case KEY_MAXBW: c.maxbw = number; break;
            case KEY_PASSPHRASE: c.passphrase = value; break;
            case KEY_PBKEYLEN: c.pbkeylen = number; break;
            case KEY_STREAMID: c.streamid = value; break;
            case KEY_SRT_MODE: c.srtMode = number; break;
            case KEY_RETRANSMIT: c.retransmitalgo = number; break;
            case KEY_RIST_PROFILE: c.ristProfile = number; break;
            // The cast holds because the buffering field is only added for talkback connections.
            case KEY_BUFFERING: ((IncomingConnection) c).buffering = number; break;
            // Keys outside this list (the buttons) are accepted without touching the connection or
            // any summary.
            default: return true;
        }
        if (pref instanceof ListPreference) {
            // A list summary shows the label at the index of the new value.
            pref.setSummary(((ListPreference) pref).getEntries()[((ListPreference) pref).findIndexOfValue(value)]);
        } else {
            pref.setSummary(pref.getKey().equals(KEY_PASSWORD) || pref.getKey().equals(KEY_PASSPHRASE) ? (value.isEmpty() ? "" : "••••") : value);
        }
        // Returning true lets the field accept the new value.
        return true;
    }

    /** Save stores the connection and goes back; Delete asks first. */
    static boolean handlePreferenceClick(PreferenceFragmentConnectionEditor editor, Preference pref) {
        // Save stores the object, whether it is new or edited, and then returns to the previous
        // screen.
        if (KEY_SAVE.equals(pref.getKey())) {
            put(editor.mConnection);
            editor.getParentFragmentManager().popBackStack();
            return true;
        }
        if (KEY_DELETE.equals(pref.getKey())) {
            // Delete only opens a dialog naming the connection; removal waits for the OK listener,
            // and Cancel just closes the dialog.
            editor.showDialog(new AlertDialog.Builder(editor.requireContext())
                    .setTitle(R.string.delete_connection_cnf_title)
                    .setMessage(editor.getString(R.string.delete_connection_cnf_text, editor.mConnection.name))
                    .setPositiveButton(android.R.string.ok, new DialogClickListener(editor, 1))
                    .setNegativeButton(android.R.string.cancel, null));
            return true;
        }
        // Clicks on any other preference are left unhandled.
        return false;
    }

    private static void put(Connection c) {
        // Each kind of connection has its own box, so the subclass is tested first and a talkback
        // connection is put as an IncomingConnection.
        if (c instanceof IncomingConnection) {
            ObjectBox.get().boxFor(IncomingConnection.class).put((IncomingConnection) c);
        } else {
            ObjectBox.get().boxFor(Connection.class).put(c);
        }
    }

    /** The delete confirmation's OK: removes the connection and goes back. */
    static void handleDialogClick(PreferenceFragmentConnectionEditor editor, DialogInterface dialog, int which) {
        Connection c = editor.mConnection;
        if (c instanceof IncomingConnection) {
            // Removal uses the box that matches the runtime type, in the same way as put.
            ObjectBox.get().boxFor(IncomingConnection.class).remove(c.id);
        } else {
            ObjectBox.get().boxFor(Connection.class).remove(c.id);
        }
        // The hand-over entry is cleared, since the connection it pointed to no longer exists.
        DataHolder.getInstance().remove(DataHolder.EDITED_CONNECTION);
        editor.getParentFragmentManager().popBackStack();
    }

    /** Rebuilds the screen for the connection's (new) protocol. */
    static void runScheduledUpdate(PreferenceFragmentConnectionEditor editor) {
        PreferenceScreen screen = editor.getPreferenceScreen();
        // Nothing is done when there is no screen or context to build into.
        if (screen == null || editor.getCtx() == null) {
            return;
        }
        // Everything is removed first so that the old protocol's fields do not remain next to the
        // new ones; buildScreen then adds and fills all the fields again.
        screen.removeAll();
        buildScreen(editor, editor.getCtx(), screen);
    }
}

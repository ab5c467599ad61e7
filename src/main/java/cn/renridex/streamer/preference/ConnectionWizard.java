/*
 * Collects a new connection's settings and stores it in ObjectBox. Edits to the URL are debounced,
 * then the protocol-specific fields are shown or hidden for its scheme. The device's IPv4
 * addresses are gathered on a background thread for the SRT hint. Save parses the URL and fills
 * only the fields that apply to its protocol and to the incoming or outgoing kind. It then decides
 * whether the entry starts active and finishes with RESULT_OK; Cancel finishes with
 * RESULT_CANCELED.
 */
package cn.renridex.streamer.preference;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import app.compat.CallbackDispatcher;

import cn.renridex.streamer.Connection;
import cn.renridex.streamer.Connection_;
import cn.renridex.streamer.IncomingConnection;
import cn.renridex.streamer.IncomingConnection_;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.R;
import cn.renridex.streamer.SettingsUtils;
import cn.renridex.streamer.databinding.WizardBinding;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adds a connection (or, with the extra "incoming_connection", a talkback connection): a name, a
 * URL, and the fields its protocol uses, shown as the URL is typed. Save refuses a bad URL and
 * stores the connection, active while fewer than the allowed number are.
 */
public class ConnectionWizard extends AppCompatActivity {
    /**
     * Delay after the last URL edit before the fields are rearranged.
     */
    private static final long STEP_DELAY_MS = 300;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final DeferredRunnable mStep = new DeferredRunnable(this, 0);
    WizardBinding binding;
    /**
     * True when the intent carries "incoming_connection". It hides the login, CDN and mode fields,
     * shows buffering, and makes Save build an IncomingConnection.
     */
    private boolean mIncoming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = WizardBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        mIncoming = getIntent().getBooleanExtra("incoming_connection", false);
        setTitle(mIncoming ? R.string.pref_activity_header_talkback_wizard : R.string.pref_activity_header_connection_wizard);
        spinner(binding.modeSpinner, R.array.mode_entries);
        spinner(binding.cdnSpinner, R.array.cdn_entries);
        spinner(binding.pbkeylenSpinner, R.array.pbkeylen_entries);
        spinner(binding.srtModeSpinner, R.array.srt_mode_entries);
        spinner(binding.retransmitalgoSpinner, R.array.retransmitalgo_entries);
        spinner(binding.ristprofileSpinner, R.array.rist_profile_entries);
        binding.ristprofileSpinner.setSelection(1);
        binding.connName.setText(R.string.default_connection_name);
        binding.connLatency.setText(R.string.default_latency);
        binding.buffering.setText(R.string.default_buffering);
        binding.connUri.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removing the pending step before reposting it turns a burst of typing into one
                // update, 300 ms after the last change.
                mHandler.removeCallbacks(mStep);
                mHandler.postDelayed(mStep, STEP_DELAY_MS);
            }
        });
        binding.saveButton.setOnClickListener(new ConnectionWizardClickListener(this, 0));
        binding.cancelButton.setOnClickListener(new ConnectionWizardClickListener(this, 1));
        binding.tutorialLink.setOnClickListener(new ConnectionWizardClickListener(this, 2));
        binding.wizardHint.setVisibility(mIncoming ? View.GONE : View.VISIBLE);
        binding.wizardHintTalkback.setVisibility(mIncoming ? View.VISIBLE : View.GONE);
        // Run once directly, so the visible fields match the initial URL before any typing.
        runScheduledStep(this);
        // Listing network interfaces is kept off the main thread. The result is posted back to the
        // main-thread handler before any view is touched.
        new Thread(() -> mHandler.post(new CallbackDispatcher(this, localAddresses(), 7))).start();
    }

    private void spinner(Spinner spinner, int entries) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, entries, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /** The device's IPv4 addresses, for an SRT listener. */
    private static String[] localAddresses() {
        List<String> ips = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        ips.add(a.getHostAddress());
                    }
                }
            }
        } catch (Exception ignored) {
            // no interfaces to list
        }
        // An exception while listing ends the scan, e.g. a null interface enumeration that makes
        // Collections.list throw. The addresses gathered so far are returned, possibly none.
        return ips.toArray(new String[0]);
    }

    /** Shows the device's addresses under the listener hint. */
    public static void applyEntries(ConnectionWizard wizard, String[] ips) {
        // Addresses are joined with a comma and a space, and an empty array leaves the list part
        // blank.
        wizard.binding.ipList.setText(wizard.getString(R.string.ip_addresses, TextUtils.join(", ", ips)));
    }

    /** Shows the fields of the typed URL's protocol. */
    static void runScheduledStep(ConnectionWizard wizard) {
        WizardBinding b = wizard.binding;
        // The text is trimmed first, so leading spaces do not hide the scheme. A URL without a
        // scheme gives null.
        String scheme = Uri.parse(String.valueOf(b.connUri.getText()).trim()).getScheme();
        boolean srt = SettingsUtils.UriResult.isSrt(scheme);
        boolean rist = SettingsUtils.UriResult.isRist(scheme);
        boolean login = SettingsUtils.UriResult.isRtmp(scheme) || SettingsUtils.UriResult.isRtsp(scheme);
        int srtVisibility = srt ? View.VISIBLE : View.GONE;
        // All SRT options appear only for SRT URLs, including the address list used in listener
        // mode.
        for (View v : new View[]{b.latencyWrapper, b.latencyHint, b.maxbwWrapper, b.maxbwHint, b.passphraseWrapper,
                b.pbkeylenWrapper, b.streamidWrapper, b.srtModeWrapper, b.srtModeHint, b.retransmitalgoWrapper, b.ipList}) {
            v.setVisibility(srtVisibility);
        }
        b.ristprofileWrapper.setVisibility(rist ? View.VISIBLE : View.GONE);
        b.ristprofileHint.setVisibility(rist ? View.VISIBLE : View.GONE);
        b.ristTutorialLink.setVisibility(rist ? View.VISIBLE : View.GONE);
        // Login fields apply only to outgoing RTMP and RTSP; talkback connections never show them.
        b.usernameWrapper.setVisibility(login && !wizard.mIncoming ? View.VISIBLE : View.GONE);
        b.passwordWrapper.setVisibility(login && !wizard.mIncoming ? View.VISIBLE : View.GONE);
        b.cdnWrapper.setVisibility(SettingsUtils.UriResult.isRtmp(scheme) && !wizard.mIncoming ? View.VISIBLE : View.GONE);
        b.modeWrapper.setVisibility(wizard.mIncoming ? View.GONE : View.VISIBLE);
        b.bufferingWrapper.setVisibility(wizard.mIncoming ? View.VISIBLE : View.GONE);
        // Clears an error left by a failed Save, since the URL has changed.
        b.urlWrapper.setError(null);
    }

    /**
     * Parses the trimmed text and returns def on empty or non-numeric input, e.g. " 120 " gives
     * 120 and "" gives def.
     */
    private static int number(CharSequence text, int def) {
        try {
            return Integer.parseInt(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Save: refuses a bad URL, else stores the connection and closes. */
    static void handleFirstClick(ConnectionWizard wizard, View view) {
        WizardBinding b = wizard.binding;
        SettingsUtils.UriResult result = SettingsUtils.parseUrl(wizard, String.valueOf(b.connUri.getText()), wizard.mIncoming);
        // A null uri means parsing failed. Its error is shown on the URL field and nothing is
        // stored.
        if (result.uri == null) {
            b.urlWrapper.setError(result.error);
            return;
        }
        String name = String.valueOf(b.connName.getText()).trim();
        if (name.isEmpty()) {
            name = wizard.getString(R.string.default_connection_name);
        }
        // The incoming result is later cast to IncomingConnection, so both kinds are filled
        // through the shared Connection fields.
        Connection c = wizard.mIncoming ? SettingsUtils.newIncomingConnection(name, result.uri) : SettingsUtils.newConnection(name, result.uri);
        if (result.isSrt()) {
            // Empty or non-numeric latency falls back to 2000, and max bandwidth to 0.
            c.latency = number(b.connLatency.getText(), 2000);
            c.maxbw = number(b.connMaxbw.getText(), 0);
            c.passphrase = String.valueOf(b.connPassphrase.getText());
            // The key length is parsed from the selected entry's text; an entry that is not a
            // number stores 0.
            c.pbkeylen = number(String.valueOf(b.pbkeylenSpinner.getSelectedItem()), 0);
            c.streamid = String.valueOf(b.connStreamid.getText());
            // Mode and retransmission algorithm are stored as list positions, so reordering those
            // arrays changes what stored values mean.
            c.srtMode = b.srtModeSpinner.getSelectedItemPosition();
            c.retransmitalgo = b.retransmitalgoSpinner.getSelectedItemPosition();
        } else if (result.isRist()) {
            c.ristProfile = b.ristprofileSpinner.getSelectedItemPosition();
        } else if (!wizard.mIncoming) {
            c.username = String.valueOf(b.connUsername.getText());
            c.password = String.valueOf(b.connPassword.getText());
            // The CDN choice is kept only for RTMP; RTSP and other schemes store 0.
            c.auth = result.isRtmp() ? b.cdnSpinner.getSelectedItemPosition() : 0;
        }
        if (wizard.mIncoming) {
            IncomingConnection incoming = (IncomingConnection) c;
            // Clamped to 100..3000, with 500 for bad input: 50 becomes 100, 5000 becomes 3000, and
            // "abc" becomes 500.
            incoming.buffering = Math.max(100, Math.min(3000, number(b.buffering.getText(), 500)));
            // A new talkback connection starts active only when no other one is active.
            incoming.active = ObjectBox.get().boxFor(IncomingConnection.class).query()
                    .equal(IncomingConnection_.active, true).build().findIds().length < 1;
            ObjectBox.get().boxFor(IncomingConnection.class).put(incoming);
        } else {
            c.mode = b.modeSpinner.getSelectedItemPosition();
            // Outgoing connections start active while fewer than two are active. With two already
            // active, the new one is stored inactive.
            c.active = ObjectBox.get().boxFor(Connection.class).query()
                    .equal(Connection_.active, true).build().findIds().length < 2;
            ObjectBox.get().boxFor(Connection.class).put(c);
        }
        // Kept in DataHolder so the notice outlives this activity.
        DataHolder.getInstance().postWizardNotice = wizard.getString(R.string.pref_add_connection_title) + ": " + c.name;
        wizard.setResult(RESULT_OK);
        wizard.finish();
    }

    /** Cancel. */
    static void handleSecondClick(ConnectionWizard wizard, View view) {
        wizard.setResult(RESULT_CANCELED);
        wizard.finish();
    }

    /** The tutorial link. */
    static void handleThirdClick(ConnectionWizard wizard, View view) {
        // Without an app that can open the link, the click does nothing.
        try {
            wizard.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(wizard.getString(R.string.tutorial_link))));
        } catch (android.content.ActivityNotFoundException e) {
            // no browser
        }
    }
}

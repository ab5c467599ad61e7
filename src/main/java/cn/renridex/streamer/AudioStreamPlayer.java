/*
 * Plays a talkback audio stream taken from the first stored IncomingConnection marked active. It
 * shows the stream's status on an attached text view and image view. start turns that record into
 * an audio-only PlayerConfig plus an SRT or SLDP config, then opens an SldpPlayer stream. The
 * listener callbacks update the status views. On a disconnect, or on a playback failure with no
 * data, they release the player and post a StopRunnable after RETRY_INTERVAL. mConnectionId links
 * the callbacks to the current stream, and -1 marks it as released.
 */
package cn.renridex.streamer;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.dorsara.libsldp.PlayerConfig;
import com.dorsara.libsldp.SldpConfig;
import com.dorsara.libsldp.SldpPlayer;
import com.dorsara.libsldp.SrtConfig;

import inet.ipaddr.HostName;
import inet.ipaddr.IPAddress;

import io.objectbox.Box;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONObject;

public class AudioStreamPlayer implements SldpPlayer.PlayerListener {
    private static final String TAG = "TalkbackPlayer";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Delay in milliseconds before the retry runnable is posted.
     */
    final private int RETRY_INTERVAL = 3000;

    private PlayerConfig mPlayerConfig;
    private SrtConfig mSrtConfig;
    private SldpConfig mSldpConfig;
    private SldpPlayer mPlayer;

    /**
     * Stays -1 while no stream is open, and onPlaybackStateChanged ignores callbacks in that
     * state.
     */
    private int mConnectionId = -1;
    private String mUri;

    /**
     * The last status is kept so that views attached later through setIndicator show it at once.
     */
    private int mStatusTextResId = R.string.talkback_offline;
    private int mStatusImageResId = R.drawable.talkback_offline;

    private TextView mIndicator;
    private ImageView mTalback;


    /**
     * Rebuilds the player from the configs and URI kept by start, so those must already be set.
     */
    public static void initPlayer(AudioStreamPlayer audioStreamPlayer) {
        audioStreamPlayer.createPlayer();
    }

    /**
     * SRT config takes precedence, then SLDP, and otherwise the raw URI string is handed to the
     * player.
     */
    private void createPlayer() {
        mPlayer = new SldpPlayer();
        mPlayer.setListener(this);
        if (mSrtConfig != null) {
            mConnectionId = mPlayer.createStream(mPlayerConfig, mSrtConfig);
        } else if (mSldpConfig != null) {
            mConnectionId = mPlayer.createStream(mPlayerConfig, mSldpConfig);
        } else {
            mConnectionId = mPlayer.createStream(mPlayerConfig, mUri);
        }
    }

    /**
     * Returns null when no connections are stored, none is active, or the stored URL cannot be
     * parsed.
     */
    public static AudioStreamPlayer newInstance(View indicator, View talback) {
        System.out.println("newInstance");
        System.out.println(indicator);
        System.out.println(talback);
        try {
            Box<IncomingConnection> incomingConnectionBox = ObjectBox.get().boxFor(IncomingConnection.class);
            System.out.println("box:::" + incomingConnectionBox.count());
            System.out.println(incomingConnectionBox.getAll());
            if (incomingConnectionBox.count() > 0) {
                // Takes at most one result (offset 0, limit 1), so only the first active record is
                // played.
                List<IncomingConnection> talkbackList = incomingConnectionBox.query().equal(IncomingConnection_.active, true).build().find(0, 1);
                System.out.println("talkbackList:" + talkbackList.size());
                if (!talkbackList.isEmpty()) {
                    AudioStreamPlayer audioStreamPlayer = new AudioStreamPlayer();
                    audioStreamPlayer.start(talkbackList.get(0));
                    audioStreamPlayer.setIndicator(indicator, talback);
                    return audioStreamPlayer;
                }
            }

        } catch (URISyntaxException e) {
            return null;
        }
        return null;
    }

    /**
     * The connection is released before the player, and the id is reset to -1 so any late playback
     * callback is ignored.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            if (mConnectionId != -1) {
                mPlayer.releaseConnection(mConnectionId);
                mConnectionId = -1;
            }
            mPlayer.release();
            mPlayer = null;
        }
    }


    /**
     * Stores the status image and shows it on the talkback view, if one is attached.
     */
    private void setStatusImage(@DrawableRes int resId) {
        mStatusImageResId = resId;
        System.out.println(resId);
        System.out.println("drawable - 111");
        System.out.println(mTalback);
        if (mTalback != null) {
            System.out.println("drawable - 222");
            mTalback.setImageResource(mStatusImageResId);
        }
    }

    private void setStatusText(@StringRes int resId) {
        mStatusTextResId = resId;
        if (mIndicator != null) {
            mIndicator.setText(resId);
        }
    }

    /**
     * Throws URISyntaxException before any player exists when the stored URL is malformed.
     */
    private void start(IncomingConnection talkback) throws URISyntaxException {

        mPlayerConfig = new PlayerConfig();
        mPlayerConfig.bufferingMs = talkback.buffering;
        mPlayerConfig.mode = SldpPlayer.MODE.AUDIO_ONLY;
        mPlayerConfig.disableMediaSyncApi = true;
        mPlayerConfig.thresholdMs = 30000;

        mUri = talkback.url;

        URI uri = new URI(mUri);
        if (SettingsUtils.UriResult.isSrt(uri.getScheme())) {
            mSrtConfig = new SrtConfig();
            // asAddress yields null for a host name that is not an IP literal, and then the host
            // is kept as written.
            IPAddress address = new HostName(uri.getHost()).asAddress();
            // An IPv6 literal is written out in full form, for example "::1" becomes
            // "0000:0000:0000:0000:0000:0000:0000:0001".
            mSrtConfig.host = address != null && address.isIPv6() ? address.toFullString() : uri.getHost();
            // java.net.URI reports -1 when the URL has no explicit port.
            mSrtConfig.port = uri.getPort();
            mSrtConfig.connectMode = talkback.srtMode;
            mSrtConfig.latency = talkback.latency;
            mSrtConfig.pbkeylen = talkback.pbkeylen;
            mSrtConfig.passphrase = talkback.passphrase;
            mSrtConfig.maxbw = talkback.maxbw;
            mSrtConfig.streamid = talkback.streamid;
        } else if (SettingsUtils.UriResult.isSldp(uri.getScheme())) {
            mSldpConfig = new SldpConfig();
            mSldpConfig.uri = mUri;
        }

        createPlayer();
    }

    /**
     * Gives the player the same main-looper handler that schedules retries.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onConnectionStateChanged(int connectionId,
                                         SldpPlayer.CONNECTION_STATE state,
                                         SldpPlayer.STATUS status,
                                         JSONObject jsonObject) {
        // Events for any other connection id are ignored.
        if (mConnectionId == connectionId) {
            switch (state) {
                case DISCONNECTED:
                    setStatusText(R.string.talkback_offline);
                    setStatusImage(R.drawable.talkback_offline);
                    releasePlayer();
                    // Authentication and handshake failures end here without a retry, while every
                    // other disconnect status schedules one.
                    if (status == SldpPlayer.STATUS.AUTH_FAIL ||
                            status == SldpPlayer.STATUS.HANDSHAKE_FAIL) {
                        return;
                    }
                    // Try to restart the started player
                    mHandler.postDelayed(new StopRunnable(this, 3), RETRY_INTERVAL);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPlaybackStateChanged(SldpPlayer.PLAYBACK_STATE state,
                                       SldpPlayer.STATUS status,
                                       String errMsg) {

        if (mConnectionId == -1) {
            return; // called upon releasePlayer()
        }

        // Any failure shows offline status and frees the player, but only NO_DATA schedules a
        // retry.
        if (state == SldpPlayer.PLAYBACK_STATE.FAILED) {
            setStatusText(R.string.talkback_offline);
            setStatusImage(R.drawable.talkback_offline);
            releasePlayer();
            if (status == SldpPlayer.STATUS.NO_DATA) {
                // Retry start stream when there was no data
                mHandler.postDelayed(new StopRunnable(this, 3), RETRY_INTERVAL);
            }
        } else if (state == SldpPlayer.PLAYBACK_STATE.PLAYING) {
            setStatusText(R.string.talkback_online);
            setStatusImage(R.drawable.talkback_online);
            System.out.println("21111");
        }

    }

    @Override
    public void onRtmpMeta(int connectionId, JSONObject meta) {
        // unused
    }

    @Override
    public void onIcyMeta(int connectionId, byte[] data) {
        // unused
    }

    /**
     * Views are detached and pending retries removed before the player is freed, so a queued retry
     * cannot run against a released instance.
     */
    public void release() {
        setIndicator(null, null);
        mHandler.removeCallbacksAndMessages(null);
        releasePlayer();
    }


    /**
     * Only a TextView is accepted as the indicator. The second view is cast to ImageView, which
     * throws if it is another kind of view. Each attached view shows the stored status at once.
     */
    public void setIndicator(View view, View talkback) {
        if (view instanceof TextView) {
            mIndicator = (TextView) view;
            mIndicator.setText(mStatusTextResId);
        } else {
            mIndicator = null;
        }
        if (talkback != null) {
            mTalback = (ImageView) talkback;
            mTalback.setImageResource(mStatusImageResId);
        } else {
            mTalback = null;
        }

    }

    /**
     * Unlike the two-view version, this one also toggles visibility: it shows the new indicator
     * and hides the one being detached.
     */
    public void setIndicator(View view) {
        if (view instanceof TextView) {
            mIndicator = (TextView) view;
            mIndicator.setText(mStatusTextResId);
            mIndicator.setVisibility(View.VISIBLE);
        } else {
            if (mIndicator != null) {
                mIndicator.setVisibility(View.INVISIBLE);
            }
            mIndicator = null;
        }
    }
}

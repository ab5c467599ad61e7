/*
 * Gives the streamer screen typed access to thirty-two views of one inflated ConstraintLayout,
 * among them a SurfaceView, buttons, text labels, layout guidelines and the app's own
 * AudioLevelMeter, GridOverlay and AspectFrameLayout views. Both inflate overloads hand the new
 * root to bind, which looks up thirty-one children by id in a fixed order and takes the root
 * itself as mainFrame. Construction is all-or-nothing: the first id not found aborts bind with a
 * NullPointerException naming it, so every public field of a returned binding is non-null and
 * final for the life of the object.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.AspectFrameLayout;
import cn.renridex.streamer.R;
import cn.renridex.streamer.ui.AudioLevelMeter;
import cn.renridex.streamer.ui.GridOverlay;

/**
 * View binding for the streamer screen.
 *
 * Layout: {@code res/layout/streamer.xml}.
 */
public final class StreamerBinding implements ViewBinding {
    /**
     * Same object as mainFrame; both come from the one root view passed to bind, so getRoot() and
     * mainFrame are interchangeable references.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as the app's own AudioLevelMeter, so the view with id audio_level_meter must be that
     * class or a subclass, otherwise the assignment in bind fails with ClassCastException.
     */
    @NonNull
    public final AudioLevelMeter audioLevelMeter;

    @NonNull
    public final AppCompatTextView broadcastTime;

    @NonNull
    public final AppCompatButton btnCapture;

    @NonNull
    public final AppCompatImageButton btnFlip;

    @NonNull
    public final AppCompatImageButton btnMute;

    @NonNull
    public final AppCompatImageButton btnQuickSettings;

    @NonNull
    public final AppCompatImageButton btnSettings;

    @NonNull
    public final AppCompatImageButton btnShoot;

    @NonNull
    public final AppCompatTextView connectionName;

    /**
     * connection_name, connection_name1 and connection_name2 are three separate ids, and bind
     * requires each one; a layout lacking any of them makes bind throw.
     */
    @NonNull
    public final AppCompatTextView connectionName1;

    @NonNull
    public final AppCompatTextView connectionName2;

    @NonNull
    public final AppCompatTextView connectionStatus;

    @NonNull
    public final AppCompatTextView connectionStatus1;

    @NonNull
    public final AppCompatTextView connectionStatus2;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final AppCompatTextView fps;

    /**
     * gridAfl and previewAfl share the app's AspectFrameLayout type but come from distinct ids,
     * grid_afl and preview_afl, each of which must name a view of that class.
     */
    @NonNull
    public final AspectFrameLayout gridAfl;

    @NonNull
    public final GridOverlay gridOverlay;

    /**
     * The four Guideline fields are ConstraintLayout helper views; they are bound like any other
     * child and must all be present even though they draw nothing.
     */
    @NonNull
    public final Guideline guidelineBottom;

    @NonNull
    public final Guideline guidelineLeft;

    @NonNull
    public final Guideline guidelineRight;

    @NonNull
    public final Guideline guidelineTop;

    @NonNull
    public final FrameLayout indicator;

    @NonNull
    public final AppCompatTextView lock;

    /**
     * Not looked up by id: bind casts the root view to ConstraintLayout and stores it here, so it
     * is the same instance as rootView.
     */
    @NonNull
    public final ConstraintLayout mainFrame;

    @NonNull
    public final AspectFrameLayout previewAfl;

    @NonNull
    public final ScrollView quickSettings;

    @NonNull
    public final LinearLayout recIndicator;

    @NonNull
    public final AppCompatTextView recOnlyWarning;

    @NonNull
    public final SurfaceView surfaceView;

    @NonNull
    public final AppCompatTextView talkbackIndicator;

    @NonNull
    public final AppCompatTextView zoomRatio;

    /**
     * Private so that instances come only from bind, which has already checked every argument; the
     * constructor itself performs no checks and only stores the thirty-three references.
     */
    private StreamerBinding(@NonNull ConstraintLayout rootView,
            @NonNull AudioLevelMeter audioLevelMeter, @NonNull AppCompatTextView broadcastTime,
            @NonNull AppCompatButton btnCapture, @NonNull AppCompatImageButton btnFlip,
            @NonNull AppCompatImageButton btnMute,
            @NonNull AppCompatImageButton btnQuickSettings,
            @NonNull AppCompatImageButton btnSettings, @NonNull AppCompatImageButton btnShoot,
            @NonNull AppCompatTextView connectionName,
            @NonNull AppCompatTextView connectionName1,
            @NonNull AppCompatTextView connectionName2,
            @NonNull AppCompatTextView connectionStatus,
            @NonNull AppCompatTextView connectionStatus1,
            @NonNull AppCompatTextView connectionStatus2, @NonNull LinearLayout container,
            @NonNull AppCompatTextView fps, @NonNull AspectFrameLayout gridAfl,
            @NonNull GridOverlay gridOverlay, @NonNull Guideline guidelineBottom,
            @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
            @NonNull Guideline guidelineTop, @NonNull FrameLayout indicator,
            @NonNull AppCompatTextView lock, @NonNull ConstraintLayout mainFrame,
            @NonNull AspectFrameLayout previewAfl, @NonNull ScrollView quickSettings,
            @NonNull LinearLayout recIndicator, @NonNull AppCompatTextView recOnlyWarning,
            @NonNull SurfaceView surfaceView, @NonNull AppCompatTextView talkbackIndicator,
            @NonNull AppCompatTextView zoomRatio) {
        this.rootView = rootView;
        this.audioLevelMeter = audioLevelMeter;
        this.broadcastTime = broadcastTime;
        this.btnCapture = btnCapture;
        this.btnFlip = btnFlip;
        this.btnMute = btnMute;
        this.btnQuickSettings = btnQuickSettings;
        this.btnSettings = btnSettings;
        this.btnShoot = btnShoot;
        this.connectionName = connectionName;
        this.connectionName1 = connectionName1;
        this.connectionName2 = connectionName2;
        this.connectionStatus = connectionStatus;
        this.connectionStatus1 = connectionStatus1;
        this.connectionStatus2 = connectionStatus2;
        this.container = container;
        this.fps = fps;
        this.gridAfl = gridAfl;
        this.gridOverlay = gridOverlay;
        this.guidelineBottom = guidelineBottom;
        this.guidelineLeft = guidelineLeft;
        this.guidelineRight = guidelineRight;
        this.guidelineTop = guidelineTop;
        this.indicator = indicator;
        this.lock = lock;
        this.mainFrame = mainFrame;
        this.previewAfl = previewAfl;
        this.quickSettings = quickSettings;
        this.recIndicator = recIndicator;
        this.recOnlyWarning = recOnlyWarning;
        this.surfaceView = surfaceView;
        this.talkbackIndicator = talkbackIndicator;
        this.zoomRatio = zoomRatio;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is left
     * unattached; the caller must add getRoot() to a window or view itself, for example via
     * setContentView.
     */
    @NonNull
    public static StreamerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StreamerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent serves only to generate layout params for the root; attaching is done below with
        // addView rather than by the inflater, which is why false is always passed. With
        // attachToParent true and parent null, addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.streamer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on every path, so a layout that lacks any required id fails here, at inflation
        // time, rather than later when a field is used.
        return bind(root);
    }

    @NonNull
    public static StreamerBinding bind(@NonNull View rootView) {
        // Holds the resource id of the lookup in progress; it is assigned before each search so
        // that, when the block is left by break, the throw below reports exactly the id that was
        // not found.
        int id;
        // Each lookup breaks out of this labeled block on null; only a run that finds all
        // thirty-one children reaches the return. For example, if btn_flip is absent, the four
        // earlier lookups succeed, id is left at R.id.btn_flip, and the message carries that id's
        // resource name in package:id/btn_flip form.
        missingId: {
            id = R.id.audio_level_meter;
            // findChildViewById searches the views below the root, not the root itself, and its
            // generic result is cast to the declared local type at assignment; a view found under
            // the id but of another class throws ClassCastException, not the missing-view
            // NullPointerException.
            AudioLevelMeter audioLevelMeter = ViewBindings.findChildViewById(rootView, id);
            if (audioLevelMeter == null) {
                break missingId;
            }

            id = R.id.broadcast_time;
            AppCompatTextView broadcastTime = ViewBindings.findChildViewById(rootView, id);
            if (broadcastTime == null) {
                break missingId;
            }

            id = R.id.btn_capture;
            AppCompatButton btnCapture = ViewBindings.findChildViewById(rootView, id);
            if (btnCapture == null) {
                break missingId;
            }

            id = R.id.btn_flip;
            AppCompatImageButton btnFlip = ViewBindings.findChildViewById(rootView, id);
            if (btnFlip == null) {
                break missingId;
            }

            id = R.id.btn_mute;
            AppCompatImageButton btnMute = ViewBindings.findChildViewById(rootView, id);
            if (btnMute == null) {
                break missingId;
            }

            id = R.id.btn_quick_settings;
            AppCompatImageButton btnQuickSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnQuickSettings == null) {
                break missingId;
            }

            id = R.id.btn_settings;
            AppCompatImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnSettings == null) {
                break missingId;
            }

            id = R.id.btn_shoot;
            AppCompatImageButton btnShoot = ViewBindings.findChildViewById(rootView, id);
            if (btnShoot == null) {
                break missingId;
            }

            id = R.id.connection_name;
            AppCompatTextView connectionName = ViewBindings.findChildViewById(rootView, id);
            if (connectionName == null) {
                break missingId;
            }

            id = R.id.connection_name1;
            AppCompatTextView connectionName1 = ViewBindings.findChildViewById(rootView, id);
            if (connectionName1 == null) {
                break missingId;
            }

            id = R.id.connection_name2;
            AppCompatTextView connectionName2 = ViewBindings.findChildViewById(rootView, id);
            if (connectionName2 == null) {
                break missingId;
            }

            id = R.id.connection_status;
            AppCompatTextView connectionStatus = ViewBindings.findChildViewById(rootView, id);
            if (connectionStatus == null) {
                break missingId;
            }

            id = R.id.connection_status1;
            AppCompatTextView connectionStatus1 = ViewBindings.findChildViewById(rootView, id);
            if (connectionStatus1 == null) {
                break missingId;
            }

            id = R.id.connection_status2;
            AppCompatTextView connectionStatus2 = ViewBindings.findChildViewById(rootView, id);
            if (connectionStatus2 == null) {
                break missingId;
            }

            id = R.id.container;
            LinearLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.fps;
            AppCompatTextView fps = ViewBindings.findChildViewById(rootView, id);
            if (fps == null) {
                break missingId;
            }

            id = R.id.grid_afl;
            AspectFrameLayout gridAfl = ViewBindings.findChildViewById(rootView, id);
            if (gridAfl == null) {
                break missingId;
            }

            id = R.id.grid_overlay;
            GridOverlay gridOverlay = ViewBindings.findChildViewById(rootView, id);
            if (gridOverlay == null) {
                break missingId;
            }

            id = R.id.guideline_bottom;
            Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
            if (guidelineBottom == null) {
                break missingId;
            }

            id = R.id.guideline_left;
            Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
            if (guidelineLeft == null) {
                break missingId;
            }

            id = R.id.guideline_right;
            Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
            if (guidelineRight == null) {
                break missingId;
            }

            id = R.id.guideline_top;
            Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
            if (guidelineTop == null) {
                break missingId;
            }

            id = R.id.indicator;
            FrameLayout indicator = ViewBindings.findChildViewById(rootView, id);
            if (indicator == null) {
                break missingId;
            }

            id = R.id.lock;
            AppCompatTextView lock = ViewBindings.findChildViewById(rootView, id);
            if (lock == null) {
                break missingId;
            }

            // Assigned without a lookup, so id is not updated and no missing-view error can arise
            // here; a root that is not a ConstraintLayout throws ClassCastException instead.
            ConstraintLayout mainFrame = (ConstraintLayout) rootView;

            id = R.id.preview_afl;
            AspectFrameLayout previewAfl = ViewBindings.findChildViewById(rootView, id);
            if (previewAfl == null) {
                break missingId;
            }

            id = R.id.quick_settings;
            ScrollView quickSettings = ViewBindings.findChildViewById(rootView, id);
            if (quickSettings == null) {
                break missingId;
            }

            id = R.id.rec_indicator;
            LinearLayout recIndicator = ViewBindings.findChildViewById(rootView, id);
            if (recIndicator == null) {
                break missingId;
            }

            id = R.id.rec_only_warning;
            AppCompatTextView recOnlyWarning = ViewBindings.findChildViewById(rootView, id);
            if (recOnlyWarning == null) {
                break missingId;
            }

            id = R.id.surface_view;
            SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
            if (surfaceView == null) {
                break missingId;
            }

            id = R.id.talkback_indicator;
            AppCompatTextView talkbackIndicator = ViewBindings.findChildViewById(rootView, id);
            if (talkbackIndicator == null) {
                break missingId;
            }

            id = R.id.zoom_ratio;
            AppCompatTextView zoomRatio = ViewBindings.findChildViewById(rootView, id);
            if (zoomRatio == null) {
                break missingId;
            }

            // The same root is cast again for rootView, so rootView and mainFrame end up as one
            // instance. Arguments follow the constructor's parameter order exactly; since many
            // share a type, swapping two of them would still compile but put views in the wrong
            // fields.
            return new StreamerBinding((ConstraintLayout) rootView, audioLevelMeter, broadcastTime,
                    btnCapture, btnFlip, btnMute, btnQuickSettings, btnSettings, btnShoot,
                    connectionName, connectionName1, connectionName2, connectionStatus,
                    connectionStatus1, connectionStatus2, container, fps, gridAfl, gridOverlay,
                    guidelineBottom, guidelineLeft, guidelineRight, guidelineTop, indicator, lock,
                    mainFrame, previewAfl, quickSettings, recIndicator, recOnlyWarning, surfaceView,
                    talkbackIndicator, zoomRatio);
        }
        // getResourceName yields the full package:id/entry name for the id left by the last
        // lookup, so the message identifies which required view the streamer layout lacks.
        throw new NullPointerException("Missing required view with ID: ".concat(
                rootView.getResources().getResourceName(id)));
    }
}

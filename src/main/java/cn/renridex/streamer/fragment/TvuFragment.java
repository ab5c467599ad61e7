/*
 * Shows a switch that starts and stops a tunnel through TencentVpnUtils, with four text views that
 * give per-path throughput and a link icon. Once the view exists, it subscribes to CommonViewModel
 * values, initialises the helper with the device info, registers a state listener and schedules
 * startVpn two seconds later. startVpn gets VPN permission, and onActivityResult starts the tunnel
 * under a ten-second timeout. Helper callbacks then set isRunning and isStarting and post UI
 * updates to the main thread. Together the two flags keep start requests from overlapping, and
 * onDestroy stops the tunnel.
 */
package cn.renridex.streamer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.streamer.R;
import cn.renridex.streamer.UsbCameraActivity;
import cn.renridex.streamer.viewmodels.CommonViewModel;
import cn.renridex.tencent_vpn.TencentVpnUtils;

import com.android.linkboost.multi.PathDetail;

import java.util.ArrayList;
import java.util.Locale;

public class TvuFragment extends Fragment {
    private CommonViewModel commonViewModel;
    private final String TAG = "TvuFragment";
    /**
     * True after a success callback or the first data update, and false again after a stop, a
     * failure, a timeout or a refused permission. While this or isStarting is set, startVpn does
     * nothing.
     */
    private boolean isRunning = false;
    /**
     * True from the moment startVpn commits to starting until success, data, failure, timeout or
     * refusal clears it.
     */
    private boolean isStarting = false;
    private AppCompatImageView mSwitchTvu;
    private TextView net1Tv;
    private TextView net2Tv;
    private TextView net3Tv;
    private TextView net4Tv;
    private LinearLayout mTvuStatus;
    /**
     * Full path list of the previous data update, copied before filtering, so findPath can compare
     * each path with its earlier sample.
     */
    private ArrayList<PathDetail> lastPathDetail;
    /**
     * Once set, each flag stays true until speedViewReset. At the start of each data update it
     * picks the preset icon for its view: -1 while false, 0 once true.
     */
    private boolean net1Valid = false;
    private boolean net2Valid = false;
    private boolean net3Valid = false;
    private boolean net4Valid = false;
    private ProgressBar loadingBar;
    private Context context;
    /**
     * Incremented on each permitted start. A pending timeout compares its captured value with this
     * to tell whether it still belongs to the newest attempt.
     */
    private int startAttempt = 0;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tunnel is stopped only when the fragment itself is destroyed, not when its view is
        // destroyed or the fragment stops.
        TencentVpnUtils.Companion.stop();
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_tvu, container, false);
        mTvuStatus = view.findViewById(R.id.tvu_status);
        net1Tv = view.findViewById(R.id.net1Tv);
        net2Tv = view.findViewById(R.id.net2Tv);
        net3Tv = view.findViewById(R.id.net3Tv);
        net4Tv = view.findViewById(R.id.net4Tv);
        loadingBar = view.findViewById(R.id.loadingBar);
        System.out.println("onCreateView");
        System.out.println(requireActivity() instanceof UsbCameraActivity);
        System.out.println(getActivity() instanceof UsbCameraActivity);
        mSwitchTvu = view.findViewById(R.id.switch_tvu);
        // A tap while running stops the tunnel and resets the views. A tap while only starting
        // matches neither branch, so a start in progress can't be cancelled from the switch.
        mSwitchTvu.setOnClickListener(v -> {
            if (this.isRunning || this.isStarting) {
                if (this.isRunning) {
                    this.isRunning = false;
                    this.isStarting = false;
                    speedViewReset();
                    TencentVpnUtils.Companion.stop();
                    mSwitchTvu.setImageResource(R.drawable.juhe_off);
                }
            } else {
                startVpn();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ViewModel is scoped to the activity, so this fragment shares the same instance with
        // the activity's other fragments.
        commonViewModel = new ViewModelProvider(requireActivity()).get(CommonViewModel.class);

        // If device info is already set, the deviceInfo observer also fires once the view starts,
        // calling init again and scheduling another startVpn. Whichever startVpn runs later
        // returns at once if the earlier one is still starting or running.
        subscribe();
        if (!TextUtils.isEmpty(commonViewModel.getDeviceInfo().getValue())) {
            TencentVpnUtils.Companion.init(this.context, commonViewModel.getDeviceInfo().getValue());
        }
        TencentVpnUtils.Companion.registerListener(vpnStateListener);
        // The two-second delay lets the observers deliver their first values before the first
        // start attempt.
        new Handler(Looper.getMainLooper()).postDelayed(this::startVpn, 2000);
    }

    private void startVpn() {
        if (isAdded() && !isRunning && !isStarting) {
            // With no device info the helper has not been initialised, so the switch is shown off
            // and no start is made.
            if (TextUtils.isEmpty(commonViewModel.getDeviceInfo().getValue())) {
                loadingBar.setVisibility(View.GONE);
                mSwitchTvu.setVisibility(View.VISIBLE);
                mSwitchTvu.setImageResource(R.drawable.juhe_off);
                isRunning = false;
                isStarting = false;
                return;
            }
            isStarting = true;
            loadingBar.setVisibility(View.VISIBLE);
            mSwitchTvu.setVisibility(View.INVISIBLE);
            // A null intent is treated as permission already held, and the result path runs
            // directly with RESULT_OK. Otherwise the system dialog's answer comes back to
            // onActivityResult with request code 0.
            Intent vpnIntent = TencentVpnUtils.Companion.prepare(getActivity());
            if (vpnIntent == null) {
                onActivityResult(0, Activity.RESULT_OK, null);
            } else {
                startActivityForResult(vpnIntent, 0);
            }
        }
    }

    private void subscribe() {
        if (isAdded() && getActivity() != null) {
            // The switch is enabled only when live is not Boolean.TRUE (a null value counts as not
            // live) and an org name is present. Otherwise it is disabled and drawn at half
            // opacity.
            mSwitchTvu.setEnabled(commonViewModel.isLiveOn.getValue() != Boolean.TRUE && !TextUtils.isEmpty(commonViewModel.getOrgName().getValue()));
            mSwitchTvu.setAlpha(commonViewModel.isLiveOn.getValue() != Boolean.TRUE && !TextUtils.isEmpty(commonViewModel.getOrgName().getValue()) ? 1.f : 0.5f);
            // Observers are bound to the view's lifecycle; the isAdded and null checks remain as
            // guards.
            commonViewModel.isLiveOn.observe(getViewLifecycleOwner(), isOn -> {
                if (isAdded()) {
                    if (mSwitchTvu == null) {
                        return;
                    }
                    // With no org name, a live change is ignored, which leaves the switch as the
                    // org-name observer last set it.
                    if (TextUtils.isEmpty(commonViewModel.getOrgName().getValue())) {
                        return;
                    }
                    mSwitchTvu.setEnabled(!isOn);
                    mSwitchTvu.setAlpha(isOn ? 0.5f : 1);
                }
            });
            commonViewModel.getOrgName().observe(getViewLifecycleOwner(), orgName -> {
                if (isAdded()) {
                    boolean isEmptyOrg = TextUtils.isEmpty(orgName);
                    if (mSwitchTvu == null) {
                        return;
                    }
                    mSwitchTvu.setEnabled(!isEmptyOrg);
                    mSwitchTvu.setAlpha(isEmptyOrg ? 0.5f : 1);
                }
            });

            commonViewModel.getDeviceInfo().observe(getViewLifecycleOwner(), deviceInfo -> {
                // Each non-empty device info re-initialises the helper and, if not running,
                // schedules startVpn one second later.
                if (isAdded() && !TextUtils.isEmpty(deviceInfo)) {
                    TencentVpnUtils.Companion.init(this.context, deviceInfo);
                    if (!isRunning) {
                        new Handler(Looper.getMainLooper()).postDelayed(this::startVpn, 1000);
                    }
                }
            });
        }
    }

    /**
     * Redraws the switch from isRunning. When not running, it also clears the path views and hides
     * the spinner, which shows the switch as off even while a start is still in progress.
     */
    private void syncUIWithVpnState() {
        if (isAdded() && getActivity() != null) {
            Drawable drawable = mSwitchTvu.getDrawable();
            // The check and redraw are posted to the UI thread, so they may run after the fragment
            // has been detached, hence the second isAdded check.
            getActivity().runOnUiThread(() -> {
                if (isAdded()) {
                    if (mSwitchTvu != null) {
                        mSwitchTvu.setImageResource(isRunning ? R.drawable.juhe_on : R.drawable.juhe_off);
                        if (!isRunning) {
                            speedViewReset();
                            if (loadingBar != null) {
                                loadingBar.setVisibility(View.GONE);
                            }
                            mSwitchTvu.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Half a second after each resume, the switch is redrawn to match the current flags.
        new Handler(Looper.getMainLooper()).postDelayed(this::syncUIWithVpnState, 500);
    }

    /**
     * Clears all four labels and validity flags, so the next data update presets every icon to
     * disconnected.
     */
    private void speedViewReset() {
        this.net1Valid = false;
        this.net2Valid = false;
        this.net3Valid = false;
        this.net4Valid = false;
        if (this.net1Tv != null) net1Tv.setText("");
        if (this.net2Tv != null) net2Tv.setText("");
        if (this.net3Tv != null) net3Tv.setText("");
        if (this.net4Tv != null) net4Tv.setText("");
    }

    /**
     * Callbacks may arrive off the main thread. Flags change directly, but every view change is
     * posted through runOnUiThread and checks isAdded again.
     */
    private final TencentVpnUtils.VpnStateListener vpnStateListener = new TencentVpnUtils.VpnStateListener() {
        @Override
        public void onAccDataUpdate(long totalRxBytes, long totalTxBytes, @Nullable ArrayList<PathDetail> arrayList) {
            // The first data update also counts as a success: if no success callback has arrived,
            // or a start is still flagged, the flags move to running and the connected UI is
            // shown.
            if (!isRunning || isStarting) {
                isRunning = true;
                isStarting = false;
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        showConnectedUi();
                    });
                }
            }
            if (isAdded() && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (isAdded()) {
                        // A null path list clears the labels and flags, but it does not change
                        // lastPathDetail.
                        if (arrayList == null) {
                            speedViewReset();
                            return;
                        }
                        // The copy is stored before filtering, so the next update can compare
                        // against every path of this one, including unnamed ones.
                        ArrayList<PathDetail> previous = lastPathDetail;
                        lastPathDetail = new ArrayList<>(arrayList);
                        // Paths whose type has no display name are dropped from the list the
                        // helper passed in. If none are left, the views are cleared.
                        arrayList.removeIf(detail -> TextUtils.isEmpty(TencentVpnUtils.Companion.getNetName(TencentVpnUtils.Companion.getPathDetailType(detail))));
                        if (arrayList.isEmpty()) {
                            speedViewReset();
                            return;
                        }
                        // Icons are preset from the flags: a view that never had a path shows
                        // disconnected (-1), and any other shows not-connected (0). Matching paths
                        // below overwrite this.
                        setNetStatus(net1Tv, net1Valid ? 0 : -1);
                        setNetStatus(net2Tv, net2Valid ? 0 : -1);
                        setNetStatus(net3Tv, net3Valid ? 0 : -1);
                        setNetStatus(net4Tv, net4Valid ? 0 : -1);
                        for (int i = 0; i < arrayList.size(); i++) {
                            PathDetail pathDetail = arrayList.get(i);
                            int type = TencentVpnUtils.Companion.getPathDetailType(pathDetail);
                            PathDetail previousPath = findPath(previous, type);
                            String name = TencentVpnUtils.Companion.getNetName(type);
                            if (!TextUtils.isEmpty(name)) {
                                long txBytes = pathDetail.getTxBytes();
                                // Bytes are turned into kilobits with integer division. For
                                // example, 1500000 sent plus 500000 received gives 2000000 * 8 /
                                // 1000 = 16000, shown as name:16000.
                                long bandWidthBps = (txBytes + pathDetail.getRxBytes()) * 8 / 1000;
                                String string = String.format(Locale.getDefault(), "%s:%d", name, bandWidthBps);

                                // Fixed mapping of path type to view: 0 to net1, 1 to net2, 101 to
                                // net3 and 9 to net4. A named path of any other type changes no
                                // view.
                                if (type == 0) {
                                    net1Valid = true;
                                    net1Tv.setText(string);
                                    // Status 1 only when isLostConnected reports false for the
                                    // current entry and the previous update's entry of the same
                                    // type. Otherwise 0.
                                    setNetStatus(net1Tv, previousPath != null && !TencentVpnUtils.Companion.isLostConnected(pathDetail, previousPath) ? 1 : 0);
                                } else if (type == 1) {
                                    net2Valid = true;
                                    net2Tv.setText(string);
                                    setNetStatus(net2Tv, previousPath != null && !TencentVpnUtils.Companion.isLostConnected(pathDetail, previousPath) ? 1 : 0);
                                } else if (type == 101) {
                                    net3Valid = true;
                                    net3Tv.setText(string);
                                    setNetStatus(net3Tv, previousPath != null && !TencentVpnUtils.Companion.isLostConnected(pathDetail, previousPath) ? 1 : 0);
                                } else if (type == 9) {
                                    net4Valid = true;
                                    net4Tv.setText(string);
                                    setNetStatus(net4Tv, previousPath != null && !TencentVpnUtils.Companion.isLostConnected(pathDetail, previousPath) ? 1 : 0);
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onAccFail(@Nullable ArrayList<String> arrayList, int i) {
            // Any failure clears both flags and shows the switch off and enabled. The path labels
            // are left as they were.
            if (isAdded() && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (isAdded()) {
                        if (loadingBar != null && mSwitchTvu != null) {
                            isRunning = false;
                            isStarting = false;
                            loadingBar.setVisibility(View.GONE);
                            mSwitchTvu.setVisibility(View.VISIBLE);
                            mSwitchTvu.setImageResource(R.drawable.juhe_off);
                            mSwitchTvu.setEnabled(true);
                        }
                    }
                });
            }
        }

        @Override
        public void onAccSuccess(@Nullable ArrayList<String> arrayList, @Nullable String deviceId, int egressType) {
            // Flags are set at once, off the UI thread, so a pending timeout sees isStarting false
            // and does nothing.
            isRunning = true;
            isStarting = false;
            if (isAdded() && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    showConnectedUi();
                });
            }
        }

        // Runs only inside runOnUiThread. It switches the icon to on and swaps the spinner back to
        // the switch.
        private void showConnectedUi() {
            if (isAdded()) {
                if (loadingBar != null && mSwitchTvu != null) {
                    mSwitchTvu.setImageResource(R.drawable.juhe_on);
                    loadingBar.setVisibility(View.GONE);
                    mSwitchTvu.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 0 is the code startVpn uses, whether it calls this method directly or
        // through startActivityForResult.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // Capturing the incremented counter lets a later attempt make this attempt's
                // timeout a no-op.
                final int attempt = ++startAttempt;
                TencentVpnUtils.Companion.start(context);
                // Stop the VPN and reset the switch if this attempt is still starting after the
                // timeout
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // If a success or data callback arrived, or a newer attempt began, this
                    // timeout does nothing.
                    if (attempt == startAttempt && isStarting && loadingBar.getVisibility() == View.VISIBLE) {
                        // If neither a success callback nor a data update arrived within ten
                        // seconds, the tunnel is stopped and the switch is shown off.
                        TencentVpnUtils.Companion.stop();
                        isRunning = false;
                        isStarting = false;
                        loadingBar.setVisibility(View.GONE);
                        mSwitchTvu.setVisibility(View.VISIBLE);
                        mSwitchTvu.setImageResource(R.drawable.juhe_off);
                    }
                }, 10000);
            } else {
                // Permission was refused, so the views are returned to the idle state and nothing
                // is started.
                isRunning = false;
                isStarting = false;
                speedViewReset();
                loadingBar.setVisibility(View.GONE);
                mSwitchTvu.setVisibility(View.VISIBLE);
                mSwitchTvu.setImageResource(R.drawable.juhe_off);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    private PathDetail findPath(@Nullable ArrayList<PathDetail> list, int type) {
        if (list == null) return null;
        for (PathDetail detail : list) {
            if (TencentVpnUtils.Companion.getPathDetailType(detail) == type) return detail;
        }
        return null;
    }

    /**
     * An icon value of -1 draws the disconnected image, 0 draws not-connected, and any other value
     * draws connected. Density 0 asks for the default density.
     */
    private void setNetStatus(TextView tv, int icon) {
        if (isAdded() && getActivity() != null) {
            Drawable drawable = getActivity().getResources().getDrawableForDensity(R.drawable.tvu_connected, 0, null);
            if (icon == -1) {
                drawable = getActivity().getResources().getDrawableForDensity(R.drawable.tvu_disconnected, 0, null);
            } else if (icon == 0) {
                drawable = getActivity().getResources().getDrawableForDensity(R.drawable.tvu_not_connected, 0, null);
            }
            tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }
}

/*
 * Settings panel that cycles stream options on each tap and stores them: latency, resolution,
 * bitrate mode, bitrate, video orientation, bluetooth microphone and recording. Latency,
 * resolution, bitrate and orientation go through SPStaticUtils, while the bluetooth and recording
 * toggles go through the default SharedPreferences, which onResume and onHiddenChanged read back
 * into the two flag fields. Resolution, bitrate mode, bluetooth and recording changes are also
 * posted to the activity-scoped CommonViewModel, and a latency tap writes the new value into each
 * stored Connection whose name lacks the talkback marker. The live-state observer disables the
 * controls while streaming, and creating the view also starts an update check.
 */
package cn.renridex.streamer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import cn.renridex.streamer.Connection;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.R;
import cn.renridex.streamer.UsbCameraActivity;
import cn.renridex.streamer.upgrade.custom.CustomUpdatePrompter;
import cn.renridex.streamer.viewmodels.CommonViewModel;
import cn.renridex.streamer.viewmodels.ConnectionViewModel;

import com.blankj.utilcode.util.SPStaticUtils;
import com.xuexiang.xupdate.XUpdate;

import io.objectbox.Box;

import java.util.List;

public class SettingFragment extends Fragment {
    private AppCompatTextView mLatency; //视频延迟
    private AppCompatTextView mResolution; //视频分辨率
    private AppCompatTextView mVideoBitrateMode;//视频设置-比特率方式
    private AppCompatTextView mVideoBitrate;//视频设置-码率
    /**
     * Image button that toggles the bluetooth microphone; its look is drawn by setSettingView.
     */
    private AppCompatImageButton mSettings;
    /**
     * Toggles MP4 recording; setRecordView only changes its text colour.
     */
    private AppCompatTextView mRecord;
    private AppCompatTextView mVideoOrientationToggle; //视频方向切换按钮（横屏/竖屏）

    private CommonViewModel commonViewModel;
    private ConnectionViewModel connectionViewModel;

    /**
     * Obtained in onAttach, so it exists before any click handler in the view reads or writes
     * connections.
     */
    private Box<Connection> connectionBox;
    /**
     * Holds the result of the last getAll, from either connectionBox or the observed box; it is
     * only read inside the method that filled it.
     */
    private List<Connection> connectionList;

    /**
     * Latency in milliseconds: 500 is shown as 0.5s, 2000 as 2s, and so on. The default 2000 is
     * used when nothing is stored yet.
     */
    private int latency = 2000;
    /**
     * Resolution code as stored: "1" is 1080P, "2" is 720P and "3" is 540P.
     */
    private String video_size_list = "1";
    private String video_bitrate_mode = "1";//比特率方式 1：vbr  2 ：cbr
    /**
     * When true, the value under KEY_VIDEO_BITRATE is "1" (shown as 1.5M) rather than "3000" or
     * "5000".
     */
    private boolean use_bitrate_table = false;
    private String video_bitrate = "3000";
    private int new_latency = 2000;
    /**
     * Next values computed by the click handlers before they are stored and posted; they keep
     * their last value between clicks.
     */
    private String new_video_size_list = "";
    private String new_video_bitrate_mode = "";
    private String new_video_bitrate = "";


    private final String KEY_LATENCY = "latency";
    private final String KEY_VIDEO_SIZE_LIST = "video_size_list";
    private final String KEY_VIDEO_BITRATE_MODE = "video_bitrate_mode";
    private final String KEY_USE_BITRATE_TABLE = "use_bitrate_table";
    /**
     * Holds "3000" or "5000", or "1" while the table flag is set.
     */
    private final String KEY_VIDEO_BITRATE = "bitrate_edit";

    //是否打开蓝牙耳机
    private boolean isBluetoothMicEnable;

    //是否打开记录录制
    private boolean isRecordEnable;

    /**
     * Empty public constructor, required so the framework can re-instantiate the fragment.
     */
    public SettingFragment() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Opened once the fragment has a context and before onCreateView, so the latency handler
        // can use it.
        connectionBox = ObjectBox.get().boxFor(Connection.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        mLatency = view.findViewById(R.id.latency);

        // 设置默认视频延迟
        latency = SPStaticUtils.getInt(KEY_LATENCY, latency);
        // The stored latency picks the label. A value outside the five known steps leaves the
        // layout's own text in place, but it still becomes the starting point of the click cycle.
        if (latency == 500) {
            mLatency.setText("0.5s");
            mLatency.setTextSize(15);
        } else if (latency == 2000) {
            mLatency.setText("2s");
            mLatency.setTextSize(15);

        } else if (latency == 5000) {
            mLatency.setText("5s");
            mLatency.setTextSize(15);

        }else if (latency == 15000) {
            mLatency.setText("15s");
            mLatency.setTextSize(15);

        }else if (latency == 30000) {
            mLatency.setText("30s");
            mLatency.setTextSize(15);

        }
        mLatency.setOnClickListener(this::handleLatencyClick);

        mResolution = view.findViewById(R.id.resolution);

        // The stored code defaults to "1", so a first run shows 1080P.
        video_size_list = SPStaticUtils.getString(KEY_VIDEO_SIZE_LIST, "1");

        if (video_size_list.equals("1")) {
            mResolution.setText("1080P");
        } else if (video_size_list.equals("2")) {
            mResolution.setText("720P");
        } else if (video_size_list.equals("3")) {
            mResolution.setText("540P");
        }

        mResolution.setOnClickListener(this::handleResolutionClick);

        mVideoBitrateMode = view.findViewById(R.id.video_bitrate_mode);

        video_bitrate_mode = SPStaticUtils.getString(KEY_VIDEO_BITRATE_MODE, "1");
        // Any stored mode other than "1" is shown as CBR.
        if (video_bitrate_mode.equals("1")) {
            mVideoBitrateMode.setText("VBR");
        } else {
            mVideoBitrateMode.setText("CBR");
        }

        mVideoBitrateMode.setOnClickListener(this::handleBitrateModeClick);

        mVideoBitrate = view.findViewById(R.id.video_bitrate);

        // 每次创建视图时码率重置为 3M
        use_bitrate_table = false;
        // Bitrate is not restored: each new view writes the 3M step back, so the bitrate cycle
        // always starts at "3000" with the table flag off.
        SPStaticUtils.put(KEY_USE_BITRATE_TABLE, false);
        SPStaticUtils.put(KEY_VIDEO_BITRATE, "3000");

        // Reads back the value just written, so video_bitrate is "3000" here.
        video_bitrate = SPStaticUtils.getString(KEY_VIDEO_BITRATE);

        mVideoBitrate.setText("3M");

        mVideoBitrate.setOnClickListener(this::handleBitrateClick);

        // Default SharedPreferences, captured by the bluetooth and record lambdas below and passed
        // to their handlers.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());

        mSettings = view.findViewById(R.id.btn_settings);
        mRecord = view.findViewById(R.id.btn_record);
        mVideoOrientationToggle = view.findViewById(R.id.video_orientation_toggle);

        mSettings.setOnClickListener(v -> handleBluetoothMicClick(sharedPreferences, v));
        mRecord.setOnClickListener(v -> handleRecordClick(sharedPreferences, v));

        // 设置视频方向切换按钮的点击事件
        if (mVideoOrientationToggle != null) {
            // 确保默认值为竖屏（false）
            boolean isLandscape = SPStaticUtils.getBoolean("video_orientation_portrait", false);
            // 根据当前保存的配置更新按钮文本
            mVideoOrientationToggle.setText(isLandscape ? "横屏" : "竖屏");
            
            // 设置点击事件用于切换文本
            mVideoOrientationToggle.setOnClickListener(this::handleOrientationClick);
        }
        return view;
    }

    /**
     * Flips the flag stored under video_orientation_portrait, where true is labelled 横屏 and false
     * 竖屏, and writes the matching "video_orientation" code: "1" for portrait and "0" for
     * landscape. Example: the flag is false and the label reads 竖屏; a click stores true and "0",
     * and the label becomes 横屏. The activity is then recreated so that it is rebuilt under the new
     * setting.
     */
    private void handleOrientationClick(View view) {
        boolean isLandscape = SPStaticUtils.getBoolean("video_orientation_portrait", false);
        // 切换状态并保存到SP
        SPStaticUtils.put("video_orientation_portrait", !isLandscape);
        // 视频方向跟随按钮（竖屏 "1"，横屏 "0"）
        SPStaticUtils.put("video_orientation", isLandscape ? "1" : "0");
        // 更新按钮文本
        if(isLandscape){
            mVideoOrientationToggle.setText("竖屏");
        }else{
            mVideoOrientationToggle.setText("横屏");
        }

        // 重新创建Activity以应用新的方向
        if (getActivity() != null) {
            getActivity().recreate();
        }
    }

    /**
     * 处理延迟设置点击
     */
    private void handleLatencyClick(View view) {
        // Cycles 2000 → 5000 → 15000 → 30000 → 500 → 2000 ms. The cycle is keyed on the field, not
        // on a fresh read from storage. An unknown value matches no branch and is kept as it is.
        int l_latency = latency;
        if (l_latency == 2000) {
            latency = 5000;
            mLatency.setText("5s");
            mLatency.setTextSize(15);

        } else if (l_latency == 5000) {
            latency = 15000;
            mLatency.setText("15s");
            mLatency.setTextSize(15);

        } else if (l_latency == 15000) {
            latency = 30000;
            mLatency.setText("30s");
            mLatency.setTextSize(15);

        } else if (l_latency == 30000) {
            latency = 500;
            mLatency.setText("0.5s");
            mLatency.setTextSize(15);

        } else if (l_latency == 500) {
            latency = 2000;
            mLatency.setText("2s");
            mLatency.setTextSize(15);

        }
        // 对讲连接之外的连接都使用新的延迟
        connectionList = connectionBox.getAll();
        // Names containing "(对讲)" keep their own latency. Every other stored connection gets the
        // new value and is written back with its own put.
        for (Connection conn : connectionList) {
            if (!conn.name.contains("(对讲)")) {
                conn.latency = latency;
                connectionBox.put(conn);
            }
        }

        // Saved after the connections under KEY_LATENCY, which is where onCreateView and
        // handleConnectionsChanged read the label from.
        SPStaticUtils.put(KEY_LATENCY, latency);
    }

    /**
     * 处理分辨率设置点击
     */
    private void handleResolutionClick(View view) {
        // Re-reads the stored code rather than trusting the field, then steps 1 → 2 → 3 → 1 (1080P
        // → 720P → 540P → 1080P). With an unmatched code no branch runs, and new_video_size_list
        // keeps its previous value (empty on the first click); that value is then stored and
        // posted.
        video_size_list = SPStaticUtils.getString(KEY_VIDEO_SIZE_LIST, "1");
        if (video_size_list.equals("1")) {
            mResolution.setText("720P");
            new_video_size_list = "2";
        } else if (video_size_list.equals("2")) {
            mResolution.setText("540P");
            new_video_size_list = "3";
        } else if (video_size_list.equals("3")) {
            mResolution.setText("1080P");
            new_video_size_list = "1";
        }

        SPStaticUtils.put( KEY_VIDEO_SIZE_LIST, new_video_size_list);
        // postValue delivers the code to observers of the activity-scoped model on the main
        // thread, not synchronously.
        commonViewModel.videoSizeList.postValue(new_video_size_list);
    }

    /**
     * 处理比特率模式设置点击
     */
    private void handleBitrateModeClick(View view) {
        // Toggles between "1" (VBR) and "2" (CBR). Any stored value other than "1" is treated as
        // CBR and becomes "1".
        video_bitrate_mode = SPStaticUtils.getString(KEY_VIDEO_BITRATE_MODE, "1");

        System.out.println("mVideoBitrateMode:" + video_bitrate_mode);
        if (video_bitrate_mode.equals("1")) {
            System.out.println("11");
            mVideoBitrateMode.setText("CBR");
            new_video_bitrate_mode = "2";
        } else {
            System.out.println("22");
            mVideoBitrateMode.setText("VBR");
            new_video_bitrate_mode = "1";
        }

        SPStaticUtils.put(KEY_VIDEO_BITRATE_MODE, new_video_bitrate_mode);


        commonViewModel.videoBitrateMode.postValue(new_video_bitrate_mode);
    }

    /**
     * 处理比率设置点击
     */
    private void handleBitrateClick(View view) {
        // Three-step cycle keyed on the stored flag and value: 3M ("3000") → 5M ("5000") → 1.5M
        // (flag true, value "1") → back to 3M with the flag cleared. If the flag is off and the
        // value is neither "3000" nor "5000", no branch runs and storage is left unchanged.
        use_bitrate_table = SPStaticUtils.getBoolean(KEY_USE_BITRATE_TABLE);

        video_bitrate = SPStaticUtils.getString(KEY_VIDEO_BITRATE);

        if (use_bitrate_table) {
            mVideoBitrate.setText("3M");
            SPStaticUtils.put(KEY_USE_BITRATE_TABLE, false);
            SPStaticUtils.put( KEY_VIDEO_BITRATE, "3000");
            use_bitrate_table = false;

        } else if (!use_bitrate_table && video_bitrate.equals("3000")) {
            mVideoBitrate.setText("5M");
            SPStaticUtils.put(KEY_VIDEO_BITRATE, "5000");

        }  else if (!use_bitrate_table && video_bitrate.equals("5000")) {

            mVideoBitrate.setText("1.5M");
            SPStaticUtils.put( KEY_USE_BITRATE_TABLE, true);
            SPStaticUtils.put( KEY_VIDEO_BITRATE, "1");
            use_bitrate_table = true;
        }

        commonViewModel.videoSizeList.postValue(new_video_bitrate);
    }


    /**
     * 处理蓝牙耳机点击
     */
    private void handleBluetoothMicClick(SharedPreferences sharedPreferences, View view) {
        // The field is flipped inside the call, so setSettingView draws the new state. The field
        // only mirrors "use_bluetooth" once onResume or onHiddenChanged has loaded it.
        setSettingView(isBluetoothMicEnable = !isBluetoothMicEnable);
        SharedPreferences.Editor editor = sharedPreferences.edit();


        if (isBluetoothMicEnable) {
            // The audio source key is only written when enabling; turning the mic off leaves the
            // last source stored.
            editor.putString("bluetooth_src_key", "audio_src_default");
        }

        editor.putBoolean("use_bluetooth", isBluetoothMicEnable);
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // values.
        editor.apply();

        commonViewModel.isUsingBle.postValue(isBluetoothMicEnable);
    }

    /**
     * 处理录制点击
     */
    private void handleRecordClick(SharedPreferences sharedPreferences, View view) {
        // Same pattern as the bluetooth handler: flip the flag, redraw, store it under
        // "pref_mp4rec_key", then post it.
        setRecordView(isRecordEnable = !isRecordEnable);


        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("pref_mp4rec_key", isRecordEnable);
        editor.apply();

        commonViewModel.isRecordEnable.postValue(isRecordEnable);
    }

    /**
     * Observed from isLiveOn. While live, every control except the orientation toggle is disabled,
     * and the record button is also dimmed to half opacity.
     */
    private void handleLiveStateChanged(Boolean aIsLiveOn) {
        System.out.println("wwwwwwwwwwwq " + aIsLiveOn);
        mLatency.setEnabled(!aIsLiveOn);
        mResolution.setEnabled(!aIsLiveOn);
        mVideoBitrateMode.setEnabled(!aIsLiveOn);
        mVideoBitrate.setEnabled(!aIsLiveOn);
        mSettings.setEnabled(!aIsLiveOn);
        mRecord.setEnabled(!aIsLiveOn);
        mRecord.setAlpha(aIsLiveOn ? 0.5f : 1.0f);

    }

    /**
     * 处理回传改变
     *
     * @param connections 回传
     */
    private void handleConnectionsChanged(Box connections) {
        // The box contents are only checked for being non-empty, and the first connection is only
        // logged; the label comes from the stored KEY_LATENCY. An empty box leaves the label
        // untouched. Here the 0.5s step is drawn at text size 12, against 15 elsewhere.
        connectionList = connections.getAll();
        if (connectionList.size() > 0) {

            latency = SPStaticUtils.getInt(KEY_LATENCY);
            Connection connection = connectionList.get(0);
            System.out.println("latency:" + connection.latency);
            if (latency == 2000) {
                mLatency.setText("2s");
                mLatency.setTextSize(15);

            } else if (latency == 5000) {
                mLatency.setText("5s");
                mLatency.setTextSize(15);

            }else if (latency == 15000) {
                mLatency.setText("15s");
                mLatency.setTextSize(15);

            }else if (latency == 30000) {
                mLatency.setText("30s");
                mLatency.setTextSize(15);

            }else if (latency == 500) {
                mLatency.setText("0.5s");
                mLatency.setTextSize(12);

            }
        }
    }

    /**
     * Both states keep the same background and text. Only the text colour shows the state: red
     * when recording is on, white when it is off.
     */
    private void setRecordView(boolean isRecordOn) {
        if (isRecordOn) {
            mRecord.setBackgroundColor(requireActivity().getResources().getColor(R.color.GRAY_700_A100, null));
            mRecord.setTextColor(requireActivity().getResources().getColor(R.color.RED, null));
            mRecord.setText("REC");
        } else {
            mRecord.setBackgroundColor(requireActivity().getResources().getColor(R.color.GRAY_700_A100, null));
            mRecord.setTextColor(requireActivity().getResources().getColor(R.color.white, null));
            mRecord.setText("REC");
        }
    }

    /**
     * 设置蓝牙耳机视图
     *
     * @param isBluetoothMicEnable 是否打开耳机
     */
    private void setSettingView(boolean isBluetoothMicEnable) {
        // The button stays at 0.3 alpha in both states; only the background switches between blue
        // (on) and gray (off).
        if (isBluetoothMicEnable) {
            mSettings.setAlpha(0.3f);
            mSettings.setBackgroundColor(requireActivity().getResources().getColor(R.color.blue, null));
        } else {
            mSettings.setAlpha(0.3f);
            mSettings.setBackgroundColor(requireActivity().getResources().getColor(R.color.GRAY_700_A100, null));
        }


    }

    /**
     * Reloads both toggle flags from the default preferences whenever visibility changes. This way
     * the fields and the button looks match what is stored before the next tap flips them.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());

        isBluetoothMicEnable = sharedPreferences.getBoolean("use_bluetooth", false);
        isRecordEnable = sharedPreferences.getBoolean("pref_mp4rec_key", false);
        setSettingView(isBluetoothMicEnable);
        setRecordView(isRecordEnable);
    }

    /**
     * Same reload as onHiddenChanged. It is needed because both flag fields start false, and a
     * first tap would otherwise flip from that default rather than from the stored value.
     */
    @Override
    public void onResume() {
        super.onResume();
        //fragment 实现onResume 刷新数据
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());

        isBluetoothMicEnable = sharedPreferences.getBoolean("use_bluetooth", false);
        isRecordEnable = sharedPreferences.getBoolean("pref_mp4rec_key", false);
        setSettingView(isBluetoothMicEnable);
        setRecordView(isRecordEnable);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both models are scoped to the activity, so other fragments of that activity get the same
        // instances and see the posts made by the click handlers.
        commonViewModel = new ViewModelProvider(requireActivity()).get(CommonViewModel.class);
        connectionViewModel = new ViewModelProvider(requireActivity()).get(ConnectionViewModel.class);
        // The observers are tied to the view lifecycle, so an observer registered on an earlier
        // view is gone before this registers again.
        subcribeViewModel();
        // The update check runs every time the view is created.
        checkUpgrade();

        // USB 摄像头界面下隐藏方向切换按钮
        if (getActivity() instanceof UsbCameraActivity) {
            if (mVideoOrientationToggle != null) {
                mVideoOrientationToggle.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 订阅ViewModel
     */
    private void subcribeViewModel() {
        // The observers are bound to this view's lifecycle, so they are removed when the view is
        // destroyed.
        commonViewModel.isLiveOn.observe(getViewLifecycleOwner(), this::handleLiveStateChanged);
        connectionViewModel.connections.observe(getViewLifecycleOwner(), this::handleConnectionsChanged);
    }

    public void checkUpgrade() {
        // Builds an XUpdate request whose base comes from the "media.base" system property, with a
        // fixed fallback. The result is shown through CustomUpdatePrompter, and the check starts
        // at once.
        XUpdate.newBuild(requireActivity())
                .updateUrl(System.getProperty("media.base", "https://media.example") + "/app/update.broadcaster/android")
                .updatePrompter(new CustomUpdatePrompter())
                .update();
    }
}

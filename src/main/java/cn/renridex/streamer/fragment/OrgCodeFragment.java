/*
 * Pairs the app with an institution by scanning a QR code. The scan button asks for permissions,
 * then starts an XQRCode scan with request code 1. The result returns through onActivityResult,
 * which passes successful scans to handleScanResult. A code of the expected form is saved to
 * shared preferences along with auth_type 1, which CameraNoSpinnerFragment reads later. While
 * CommonViewModel reports live streaming, the scan button is disabled and dimmed; a privacy policy
 * link opens in an external viewer.
 */
package cn.renridex.streamer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.streamer.R;
import cn.renridex.streamer.SocketUtils;
import cn.renridex.streamer.preference.SettingsActivity;
import cn.renridex.streamer.utils.PermissionUtils;
import cn.renridex.streamer.viewmodels.CommonViewModel;
import cn.renridex.streamer.viewmodels.ConnectionViewModel;

import com.blankj.utilcode.util.SPStaticUtils;
import com.xuexiang.xqrcode.XQRCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@link Fragment} 二维码机构码扫描.
 */
public class OrgCodeFragment extends Fragment {
    private ConnectionViewModel connectionViewModel;
    private CommonViewModel commonViewModel;

    private AppCompatImageButton mBtnScan;

    private ActivityResultLauncher<Intent> mSettingsActivityResultLauncher;

    private SocketUtils socketUtils;

    // Tracks consecutive clicks
    private int clickCount = 0;
    private long lastClickTime = 0;

    private void subscribe() {
        commonViewModel.isLiveOn.observe(getViewLifecycleOwner(), this::onLiveOnChanged);
    }

    private void onLiveOnChanged(Boolean onLive) {
        mBtnScan.setEnabled(!onLive);
        mBtnScan.setAlpha(onLive ? 0.5f : 1);
    }

    private void onScanButtonClicked(View view) {
        System.out.println("扫描机构码按钮点击");
        // The scan starts only after the permission is granted.
        PermissionUtils.checkAndRequestPermissions(requireActivity(), PermissionUtils.PERMISSION_REQUEST_CODE_SCAN, new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // Request code 1 is the value handleScanResult checks before it parses the result.
                XQRCode.startScan(OrgCodeFragment.this, 1);
            }

            @Override
            public void onPermissionDenied() {
                // On denial, a dialog names the blocked feature and no scan starts.
                PermissionUtils.showPermissionDeniedDialog(OrgCodeFragment.this.requireActivity(), "扫描机构码");
            }
        });
    }

    private void onPrivacyPolicyClicked(View view) {
        try {
            // The address comes from a string resource and is opened with ACTION_VIEW. Any
            // exception, such as no app being able to handle it, becomes a short toast instead.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.privacy_policy_link))));
        } catch (Exception e) {
            Toast.makeText(requireActivity(), "无法打开链接", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("扫码结果2：");
        System.out.println(data);
        System.out.println("requestCode:" + requestCode);
        System.out.println("resultCode:" + resultCode);
        // -1 is Activity.RESULT_OK, so cancelled or failed scans stop here without any message.
        if (resultCode != -1) {
            return;
        }
        handleScanResult(requestCode, data);
    }

    private void handleScanResult(int requestCode, @Nullable Intent data) {
        // A missing intent or missing extras bundle is ignored silently.
        if (data == null || data.getExtras() == null) return;
        Bundle bundle = data.getExtras();
        // result_type 1 is treated as decoded text in result_data and 2 as a parse failure. Any
        // other value shows nothing.
        if (bundle.getInt("result_type") == 1) {
            if (1 == requestCode) {
                String result = bundle.getString("result_data");
                System.out.println("result::" + result);
                // 通过正则表达式，获取result里用|分割的后面一部分
                Pattern pattern = Pattern.compile("^(.*)\\|([A-Z0-9]{10,20})$");
                // Group 2 must be 10 to 20 uppercase letters or digits after the last "|". For
                // example, "abc|AB12CD34EF" yields "AB12CD34EF". Lowercase letters, a shorter tail
                // or no "|" fall through to the invalid-code toast.
                Matcher matcher = pattern.matcher(result);
                if (matcher.find()) {
                    // The third argument commits auth_type synchronously. A value of 1 makes
                    // CameraNoSpinnerFragment turn spinner positions into camera numbers.
                    SPStaticUtils.put("auth_type", 1, true);
                    SPStaticUtils.put("org_code", matcher.group(2));
                    Toast.makeText(requireActivity(), R.string.institution_connection_pairing_succeeded, Toast.LENGTH_LONG).show();
                    // Returning here keeps the invalid-code toast for unmatched results only.
                    return;
                }
                Toast.makeText(requireActivity(), R.string.institution_code_is_invalid, Toast.LENGTH_LONG).show();
            }
        } else if (bundle.getInt("result_type") == 2) {
            Toast.makeText(requireActivity(), R.string.failed_to_parse_the_qr_code, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_code, container, false);
        mBtnScan = view.findViewById(R.id.btn_scan);
        mBtnScan.setOnClickListener(this::onScanButtonClicked);


        // 初始化 ActivityResultLauncher
        mSettingsActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onSettingsActivityResult
        );

        return view;
    }

    /**
     * Receives the result of the launcher registered in onCreateView. Result code 202 from the
     * settings screen finishes the host activity.
     */
    private void onSettingsActivityResult(ActivityResult result) {
        if (result.getResultCode() == 202) {
            requireActivity().finish();
        }
    }

    // Opens the settings after ten quick consecutive clicks
    private void openSettings() {
        if (mSettingsActivityResultLauncher != null) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime < 1000) {
                clickCount++;
            } else {
                clickCount = 0;
            }
            System.out.println("clickCount:" + clickCount);
            if (clickCount >= 10) {
                Intent intent = new Intent(requireActivity(), SettingsActivity.class);
                mSettingsActivityResultLauncher.launch(intent);
            }
            lastClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize common view model
        commonViewModel = new ViewModelProvider(requireActivity()).get(CommonViewModel.class);

        // Initialize connection view model
        connectionViewModel = new ViewModelProvider(requireActivity()).get(ConnectionViewModel.class);


        // 显示版本号
        TextView versionText = view.findViewById(R.id.version);
        versionText.setText("v_5.0.1");

        // 在onViewCreated中设置点击监听器
        TextView privacyPolicy = view.findViewById(R.id.privacy_policy);
        // findViewById returns null when fragment_org_code has no privacy_policy view, so the
        // listener is attached only if that view exists.
        if (privacyPolicy != null) {
            privacyPolicy.setOnClickListener(this::onPrivacyPolicyClicked);
        }
        // Subscribing last ensures commonViewModel is set before the first isLiveOn value reaches
        // onLiveOnChanged.
        subscribe();
    }

}

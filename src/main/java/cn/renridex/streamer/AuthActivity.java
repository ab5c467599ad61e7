/*
 * Lets the user enter or paste a six-digit authorization code. The code is checked against a
 * strict pattern and saved with related flags in SPStaticUtils preferences. The user is then sent
 * to UsbCameraActivity or MainActivity, depending on the USB camera preference, and the screen
 * closes. The last entered code is restored into the field on creation. The two buttons are wired
 * through AuthClickListener with indices 0 and 1.
 */
package cn.renridex.streamer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import cn.renridex.streamer.databinding.ActivityAuthBinding;
import cn.renridex.streamer.viewmodels.CommonViewModel;
import cn.renridex.streamer.viewmodels.ConnectionViewModel;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthActivity extends AppCompatActivity  {
    private static final String TAG = "AuthActivity";

    private ActivityAuthBinding binding;


    private ConnectionViewModel connectionViewModel;

    private CommonViewModel commonViewModel;

    private String authCode;


    public static void showToast(String msg) {
        ToastUtils.showLong(msg);
    }

    /**
     * Static bridge that lets outside callers reach the private paste handler.
     */
    public static void onPasteClicked(AuthActivity authActivity, View v) {
        authActivity.pasteAuthCode(v);
    }

    /**
     * Static bridge that lets outside callers reach the private connect handler.
     */
    public static void onConnectClicked(AuthActivity authActivity,View v) {
        authActivity.connectWithAuthCode(v);
    }

    private void connectWithAuthCode(View v) {

        authCode = binding.authCode.getText().toString();
        System.out.println("value:" + authCode);
        checkAuthCode();
    }


    /**
     * Only the text of the first clip item is used, and nothing changes when the clipboard is
     * empty or holds no text.
     */
    private void pasteAuthCode(View v) {
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence clipText = clip.getItemAt(0).getText();
                if (clipText != null) {
                    binding.authCode.setText(clipText);
                }
            }
        }
    }

    /**
     * Blank input is rejected first. The regex then runs on the untrimmed text, so it needs
     * exactly six ASCII digits: "123456" passes, while "12345" or " 123456" fail.
     */
    private void checkAuthCode() {
        if (authCode == null || authCode.trim().isEmpty()) {
            Toast.makeText(this, "请先填写[授权码]，或扫描[机构码]", Toast.LENGTH_LONG).show();
            return;
        }
        String regex = "^([0-9]{6})$";
        Pattern pattern = Pattern.compile(regex);

        Matcher matcher =  pattern.matcher(authCode);
        boolean matchFound =  matcher.find();
        if(!matchFound) {
            Toast.makeText(this, "授权码不合法", Toast.LENGTH_LONG).show();
            return;
        }
        // These values are saved before the next screen starts. last_input_auth_code is what
        // onCreate puts back into the field.
        SPStaticUtils.put("auth_type",2);
        SPStaticUtils.put("auth_code", authCode);
        SPStaticUtils.put("last_input_auth_code", authCode);
        SPStaticUtils.put("camera_no", 0);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference default comes from a string resource parsed as a boolean.
        boolean usbCamera = sp.getBoolean(getString(R.string.usb_camera_key), Boolean.parseBoolean(getString(R.string.usb_camera_default)));
        if (usbCamera) {
            Intent intent = new Intent(this, UsbCameraActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

        // Finishing removes this screen, so Back from the camera screen does not return here.
        finish();
    }

    private void observe() {
        // Toast messages from the shared view model go to a MultiObserver tied to this activity's
        // lifecycle.
        commonViewModel.getToastMessage().observe(this, new MultiObserver(0));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAuthBinding.inflate(this.getLayoutInflater());
        setContentView(binding.getRoot());

        // ViewModelProvider returns the same instance across configuration changes of this
        // activity.
        commonViewModel = new ViewModelProvider(this).get(CommonViewModel.class);

        binding.authCode.setText(SPStaticUtils.getString("last_input_auth_code"));
        binding.btnConnect.setOnClickListener(new AuthClickListener(this,0));

        binding.btnPaste.setOnClickListener(new AuthClickListener(this,1));
    }


}

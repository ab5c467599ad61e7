/*
 * Tally display for one camera. It fills the TallyFragment fields mTally and mCameraNo from its
 * own layout and shows the camera number, first from a stored preference and then from the shared
 * CommonViewModel. When tallyChange receives a state code, it colours the tally area and sets a
 * matching status label.
 */
package cn.renridex.streamer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.streamer.R;
import cn.renridex.streamer.viewmodels.CommonViewModel;

import com.blankj.utilcode.util.SPStaticUtils;

public class USBCameraTallyFragment extends TallyFragment {
    private CommonViewModel commonViewModel;
    private TextView mTallyStatusText;

    /**
     * String.valueOf on an Integer writes the text null for a null value.
     */
    private void setCameraNoText(Integer it) {
        mCameraNo.setText(String.valueOf(it));
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_usb_camera_tally, container, false);
        mTally = view.findViewById(R.id.tally);
        mCameraNo = view.findViewById(R.id.camera_no);
        mTallyStatusText = view.findViewById(R.id.tally_status_text);
        System.out.println("onCreateView 1");
        // The stored number is shown until the ViewModel's camera number is delivered to the
        // observer.
        mCameraNo.setText(String.valueOf(SPStaticUtils.getInt("camera_no")));
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commonViewModel = new ViewModelProvider(requireActivity()).get(CommonViewModel.class);
        // Observer tied to this view's lifecycle, so it is removed when the view is destroyed.
        commonViewModel.getCameraNo().observe(getViewLifecycleOwner(), res -> setCameraNoText(res));
    }

    @Override
    public void tallyChange(String code) {
        System.out.println("tallyChange " + code + " " + cameraNo);
        // Only the four listed codes change the view. Any other code leaves the colour and label
        // as they were.
        switch (code) {
            case "preview":
                mTally.setBackgroundColor(getResources().getColor(R.color.green_light));
                mTallyStatusText.setText(getResources().getText(R.string.tally_preview));
                break;
            case "program":
                mTally.setBackgroundColor(getResources().getColor(R.color.red_light));
                mTallyStatusText.setText(getResources().getText(R.string.tally_program));
                break;
            case "error":
                mTally.setBackgroundColor(getResources().getColor(R.color.yellow_light));
                mTallyStatusText.setText(getResources().getText(R.string.tally_disconnect));
                break;
            case "default":
                mTally.setBackgroundColor(getResources().getColor(R.color.grey_light));
                mTallyStatusText.setText(getResources().getText(R.string.tally_waiting));
                break;
            default:
                break;
        }
    }
}

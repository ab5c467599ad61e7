/*
 * Camera-screen tally display. onCreateView binds the inherited mTally container and a status
 * label. tallyChange recolours that container and relabels the text for each tally message.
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

import cn.renridex.streamer.R;

/**
 * {@link TallyFragment} subclass that contains just a simple {@link #mTally}
 * and corresponding text.
 *
 */
public class CameraTallyFragment extends TallyFragment {

    private TextView mTallyStatusText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_tally, container, false);
        // The tally view in fragment_camera_tally must be a ConstraintLayout, or this cast throws.
        mTally = (ConstraintLayout) view.findViewById(R.id.tally);
        mTallyStatusText = view.findViewById(R.id.tally_status_text);
        System.out.println("onCreateView 2");
        return view;
    }

    @Override
    public void tallyChange(String msg) {
        System.out.println("tallyChange "+ msg+" "+cameraNo);
        // Only four strings are recognised: preview gives green, program red, default grey and
        // error yellow, each with its own label. Any other message leaves the current colour and
        // text unchanged.
        switch (msg) {
            case "preview":
                mTally.setBackgroundResource(R.drawable.tally_green);
                // getResources needs the fragment to be attached to a host, so tallyChange must
                // only be called while the fragment is added.
                mTallyStatusText.setText(getResources().getText(R.string.tally_preview));
                break;
            case "program":
                mTally.setBackgroundResource(R.drawable.tally_red);
                mTallyStatusText.setText(getResources().getText(R.string.tally_program));
                break;
            case "default":
                mTally.setBackgroundResource(R.drawable.tally_grey);
                mTallyStatusText.setText(getResources().getText(R.string.tally_waiting));
                break;
            case "error":
                mTally.setBackgroundResource(R.drawable.tally_yellow);
                mTallyStatusText.setText(getResources().getText(R.string.tally_disconnect));
                break;
        }
    }

}

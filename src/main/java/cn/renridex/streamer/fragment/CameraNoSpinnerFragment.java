/*
 * Lists the camera connections stored in ObjectBox in a spinner. It keeps the chosen camera in
 * step across the spinner, CommonViewModel.setCameraNo and each connection's active flag.
 * onViewCreated creates the adapter before subscribing, so each change of the connections LiveData
 * reruns initData against a ready adapter and spinner. initData rebuilds the list and restores the
 * selection according to the stored auth_type. It then installs the listener that writes a new
 * choice back to the box. The spinner is disabled while isLiveOn is true.
 */
package cn.renridex.streamer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.streamer.Connection;
import cn.renridex.streamer.ObjectBox;
import cn.renridex.streamer.R;
import cn.renridex.streamer.viewmodels.CommonViewModel;
import cn.renridex.streamer.viewmodels.ConnectionViewModel;
import cn.renridex.streamer.viewmodels.ToastViewModel;

import com.blankj.utilcode.util.SPStaticUtils;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Fragment} subclass that contains just a simple
 * {@link #mCameraNoSpinner} and corresponding text.
 *
 */
public class CameraNoSpinnerFragment extends Fragment {

    private static final String TAG = "CameraNoSpinnerFragment";

    private ConnectionViewModel connectionViewModel;
    private CommonViewModel commonViewModel;

    private AppCompatSpinner mCameraNoSpinner;
    private TextView mCameraNo;

    private ToastViewModel toastViewModel;
    private String type;

    /**
     * Holds the number of the last active listed camera. If no listed connection is active, it
     * keeps its previous value, which starts at 0.
     */
    private int cameraNo;
    private ArrayAdapter<String> adapter;
    private ArrayList<String> items = new ArrayList<>();

    private boolean isSpinnerInitialized = false;

    public CameraNoSpinnerFragment() {
        // Required empty public constructor
    }

    public CameraNoSpinnerFragment(String type) {
        this.type = type;
    }


    private void subscribe() {
        connectionViewModel.connections.observe(getViewLifecycleOwner(), this::onConnectionsChanged);
        commonViewModel.isLiveOn.observe(getViewLifecycleOwner(), this::onIsLiveOnChanged);
    }

    void onIsLiveOnChanged(Boolean isLiveOn) {
        mCameraNoSpinner.setEnabled(!isLiveOn);
    }

    /**
     * The emitted box is ignored, because initData rereads everything through ObjectBox.get().
     */
    void onConnectionsChanged(Box connectionBox) {

        initData();
    }

    public void initData() {
        Box connectionBox = ObjectBox.get().boxFor(Connection.class);

        items = new ArrayList<>();
        List<Connection> list = connectionBox.getAll();
        // Only connections of type "camera" whose streamid contains "c_" are listed, in box order.
        // If several of them are active, the last one sets cameraNo.
        for (int i = 0; i < list.size(); i++) {
            Connection connection = list.get(i);
            if (connection.type.equals("camera")) {
                System.out.println(list.get(i));
                if (list.get(i).streamid.contains("c_")) {
                    items.add(list.get(i).name);
                    if (connection.active) {
                        cameraNo = connection.number;
                    }

                }
            }
        }
        // The adapter is refilled with clear and addAll, not through the items field, because
        // items was just replaced by a new list that the adapter does not hold.
        adapter.clear();
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
        // auth_type is read from shared preferences, where OrgCodeFragment stores 1 after a valid
        // institution code scan. The listener below captures this value.
        int auth_type = SPStaticUtils.getInt("auth_type");
        System.out.println("3.auth_type:" + auth_type);

        switch (auth_type) {
            case 0:
                break;
            case 1:
                System.out.println("auth_type:111111");
                // This relies on connection number N sitting at position N-1. For example, an
                // active connection numbered 3 selects the third listed entry.
                mCameraNoSpinner.setSelection(cameraNo - 1, false);
                break;
            case 2:
                System.out.println("auth_type:222222");
                // The first entry is shown, but cameraNo still holds the active connection's
                // number, and that number is what gets published below.
                mCameraNoSpinner.setSelection(0, false);
                break;
        }
        commonViewModel.setCameraNo(cameraNo);

        // Each initData call replaces the previous listener, so the listener always uses the
        // auth_type read in the latest call.
        mCameraNoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                System.out.println("onItemSelected " + pos);
                System.out.println("isSpinnerInitialized " + pos + " " + cameraNo);
                switch (auth_type) {
                    case 0:
                        break;
                    case 1:
                        // Converts position to number: picking position 2 sets cameraNo to 3.
                        cameraNo = pos + 1;
                        commonViewModel.setCameraNo(cameraNo);
                        break;
                    case 2:
                        // The position is not turned into a number here; the current cameraNo is
                        // simply published again.
                        commonViewModel.setCameraNo(cameraNo);
                        break;
                }

                Box connectionBox = ObjectBox.get().boxFor(Connection.class);
                List<Connection> list = connectionBox.getAll();
                int item = 0;
                for (int i = 0; i < list.size(); i++) {
                    Connection connection = list.get(i);
                    if (connection.type.equals("camera")) {
                        // Example with camera entries A "c_1", B "x" and C "c_2", and pos 1. A
                        // compares 1 with 0 and is cleared. B is cleared without advancing item. C
                        // compares 1 with 1 and becomes active.
                        System.out.println("pos:" + pos + " type:" + connection.type + " i:" + i + " " + connection.streamid);
                        // pos indexes the spinner's list, the camera entries with "c_" as initData
                        // builds it; item counts those entries here.
                        connection.active = connection.streamid.contains("c_") && pos == item++;
                        connectionBox.put(connection);
                    }
                }


                System.out.println("cameraNo:" + commonViewModel.getCameraNo().getValue());
                System.out.println("onItemSelected." + pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_no, container, false);
        mCameraNoSpinner = view.findViewById(R.id.camera_no_spinner);
        mCameraNo = view.findViewById(R.id.camera_no_spinner_text);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toastViewModel = new ViewModelProvider(requireActivity()).get(ToastViewModel.class);
        // Initialize common view model
        commonViewModel = new ViewModelProvider(requireActivity()).get(CommonViewModel.class);
        // Initialize connection view model

        connectionViewModel = new ViewModelProvider(requireActivity()).get(ConnectionViewModel.class);

        // The adapter must exist before subscribe runs, since initData clears and refills it.
        adapter = new ArrayAdapter<>(requireActivity(), R.layout.spinner_item, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        mCameraNoSpinner.setAdapter(adapter);

        subscribe();

    }
}

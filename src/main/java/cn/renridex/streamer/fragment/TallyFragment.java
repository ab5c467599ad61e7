/*
 * Turns tally messages from a shared socket into a preview, program or error state for this
 * camera. onViewCreated wires three CommonViewModel streams: the organisation code makes the
 * socket join, the camera number is stored and passed on to the socket, and each tally JSON is
 * parsed by onTallyChange. The resulting state goes to tallyChange, which is empty here, so it
 * only has an effect where a subclass overrides it.
 */
package cn.renridex.streamer.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.streamer.SocketUtils;
import cn.renridex.streamer.viewmodels.CommonViewModel;
import cn.renridex.streamer.viewmodels.ConnectionViewModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TallyFragment extends Fragment {

    protected TextView mCameraNo; //摄像机号
    protected ConstraintLayout mTally; //tally
    private SocketUtils socketUtils;
    protected CommonViewModel commonViewModel;
    protected ConnectionViewModel connectionViewModel;

    protected int cameraNo = 0;
    protected boolean isPrg = false;
    private Boolean isConnected = false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        connectionViewModel = new ViewModelProvider(requireActivity()).get(ConnectionViewModel.class);
        commonViewModel = new ViewModelProvider(requireActivity()).get(CommonViewModel.class);
        // These observers only deliver once the view lifecycle is started, which is after
        // onViewCreated returns. So initSocket below has already set socketUtils before any
        // handler uses it.
        commonViewModel.getOrgCode().observe(getViewLifecycleOwner(), this::handleOrgCodeChanged);

        System.out.println("commonViewModel.getCameraNo:" + commonViewModel.getCameraNo().getValue());

        commonViewModel.getCameraNo().observe(getViewLifecycleOwner(), this::handleCameraNoChanged);
        commonViewModel.getTally().observe(getViewLifecycleOwner(), this::handleTallyJson);
        initSocket();
    }


    /**
     * 初始化Socket
     */
    private void initSocket() {
        // The null check means each fragment instance initialises and starts the shared
        // SocketUtils only once, even if its view is created again.
        if (socketUtils == null) {
            socketUtils = SocketUtils.getInstance();
            socketUtils.init(requireActivity(), commonViewModel);
            socketUtils.startSocket();
        }
    }

    /**
     * 处理订阅socket.join码更改
     *
     * @param orgCode 组织代码
     */
    private void handleOrgCodeChanged(String orgCode) {

        System.out.println("[socketUtils]getOrgCode " + (socketUtils == null) + " orgCode:" + orgCode);
        // An empty code is skipped, so no join is sent until a real code arrives.
        if (!orgCode.isEmpty()) {
            //订阅topic
            System.out.println("join...1");
            socketUtils.join(orgCode);
        }
    }

    /**
     * 处理摄像机更改
     *
     * @param aCameraNo 新的摄像机号
     */
    private void handleCameraNoChanged(Integer aCameraNo) {
        System.out.println("[socketUtils]getCameraNo camera_no::" + aCameraNo);
        // Stored before changeCameraNo, so the program check in onTallyChange compares against the
        // new number.
        cameraNo = aCameraNo;
        socketUtils.changeCameraNo();
    }

    /**
     * 处理tally json改变
     *
     * @param aTallyJson tally
     */
    private void handleTallyJson(JSONObject aTallyJson) {
        System.out.println("onChanged");
        System.out.println(aTallyJson);
        onTallyChange(aTallyJson);
    }

    /**
     * Dispatches on "cmd": "join" gives preview, "error" gives error, and any other command is
     * ignored. For "switch" the state is first set to preview, then to program if data.prgs lists
     * cameraNo. Example: with prgs [2, 5], cameraNo 5 ends in program, while cameraNo 3 stays at
     * preview. A missing "cmd" or "data" throws before any change; a missing "prgs" throws after
     * preview is already set.
     */
    private void onTallyChange(JSONObject jsonObject) {

        try {
            String cmd = (String) jsonObject.get("cmd");

            switch (cmd) {
                case "join":
                    System.out.println("join " + cameraNo);
                    tallyChange("preview");
                    break;
                case "switch":
                    System.out.println("switch " + cameraNo);
                    JSONObject data = (JSONObject) jsonObject.get("data");
                    System.out.println("2.switch " + cameraNo);

                    tallyChange("preview");
                    System.out.println("3.switch " + cameraNo);
                    System.out.println("4.switch " + cameraNo);
                    JSONArray prgs = data.getJSONArray("prgs");

                    // 如果camera_no包含在prgs里 切换为program
                    for (int i = 0; i < prgs.length(); i++) {
                        System.out.println("prg " + prgs.getInt(i) + " " + cameraNo);
                        // break stops at the first match, so program is applied at most once per
                        // message.
                        if (prgs.getInt(i) == cameraNo) {
                            tallyChange("program");
                            break;
                        }
                    }

                    System.out.println("5.switch " + cameraNo);
                    break;
                case "error":
                    tallyChange("error");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives "preview", "program" or "error". It is empty in this class.
     */
    public void tallyChange(String tally){


    }

    @Override
    public void onStop() {
        System.out.println("TallyFragment.onStop");
        super.onStop();

    }
}

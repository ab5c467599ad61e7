/*
 * Holds app-wide screen state as LiveData, saving camera number, org code and org name to
 * preferences as they are set. Setting talkback writes the new flag into stored ObjectBox
 * connections. The tally and toast setters post their values, so worker threads can call them.
 */
package cn.renridex.streamer.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.renridex.streamer.Connection;
import cn.renridex.streamer.IncomingConnection;
import cn.renridex.streamer.ObjectBox;

import com.blankj.utilcode.util.SPStaticUtils;

import io.objectbox.Box;

import java.util.List;

import org.json.JSONObject;

public class CommonViewModel extends ViewModel {

    /**
     * A plain field rather than LiveData, so changes cannot be observed; it starts as on.
     */
    private boolean isTalkbackOn = true;
    private MutableLiveData<String> orgName = new MutableLiveData<>();
    private MutableLiveData<String> orgCode = new MutableLiveData<>();
    private MutableLiveData<Integer> cameraNo = new MutableLiveData<>();
    private MutableLiveData<JSONObject> tally = new MutableLiveData<>();
    public MutableLiveData<Boolean> isLiveOn = new MutableLiveData<>();
    public MutableLiveData<String> videoSizeList = new MutableLiveData<>();
    public MutableLiveData<String> videoBitrateMode = new MutableLiveData<>();
    private MutableLiveData<String> toastMessage = new MutableLiveData<>();
    private MutableLiveData<String> deviceInfo = new MutableLiveData<>();
    public final MutableLiveData<Boolean> isUsingBle = new MutableLiveData<>();
    public final MutableLiveData<Boolean> isRecordEnable = new MutableLiveData<>();

    public CommonViewModel() {
        System.out.println("CommonViewModel initial");
    }

    public MutableLiveData<Integer> getCameraNo() {
        return cameraNo;
    }

    public MutableLiveData<String> getDeviceInfo() {
        return deviceInfo;
    }

    public MutableLiveData<String> getOrgCode() {
        return orgCode;
    }

    public MutableLiveData<String> getOrgName() {
        return orgName;
    }

    public MutableLiveData<JSONObject> getTally() {
        return tally;
    }

    public MutableLiveData<String> getToastMessage() {
        return toastMessage;
    }

    public boolean isTalkbackOn() {
        return isTalkbackOn;
    }

    /**
     * Uses setValue, so it must run on the main thread; the same number is saved under camera_no,
     * which ConnectionViewModel reads when choosing active publish links.
     */
    public void setCameraNo(Integer no) {
        this.cameraNo.setValue(no);
        SPStaticUtils.put("camera_no", no);
    }

    public void setDeviceInfo(String info) {
        this.deviceInfo.setValue(info);
    }

    public void setOrgCode(String orgCode) {
        System.out.println("setOrgCode:" + orgCode);
        this.orgCode.setValue(orgCode);
        SPStaticUtils.put("org_code", orgCode);
    }

    public void setOrgName(String orgName) {
        this.orgName.setValue(orgName);
        SPStaticUtils.put("org_name", orgName);
    }

    /**
     * Sets every stored IncomingConnection to the new state, but changes only one Connection,
     * picked by list position from the camera number.
     */
    public void setTalkbackOn(boolean talkbackOn) {
        this.isTalkbackOn = talkbackOn;

        Box<IncomingConnection> conn_box = ObjectBox.get().boxFor(IncomingConnection.class);
        for (IncomingConnection c : conn_box.getAll()) {
            c.active = talkbackOn;
            conn_box.put(c);
        }

        Box<Connection> conn_box2 = ObjectBox.get().boxFor(Connection.class);
        // cameraNo must already hold a value, since its Integer is unboxed here.
        int yes = cameraNo.getValue() - 1;

        List<Connection> list = conn_box2.getAll();
        System.out.println("size::" + list.size() + " " + cameraNo.getValue());
        for (Connection c : list) {
            int index = list.indexOf(c);
            System.out.println("index::" + index);

            System.out.println("streamid:" + c.streamid);
            // Only the entry at position 2*(cameraNo-1)+1 changes: camera 1 gives index 1 and
            // camera 2 gives index 3; every other entry is written back unchanged.
            if (index == (yes * 2 + 1))
                c.active = talkbackOn;

            conn_box2.put(c);
        }

    }

    /**
     * postValue lets worker threads call this; if several posts arrive before the main thread
     * runs, observers see only the last.
     */
    public void setTally(JSONObject tally){
        this.tally.postValue(tally);
    }

    public void setToastMessage(String msg) {
        this.toastMessage.postValue(msg);
    }
}

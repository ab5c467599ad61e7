/*
 * Runs pre-registration on the IntentService worker thread and delivers the result to the client
 * callback registered through the bound binder. The result and the callback can arrive in either
 * order. Both onHandleIntent and registerCallback store their part while holding the service's
 * monitor, then call notifyPreRegisterResult. That method reports only once both parts are
 * present, so each pairing produces one delivery.
 */
package com.android.linkboost.multi.register;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.android.linkboost.multi.IPreRegisterCallback;
import com.android.linkboost.multi.IPreRegisterInterface;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.util.MpAccSp;

public class PreRegisterService extends IntentService {

    /**
     * Integer.MAX_VALUE means no result yet; onHandleIntent replaces it with the value returned by
     * MpAccRegister.preRegister.
     */
    public int result = Integer.MAX_VALUE;
    public IPreRegisterCallback callback;

    public PreRegisterService() {
        super("PreRegisterService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MpAccLog.i("PreRegisterService", "onCreate");
        MpAccSp.init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        MpAccLog.i("PreRegisterService", "onBind");
        return new PreRegisterInterface();
    }

    @Override
    public void onDestroy() {
        MpAccLog.i("PreRegisterService", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        MpAccLog.i("PreRegisterService", "onHandleIntent");
        MpAccSp.init(this);
        MpAccRegister.parseIntent(this, intent);
        MpAccLog.initLogService();
        // acc_mode defaults to 1 when the intent lacks it.
        int preRegisterResult = MpAccRegister.preRegister(this, intent.getIntExtra("acc_mode", 1));
        synchronized (this) {
            result = preRegisterResult;
            notifyPreRegisterResult();
        }
    }

    public class PreRegisterInterface extends IPreRegisterInterface.Stub {

        @Override
        public void registerCallback(IPreRegisterCallback callback) {
            MpAccLog.i("PreRegisterService", "registerCallback");
            synchronized (PreRegisterService.this) {
                PreRegisterService.this.callback = callback;
                notifyPreRegisterResult();
            }
        }
    }

    public final void notifyPreRegisterResult() {
        MpAccLog.i("PreRegisterService", "notifyPreRegisterResult");
        try {
            if (callback == null) {
                MpAccLog.e("PreRegisterService", "IPreRegisterCallback is null");
                return;
            }
            // A result equal to successCode sends the stored token and addresses. Any other value
            // except the MAX_VALUE sentinel is passed on as the failure code.
            if (result == MpAccRegister.successCode) {
                callback.onPreRegisterSuccess(MpAccRegister.token, MpAccRegister.accessIp, MpAccRegister.accessPort,
                        MpAccRegister.detectAddr, MpAccRegister.remoteAddrInfos);
            } else if (result != Integer.MAX_VALUE) {
                callback.onPreRegisterFail(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

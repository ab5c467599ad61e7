/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: the pre-registration result, as an in-process binder interface. */
package com.android.linkboost.multi;

import android.os.Binder;
import android.os.IInterface;

import com.android.linkboost.multi.models.RemoteAddrInfo;

public interface IPreRegisterCallback extends IInterface {
    void onPreRegisterSuccess(String token, String ip, int port, String detectAddr, RemoteAddrInfo[] remoteAddrInfos);

    void onPreRegisterFail(int code);

    abstract class Stub extends Binder implements IPreRegisterCallback {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}

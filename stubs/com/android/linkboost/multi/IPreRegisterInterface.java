/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: the pre-registration service's interface, as an in-process binder. */
package com.android.linkboost.multi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IPreRegisterInterface extends IInterface {
    void registerCallback(IPreRegisterCallback callback) throws android.os.RemoteException;

    abstract class Stub extends Binder implements IPreRegisterInterface {
        public static IPreRegisterInterface asInterface(IBinder binder) {
            return binder instanceof IPreRegisterInterface ? (IPreRegisterInterface) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

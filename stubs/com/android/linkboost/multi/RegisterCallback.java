/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi): the pre-registration result. */
package com.android.linkboost.multi;

public interface RegisterCallback {
    void onRegisterSuccess();

    void onRegisterFail(int code);
}

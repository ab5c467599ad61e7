/*
 * Holds one observable flag telling whether network bonding is on; it stays null until set.
 */
package cn.renridex.streamer.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** Whether network bonding is on. */
public class TvuViewModel extends ViewModel {
    public final MutableLiveData<Boolean> isTvuOn = new MutableLiveData<>();
}

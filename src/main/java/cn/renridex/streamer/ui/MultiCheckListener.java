package cn.renridex.streamer.ui;

import android.widget.CompoundButton;
import android.widget.TextView;


/**
 * Dispatches by kind. 0 expects a QuickSettingsPopup target, 1 a TextView; other kinds do nothing.
 * A mismatched target throws ClassCastException on the first change.
 */
public final class MultiCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.kind) {
            case 0:
                QuickSettingsPopup.onPopupOptionChecked((QuickSettingsPopup) this.target, compoundButton, z);
                return;
            case 1:
                QuickSettingsPopup.onLabelOptionChecked((TextView) this.target, compoundButton, z);
                return;
        }
    }

    public MultiCheckListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}

/*
 * Relays checkbox changes to one of two QuickSettingsPopup handlers, along with the popup and a
 * payload.
 */
package cn.renridex.streamer.ui;

import android.widget.CompoundButton;
import android.widget.LinearLayout;

public final class PopupCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final QuickSettingsPopup popup;
    public final Object value;

    public PopupCheckListener(QuickSettingsPopup quickSettingsPopup, Object obj, int i) {
        this.kind = i;
        this.popup = quickSettingsPopup;
        this.value = obj;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Kind 0 treats the payload as a String key. Every other kind casts it to LinearLayout, so
        // a mismatched payload throws ClassCastException on the first change.
        switch (this.kind) {
            case 0:
                QuickSettingsPopup.onKeyedOptionChecked(this.popup, (String) this.value, compoundButton, z);
                return;
            default:
                QuickSettingsPopup.onLayoutOptionChecked(this.popup, (LinearLayout) this.value, compoundButton, z);
                return;
        }
    }
}

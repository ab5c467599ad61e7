/*
 * Holds an owner and a kind fixed at construction. Each click calls exactly one handler on that
 * owner and returns. The clicked view is passed on only for the broadcast, mute and flip paths.
 */
package cn.renridex.streamer;

import android.view.View;

// Forwards a view click to one of the activity's handlers, selected by kind.
public final class ActivityClickListener implements View.OnClickListener {
    public final ActivityCommons owner;
    public final int kind;

    public ActivityClickListener(ActivityCommons commons, int kind) {
        this.kind = kind;
        this.owner = commons;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                owner.settingsClick();
                return;
            case 1:
                ActivityCommons.invokeBroadcastClick(owner, view);
                return;
            case 2:
                ActivityCommons.invokeMuteClick(owner, view);
                return;
            case 3:
                owner.shootClick();
                return;
            // Any kind other than 0 to 3, negative values included, falls through to the flip
            // handler.
            default:
                ActivityCommons.invokeFlipClick(owner, view);
                return;
        }
    }
}

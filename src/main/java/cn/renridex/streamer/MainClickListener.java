package cn.renridex.streamer;

import android.view.View;

// Forwards a view click to one of the main screen's handlers, selected by kind.
public final class MainClickListener implements View.OnClickListener {
    public final MainActivity owner;
    public final int kind;

    public MainClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 goes to the profile handler; every other value falls through to help.
        switch (kind) {
            case 0:
                MainActivity.onProfileClick(owner, view);
                return;
            default:
                MainActivity.onHelpClick(owner, view);
                return;
        }
    }
}

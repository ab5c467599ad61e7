package cn.renridex.streamer;

import android.view.View;

// Forwards a view click to one of the auth screen's handlers, selected by kind.
public final class AuthClickListener implements View.OnClickListener {
    public final AuthActivity owner;
    public final int kind;

    public AuthClickListener(AuthActivity activity, int kind) {
        this.kind = kind;
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 is login; every other value, not only 1, goes to the back handler.
        switch (kind) {
            case 0:
                AuthActivity.onConnectClicked(owner, view);
                return;
            default:
                AuthActivity.onPasteClicked(owner, view);
                return;
        }
    }
}

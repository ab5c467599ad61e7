/*
 * Lets one class stand for three wizard click targets. The kind fixed at construction picks which
 * static ConnectionWizard handler receives the wizard and the clicked view.
 */
package cn.renridex.streamer.preference;

import android.view.View;

// Forwards a view click to one of the wizard's click handlers, selected by kind.
public final class ConnectionWizardClickListener implements View.OnClickListener {

    public final int kind;
    public final ConnectionWizard wizard;

    public ConnectionWizardClickListener(ConnectionWizard wizard, int kind) {
        this.kind = kind;
        this.wizard = wizard;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ConnectionWizard.handleFirstClick(wizard, view);
                break;

            case 1:
                ConnectionWizard.handleSecondClick(wizard, view);
                break;

            // Kind 2, and any value other than 0 or 1 (negative values included), reaches the
            // third handler.
            default:
                ConnectionWizard.handleThirdClick(wizard, view);
                break;
        }
    }
}

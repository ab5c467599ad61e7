/*
 * One listener class covers three ExportGroveActivity buttons, each click passing the activity and
 * view to a static handler. The kind given at construction is the only thing that tells the mark,
 * share and copy cases apart.
 */
package cn.renridex.streamer.preference;

import android.view.View;

// Forwards a view click to one of the export activity's click handlers, selected by kind.
public final class ExportGroveClickListener implements View.OnClickListener {

    public final int kind;
    public final ExportGroveActivity activity;

    public ExportGroveClickListener(ExportGroveActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ExportGroveActivity.onMarkClick(activity, view);
                break;

            case 1:
                ExportGroveActivity.onShareClick(activity, view);
                break;

            // Kind 2, and any value outside 0 and 1, reaches the copy handler.
            default:
                ExportGroveActivity.onCopyClick(activity, view);
                break;
        }
    }
}

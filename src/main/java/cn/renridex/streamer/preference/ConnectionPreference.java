package cn.renridex.streamer.preference;

import android.content.Context;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

/** A check box entry of a list (a connection, a layer) whose long press opens its editor. */
public class ConnectionPreference extends CheckBoxPreference {
    private final OnEntryClickListener mListener;

    public ConnectionPreference(Context context, OnEntryClickListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setOnLongClickListener(v -> {
            mListener.onEntryLongClick(getKey());
            return true;
        });
    }
}

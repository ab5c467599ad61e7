package cn.renridex.streamer.preference;

/** Hears a long press on a list entry, by the entry's key. */
public interface OnEntryClickListener {
    void onEntryLongClick(String key);
}

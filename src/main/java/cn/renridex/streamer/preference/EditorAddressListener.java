/*
 * Serves two unrelated roles through the same three fields. As a SegmentCreator it builds IPv4 or
 * IPv6 address segments from an owner creator, an Integer argument, a segment value and an index.
 * As a click listener it hands an owner editor, a Context and the preference to the editor's
 * static handler. What owner and arg must be depends on the role the instance was built for.
 */
package cn.renridex.streamer.preference;

import android.content.Context;

import androidx.preference.Preference;

import inet.ipaddr.AddressSegment;
import inet.ipaddr.format.AddressDivisionBase;
import inet.ipaddr.ipv4.IPv4AddressNetwork;
import inet.ipaddr.ipv4.IPv4AddressSegment;
import inet.ipaddr.ipv6.IPv6AddressNetwork;
import inet.ipaddr.ipv6.IPv6AddressSegment;

// Serves both as a preference click listener and as an address segment creator, selected by kind.
public final class EditorAddressListener
    implements
        Preference.OnPreferenceClickListener,
        AddressDivisionBase.SegmentCreator {

    public final int kind;
    public final Object owner;
    public final Object arg;

    public EditorAddressListener(Object owner, Object arg, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    /**
     * Only kind 1 takes the IPv4 path. Every other kind takes the IPv6 path, which needs owner to
     * be an IPv6AddressCreator and arg an Integer.
     */
    @Override
    public AddressSegment applyAsInt(int sgmValue, int index) {
        switch (kind) {
            case 1:
                return IPv4AddressSegment.h(
                        (IPv4AddressNetwork.IPv4AddressCreator)owner, (Integer)arg, sgmValue, index
                );
        }
        return IPv6AddressSegment.g(
                (IPv6AddressNetwork.IPv6AddressCreator)owner, (Integer)arg, sgmValue, index
        );
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        // This path ignores kind, and needs owner to be a PreferenceFragmentConnectionEditor and
        // arg a Context.
        return PreferenceFragmentConnectionEditor.handleContextPreferenceClick(
                (PreferenceFragmentConnectionEditor)owner, (Context)arg, pref
        );
    }
}

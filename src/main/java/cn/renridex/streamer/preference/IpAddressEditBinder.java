/*
 * Plays two separate roles, chosen by how an instance is registered. As an edit-text binder it
 * applies the connection editor's IP filter for its index. As an iterator provider it forwards to
 * one of four address-section factories chosen by mode, passing the index, both flags and the
 * grouping cast to the type that factory takes.
 */
package cn.renridex.streamer.preference;

import android.widget.EditText;

import androidx.preference.EditTextPreference;

import inet.ipaddr.format.AddressDivisionGroupingBase;
import inet.ipaddr.ipv4.IPv4Address;
import inet.ipaddr.ipv4.IPv4AddressSection;
import inet.ipaddr.ipv6.IPv6Address;
import inet.ipaddr.ipv6.IPv6AddressSection;

import java.util.Iterator;

public final class IpAddressEditBinder implements EditTextPreference.OnBindEditTextListener, AddressDivisionGroupingBase.IteratorProvider {

    // Selects which iterator factory apply() delegates to
    public final int mode;
    /**
     * Passed first to every factory in apply() and also to applyIpFilter, so the same value serves
     * both roles.
     */
    public final int index;

    public IpAddressEditBinder(final int index, final int mode) {
        this.mode = mode;
        this.index = index;
    }

    @Override
    public Iterator apply(final boolean includePrefix, final boolean onlyFromIndex, final Object group) {
        // Modes 1 and 2 expect an IPv4 address and section, and mode 3 an IPv6 address; any other
        // mode treats the group as an IPv6 section, so a group of the wrong type fails with
        // ClassCastException.
        return switch (mode) {
            case 1 -> IPv4AddressSection.U0(index, includePrefix, onlyFromIndex, (IPv4Address) group);
            case 2 -> IPv4AddressSection.q0(index, includePrefix, onlyFromIndex, (IPv4AddressSection) group);
            case 3 -> IPv6AddressSection.A0(index, includePrefix, onlyFromIndex, (IPv6Address) group);
            default -> IPv6AddressSection.B(index, includePrefix, onlyFromIndex, (IPv6AddressSection) group);
        };
    }

    @Override
    public void onBindEditText(final EditText editText) {
        PreferenceFragmentConnectionEditor.applyIpFilter(index, editText);
    }

}

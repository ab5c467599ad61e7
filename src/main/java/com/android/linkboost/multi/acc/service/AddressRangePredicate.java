/*
 * Wraps five static boolean checks, each taking an int and one typed object, behind one Predicate
 * class. classId fixes the target at construction, and value is passed as the first argument on
 * each test call.
 */
package com.android.linkboost.multi.acc.service;

import com.android.linkboost.multi.models.RemoteAddrInfo;

import inet.ipaddr.ipv6.IPv6Address;
import inet.ipaddr.ipv6.IPv6AddressSection;
import inet.ipaddr.ipv6.IPv6AddressSeqRange;

import java.util.function.Predicate;

public final /* synthetic */ class AddressRangePredicate implements Predicate {
    // Selects which target this shared predicate forwards to
    public final /* synthetic */ int classId;
    public final /* synthetic */ int value;

    /**
     * Arguments arrive as value then classId, the reverse of the field order.
     */
    public AddressRangePredicate(int value, int classId) {
        this.classId = classId;
        this.value = value;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        // Any classId outside 0 to 3 takes the default branch. obj is cast to the chosen target's
        // parameter type, so a mismatched object throws ClassCastException.
        switch (this.classId) {
            case 0:
                return LinkBoostService.matchesRemoteAddr(this.value, (RemoteAddrInfo) obj);
            case 1:
                return IPv6AddressSection.s0(this.value, (IPv6Address) obj);
            case 2:
                return IPv6AddressSection.p1(this.value, (IPv6AddressSection) obj);
            case 3:
                return IPv6AddressSeqRange.h(this.value, (IPv6AddressSeqRange) obj);
            default:
                return IPv6AddressSeqRange.r(this.value, (IPv6AddressSeqRange) obj);
        }
    }
}

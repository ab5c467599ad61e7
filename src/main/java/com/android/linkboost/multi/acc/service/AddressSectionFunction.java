/*
 * Wraps seven static int-argument methods behind one IntFunction class, where classId, fixed at
 * construction, picks the method that apply forwards the int to. Case 0 reaches
 * LinkBoostService.newArray, and the rest reach IPAddressSection or IPv6AddressSection members.
 */
package com.android.linkboost.multi.acc.service;

import inet.ipaddr.IPAddressSection;
import inet.ipaddr.ipv6.IPv6AddressSection;

import java.util.function.IntFunction;

public final /* synthetic */ class AddressSectionFunction implements IntFunction {
    // Selects which target this shared function forwards to
    public final /* synthetic */ int classId;

    public AddressSectionFunction(int classId) {
        this.classId = classId;
    }

    @Override // java.util.function.IntFunction
    public final Object apply(int value) {
        // Any classId outside 0 to 5 falls through to the default branch.
        switch (this.classId) {
            case 0:
                return LinkBoostService.newArray(value);
            case 1:
                return IPAddressSection.o(value);
            case 2:
                return IPAddressSection.r(value);
            case 3:
                return IPAddressSection.h(value);
            case 4:
                return IPv6AddressSection.y(value);
            case 5:
                return IPv6AddressSection.O(value);
            default:
                return IPv6AddressSection.U(value);
        }
    }
}

/*
 * Routes one Function type to thirty static targets chosen by classId, which is fixed at
 * construction. Case 0 casts its input to Parcelable and hands it to
 * LinkBoostService.castParcelable. Every other classId casts the input to a Material color
 * DynamicScheme and returns whatever the matching MaterialDynamicColors static method yields for
 * that scheme. The class holds no state besides classId, so one instance can be reused for
 * repeated calls to the same target.
 */
package com.android.linkboost.multi.acc.service;

import android.os.Parcelable;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final /* synthetic */ class DynamicColorFunction implements Function {
    // Selects which target this shared function forwards to
    public final /* synthetic */ int classId;

    /**
     * There is no range check here; an out-of-range classId is only resolved when apply runs.
     */
    public DynamicColorFunction(int classId) {
        this.classId = classId;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        // Cases 1 to 28 and the default each pass the scheme unchanged to a distinct
        // MaterialDynamicColors method, so renumbering or reordering these cases silently changes
        // the result for every existing classId.
        switch (this.classId) {
            case 0:
                // Only this branch expects a Parcelable. Passing a DynamicScheme here, or a
                // Parcelable to any other branch, fails with ClassCastException at the cast.
                return LinkBoostService.castParcelable((Parcelable) obj);
            case 1:
                return MaterialDynamicColors.m1((DynamicScheme) obj);
            case 2:
                return MaterialDynamicColors.b2((DynamicScheme) obj);
            case 3:
                return MaterialDynamicColors.M((DynamicScheme) obj);
            case 4:
                return MaterialDynamicColors.k((DynamicScheme) obj);
            case 5:
                return MaterialDynamicColors.m((DynamicScheme) obj);
            case 6:
                return MaterialDynamicColors.o0((DynamicScheme) obj);
            case 7:
                return MaterialDynamicColors.r((DynamicScheme) obj);
            case 8:
                return MaterialDynamicColors.e((DynamicScheme) obj);
            case 9:
                return MaterialDynamicColors.F((DynamicScheme) obj);
            case 10:
                return MaterialDynamicColors.c0((DynamicScheme) obj);
            case 11:
                return MaterialDynamicColors.f0((DynamicScheme) obj);
            case 12:
                return MaterialDynamicColors.G0((DynamicScheme) obj);
            case 13:
                return MaterialDynamicColors.i((DynamicScheme) obj);
            case 14:
                return MaterialDynamicColors.F0((DynamicScheme) obj);
            case 15:
                return MaterialDynamicColors.e2((DynamicScheme) obj);
            case 16:
                return MaterialDynamicColors.D0((DynamicScheme) obj);
            case 17:
                return MaterialDynamicColors.V((DynamicScheme) obj);
            case 18:
                return MaterialDynamicColors.a2((DynamicScheme) obj);
            case 19:
                return MaterialDynamicColors.s0((DynamicScheme) obj);
            case 20:
                return MaterialDynamicColors.o((DynamicScheme) obj);
            case 21:
                return MaterialDynamicColors.s1((DynamicScheme) obj);
            case 22:
                return MaterialDynamicColors.T1((DynamicScheme) obj);
            case 23:
                return MaterialDynamicColors.h0((DynamicScheme) obj);
            case 24:
                return MaterialDynamicColors.A0((DynamicScheme) obj);
            case 25:
                return MaterialDynamicColors.Y((DynamicScheme) obj);
            case 26:
                return MaterialDynamicColors.W0((DynamicScheme) obj);
            case 27:
                return MaterialDynamicColors.H((DynamicScheme) obj);
            case 28:
                return MaterialDynamicColors.G((DynamicScheme) obj);
            // Reached for 29 and for any value outside 0 to 28, including negative ones.
            default:
                return MaterialDynamicColors.v((DynamicScheme) obj);
        }
    }
}

/*
 * Wraps a layout whose root is itself a TextView, binding that single view twice: as the root and
 * as text1.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.renridex.streamer.R;

/**
 * View binding for a spinner dropdown item; the root TextView is also {@code text1}.
 *
 * Layout: {@code res/layout/spinner_dropdown_item.xml}.
 */
public final class SpinnerDropdownItemBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView text1;

    private SpinnerDropdownItemBinding(@NonNull TextView rootView, @NonNull TextView text1) {
        this.rootView = rootView;
        this.text1 = text1;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static SpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params; with attachToParent true it must be non-null for
        // addView.
        View root = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpinnerDropdownItemBinding bind(@NonNull View rootView) {
        // Explicit because the NonNull annotation is not checked at runtime; a null root fails
        // here with message rootView instead of in the casts below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // No id lookup is made, so text1 is the root itself, not a child; a root that is not a
        // TextView throws ClassCastException.
        return new SpinnerDropdownItemBinding((TextView) rootView, (TextView) rootView);
    }
}

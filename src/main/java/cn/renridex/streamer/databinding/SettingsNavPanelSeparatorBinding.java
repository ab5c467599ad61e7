/*
 * Wraps an inflated separator view that has no child views to bind, so it can be created and
 * returned the same way as views that have them.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.renridex.streamer.R;

/**
 * View binding for the settings nav panel separator. No child bindings.
 *
 * Layout: {@code res/layout/settings_nav_panel_separator.xml}.
 */
public final class SettingsNavPanelSeparatorBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private SettingsNavPanelSeparatorBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsNavPanelSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsNavPanelSeparatorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // As in the other bindings, parent only supplies layout params; with attachToParent true
        // it must be non-null for addView.
        View root = inflater.inflate(R.layout.settings_nav_panel_separator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsNavPanelSeparatorBinding bind(@NonNull View rootView) {
        // The NonNull annotation is not enforced at runtime, so this explicit check turns a null
        // argument into a NullPointerException with message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // No child lookups or casts are made, so any view, of whatever class, is accepted as the
        // root.
        return new SettingsNavPanelSeparatorBinding(rootView);
    }
}

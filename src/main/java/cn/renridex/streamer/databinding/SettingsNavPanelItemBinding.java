/*
 * Binds one settings navigation item layout, giving its title TextView a typed final field.
 * inflate always delegates to bind, which fails fast with a NullPointerException naming
 * navigation_item_text if the layout lacks it, so a returned binding never holds a null view.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.R;

/**
 * View binding for a settings nav panel item: a TextView with the item's title.
 *
 * Layout: {@code res/layout/settings_nav_panel_item.xml}.
 */
public final class SettingsNavPanelItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView navigationItemText;

    private SettingsNavPanelItemBinding(@NonNull LinearLayout rootView,
            @NonNull TextView navigationItemText) {
        this.rootView = rootView;
        this.navigationItemText = navigationItemText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsNavPanelItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsNavPanelItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater derive layout params, but attaching is left to the
        // addView call, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.settings_nav_panel_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsNavPanelItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.navigation_item_text;
            // The search covers views below the root only, and the generic result is cast to
            // TextView at assignment, so a view of another class with this id throws
            // ClassCastException.
            TextView navigationItemText = ViewBindings.findChildViewById(rootView, id);
            if (navigationItemText == null) {
                break missingId;
            }

            return new SettingsNavPanelItemBinding((LinearLayout) rootView, navigationItemText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                rootView.getResources().getResourceName(id)));
    }
}

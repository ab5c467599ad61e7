/*
 * Binds the settings navigation panel: a ScrollView root whose navigation_list LinearLayout is
 * exposed as a typed final field. bind resolves the list once and throws a NullPointerException
 * naming the id if it is absent.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.R;

/**
 * View binding for the settings nav panel: a ScrollView containing the
 * {@code navigation_list} LinearLayout.
 *
 * Layout: {@code res/layout/settings_nav_panel_view.xml}.
 */
public final class SettingsNavPanelViewBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final LinearLayout navigationList;

    private SettingsNavPanelViewBinding(@NonNull ScrollView rootView,
            @NonNull LinearLayout navigationList) {
        this.rootView = rootView;
        this.navigationList = navigationList;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsNavPanelViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsNavPanelViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets parent only for layout params; addView below does the attaching, so a
        // true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.settings_nav_panel_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsNavPanelViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.navigation_list;
            // Found among the root's descendants and cast to LinearLayout at assignment; a view of
            // another class under this id throws ClassCastException.
            LinearLayout navigationList = ViewBindings.findChildViewById(rootView, id);
            if (navigationList == null) {
                break missingId;
            }

            // The root must itself be a ScrollView, or this cast throws ClassCastException after
            // the child lookup has already succeeded.
            return new SettingsNavPanelViewBinding((ScrollView) rootView, navigationList);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                rootView.getResources().getResourceName(id)));
    }
}

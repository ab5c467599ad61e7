/*
 * Builds the settings navigation column. It inflates one row per SettingsActivity.HEADERS entry,
 * labels each row from HEADERS_MAP by index and adds a separator after it. Tapping a row passes
 * its index to SettingsActivity.goTo.
 */
package cn.renridex.streamer.preference;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.renridex.streamer.R;

public class SettingNavPanelFragment extends Fragment {
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_nav_panel_view, container, false);
        LinearLayout navigationList = view.findViewById(R.id.navigation_list);
        // The row count comes from HEADERS but each label comes from HEADERS_MAP.get(i), so the
        // map needs an entry for every index from 0 to HEADERS.length - 1. A separator follows
        // each row, including the last.
        for (int i = 0; i < SettingsActivity.HEADERS.length; i++) {
            View item = inflater.inflate(R.layout.settings_nav_panel_item, navigationList, false);
            // A copy of i is needed because the lambda may only capture an effectively final
            // variable.
            final int position = i;
            item.setOnClickListener(v -> onItemClick(position));
            TextView text = item.findViewById(R.id.navigation_item_text);
            text.setText(SettingsActivity.HEADERS_MAP.get(i));
            navigationList.addView(item);
            View separator = inflater.inflate(R.layout.settings_nav_panel_separator, navigationList, false);
            navigationList.addView(separator);
        }
        return view;
    }

    private void onItemClick(int position) {
        FragmentActivity activity = getActivity();
        // When the fragment is hosted by any other activity, taps are ignored.
        if (activity instanceof SettingsActivity) {
            ((SettingsActivity) activity).goTo(position);
        }
    }
}

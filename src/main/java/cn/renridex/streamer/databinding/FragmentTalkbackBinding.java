/*
 * Binds the fragment_talkback layout, resolving its image and text children into final fields
 * through bind, which both inflate overloads call. The talkback field and the private root are the
 * same LinearLayout, so the top element is exposed under its own name.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.R;

public final class FragmentTalkbackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout talkback;

  @NonNull
  public final AppCompatImageView talkbackImage;

  @NonNull
  public final AppCompatTextView talkbackText;

  private FragmentTalkbackBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout talkback,
      @NonNull AppCompatImageView talkbackImage, @NonNull AppCompatTextView talkbackText) {
    this.rootView = rootView;
    this.talkback = talkback;
    this.talkbackImage = talkbackImage;
    this.talkbackText = talkbackText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTalkbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTalkbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, because the adding is done here and not by the
    // inflater.
    View root = inflater.inflate(R.layout.fragment_talkback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTalkbackBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      // This cast comes before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException even when a child is also missing.
      LinearLayout talkback = (LinearLayout) rootView;

      id = R.id.talkback_image;
      AppCompatImageView talkbackImage = ViewBindings.findChildViewById(rootView, id);
      if (talkbackImage == null) {
        break missingId;
      }

      id = R.id.talkback_text;
      AppCompatTextView talkbackText = ViewBindings.findChildViewById(rootView, id);
      if (talkbackText == null) {
        break missingId;
      }

      return new FragmentTalkbackBinding((LinearLayout) rootView, talkback, talkbackImage,
          talkbackText);
    }
    // id holds whichever of talkback_image or talkback_text was found missing first, checked in
    // that order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

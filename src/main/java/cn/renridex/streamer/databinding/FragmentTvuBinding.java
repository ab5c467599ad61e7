/*
 * Binds the fragment_tvu layout, whose ConstraintLayout root holds a progress bar, four net text
 * views, a switch image and a status LinearLayout. Both inflate overloads end in bind, which looks
 * up all seven children in a fixed order. It either returns a binding with every field set or
 * throws, naming the first missing id. Callers then update these views through the fields, and the
 * binding keeps no other state.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.R;

public final class FragmentTvuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final TextView net1Tv;

  @NonNull
  public final TextView net2Tv;

  @NonNull
  public final TextView net3Tv;

  @NonNull
  public final TextView net4Tv;

  @NonNull
  public final AppCompatImageView switchTvu;

  @NonNull
  public final LinearLayout tvuStatus;

  private FragmentTvuBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar loadingBar,
      @NonNull TextView net1Tv, @NonNull TextView net2Tv, @NonNull TextView net3Tv,
      @NonNull TextView net4Tv, @NonNull AppCompatImageView switchTvu,
      @NonNull LinearLayout tvuStatus) {
    this.rootView = rootView;
    this.loadingBar = loadingBar;
    this.net1Tv = net1Tv;
    this.net2Tv = net2Tv;
    this.net3Tv = net3Tv;
    this.net4Tv = net4Tv;
    this.switchTvu = switchTvu;
    this.tvuStatus = tvuStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTvuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTvuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent supplies layout params even though false is passed. Attaching is a separate
    // addView, so attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_tvu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTvuBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    // If net2Tv and switch_tvu are both absent, id equals R.id.net2Tv at the break, so only that
    // name appears in the exception.
    missingId: {
      id = R.id.loadingBar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.net1Tv;
      TextView net1Tv = ViewBindings.findChildViewById(rootView, id);
      if (net1Tv == null) {
        break missingId;
      }

      id = R.id.net2Tv;
      TextView net2Tv = ViewBindings.findChildViewById(rootView, id);
      if (net2Tv == null) {
        break missingId;
      }

      id = R.id.net3Tv;
      TextView net3Tv = ViewBindings.findChildViewById(rootView, id);
      if (net3Tv == null) {
        break missingId;
      }

      id = R.id.net4Tv;
      TextView net4Tv = ViewBindings.findChildViewById(rootView, id);
      if (net4Tv == null) {
        break missingId;
      }

      id = R.id.switch_tvu;
      AppCompatImageView switchTvu = ViewBindings.findChildViewById(rootView, id);
      if (switchTvu == null) {
        break missingId;
      }

      id = R.id.tvu_status;
      // The result is assigned to a LinearLayout without an explicit check, so a view of another
      // type under tvu_status raises ClassCastException here instead of the missing-view
      // exception.
      LinearLayout tvuStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvuStatus == null) {
        break missingId;
      }

      // The root cast runs only after all seven lookups succeed.
      return new FragmentTvuBinding((ConstraintLayout) rootView, loadingBar, net1Tv, net2Tv, net3Tv,
          net4Tv, switchTvu, tvuStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_org_code layout's three children, an image button and two text views, to
 * typed fields. Both inflate methods inflate the layout without attaching it, add the root to the
 * given parent if asked, then call bind. bind looks up each view by ID in turn and builds the
 * binding only when all three exist. The root must be a ConstraintLayout.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.R;

public final class FragmentOrgCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnScan;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final TextView version;

  private FragmentOrgCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnScan, @NonNull TextView privacyPolicy,
      @NonNull TextView version) {
    this.rootView = rootView;
    this.btnScan = btnScan;
    this.privacyPolicy = privacyPolicy;
    this.version = version;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the caller must place getRoot() into a hierarchy
   * itself.
   */
  @NonNull
  public static FragmentOrgCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrgCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout params; attaching happens
    // in the next step and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_org_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOrgCodeBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its ID in "id".
    int id;
    // Worked case: if btn_scan and privacy_policy are found but version is not, id is R.id.version
    // at the break, and the exception message ends in id/version.
    missingId: {
      id = R.id.btn_scan;
      AppCompatImageButton btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      return new FragmentOrgCodeBinding((ConstraintLayout) rootView, btnScan, privacyPolicy,
          version);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the about_us layout so callers get its LinearLayout root and four text views as typed
 * fields instead of looking them up by ID. Both inflate overloads build the view tree and hand it
 * to bind, which resolves each child in a fixed order and throws as soon as one is absent. bind
 * can also be called on a view inflated elsewhere. The fields are final, so a binding stays tied
 * to the single tree it was built from.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.R;

public final class AboutUsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView company;

  @NonNull
  public final AppCompatTextView privacyPolicy;

  @NonNull
  public final AppCompatTextView promo;

  @NonNull
  public final AppCompatTextView version;

  private AboutUsBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView company,
      @NonNull AppCompatTextView privacyPolicy, @NonNull AppCompatTextView promo,
      @NonNull AppCompatTextView version) {
    this.rootView = rootView;
    this.company = company;
    this.privacyPolicy = privacyPolicy;
    this.promo = promo;
    this.version = version;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the inflated top view rather than the parent, which bind
    // needs as the root it casts; attaching is done by hand just below. When attachToParent is
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.about_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutUsBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup so that, after a break, it still names the view that
    // was not found.
    int id;
    missingId: {
      id = R.id.company;
      AppCompatTextView company = ViewBindings.findChildViewById(rootView, id);
      if (company == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      AppCompatTextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.promo;
      AppCompatTextView promo = ViewBindings.findChildViewById(rootView, id);
      if (promo == null) {
        break missingId;
      }

      id = R.id.version;
      AppCompatTextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; the cast throws ClassCastException if the
      // given root is not a LinearLayout.
      return new AboutUsBinding((LinearLayout) rootView, company, privacyPolicy, promo, version);
    }
    // Reached only through a break: if company and privacy_policy are found but promo is not, id
    // still holds R.id.promo, the message names that resource, and version is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

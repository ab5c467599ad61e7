/*
 * Gives typed access to the activity_auth layout: a ConstraintLayout root holding two
 * LinearLayouts, an editable code field, a label, a connect button and a paste image view. Each
 * inflate path routes the new tree through bind, which resolves the six children by ID in
 * declaration order and stops at the first one it cannot find. Every field is checked non-null
 * before construction, so holders of a binding can use them without null checks.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.R;

public final class ActivityAuthBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout auth;

  @NonNull
  public final LinearLayout authBox;

  @NonNull
  public final AppCompatEditText authCode;

  @NonNull
  public final TextView authLabel;

  @NonNull
  public final AppCompatButton btnConnect;

  @NonNull
  public final AppCompatImageView btnPaste;

  /**
   * Private so the only way to obtain an instance is through bind, after every child has been
   * found.
   */
  private ActivityAuthBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout auth,
      @NonNull LinearLayout authBox, @NonNull AppCompatEditText authCode,
      @NonNull TextView authLabel, @NonNull AppCompatButton btnConnect,
      @NonNull AppCompatImageView btnPaste) {
    this.rootView = rootView;
    this.auth = auth;
    this.authBox = authBox;
    this.authCode = authCode;
    this.authLabel = authLabel;
    this.btnConnect = btnConnect;
    this.btnPaste = btnPaste;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False here keeps the returned view the layout's own root; with true, inflate would return
    // parent instead and the ConstraintLayout cast in bind would fail.
    View root = inflater.inflate(R.layout.activity_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the shared error path after it.
    missingId: {
      id = R.id.auth;
      LinearLayout auth = ViewBindings.findChildViewById(rootView, id);
      if (auth == null) {
        break missingId;
      }

      id = R.id.auth_box;
      LinearLayout authBox = ViewBindings.findChildViewById(rootView, id);
      if (authBox == null) {
        break missingId;
      }

      id = R.id.auth_code;
      AppCompatEditText authCode = ViewBindings.findChildViewById(rootView, id);
      if (authCode == null) {
        break missingId;
      }

      id = R.id.auth_label;
      TextView authLabel = ViewBindings.findChildViewById(rootView, id);
      if (authLabel == null) {
        break missingId;
      }

      id = R.id.btn_connect;
      AppCompatButton btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btn_paste;
      AppCompatImageView btnPaste = ViewBindings.findChildViewById(rootView, id);
      if (btnPaste == null) {
        break missingId;
      }

      // All six views exist; the root cast throws ClassCastException if the layout's top element
      // is not a ConstraintLayout.
      return new ActivityAuthBinding((ConstraintLayout) rootView, auth, authBox, authCode,
          authLabel, btnConnect, btnPaste);
    }
    // If auth and auth_box exist but auth_code does not, id is R.id.auth_code here,
    // getResourceName turns it into its full resource name for the message, and the last three
    // lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

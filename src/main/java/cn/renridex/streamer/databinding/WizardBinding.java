/*
 * Binds the views of the wizard layout to typed, non-null public fields so callers reach each one
 * without repeated lookups. Both inflate overloads inflate R.layout.wizard and hand the root to
 * bind, which can also be called on its own for a root inflated elsewhere. bind resolves every
 * required ID under the root in a fixed order and builds the instance only once all of them are
 * found. On the first miss it throws a NullPointerException that names that ID. An instance only
 * holds the references set at construction; its root is returned by getRoot and is also exposed as
 * frameContainer.
 */
package cn.renridex.streamer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.streamer.R;

import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. Instances come only
 * from bind, since the constructor is private, and every field is final, so a binding keeps
 * pointing at the same views for its whole lifetime.
 */
public final class WizardBinding implements ViewBinding {
  /**
   * The view the binding was created from; bind casts it to FrameLayout, so a layout whose root is
   * another class fails there with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Edit text found under R.id.buffering; the TextInputLayout found under R.id.buffering_wrapper
   * is bound as a separate field, so code that needs TextInputLayout methods must use
   * bufferingWrapper rather than this one.
   */
  @NonNull
  public final AppCompatEditText buffering;

  @NonNull
  public final TextInputLayout bufferingWrapper;

  /**
   * cancelButton and saveButton share the class AppCompatButton and differ only by ID, so swapping
   * the two IDs in the layout swaps what the fields point to without any error from bind.
   */
  @NonNull
  public final AppCompatButton cancelButton;

  @NonNull
  public final AppCompatTextView cdnLabel;

  /**
   * Each spinner here is bound together with a matching label and RelativeLayout wrapper, each
   * under its own ID; bind requires all three, so a layout that drops only the label still makes
   * binding fail.
   */
  @NonNull
  public final AppCompatSpinner cdnSpinner;

  @NonNull
  public final RelativeLayout cdnWrapper;

  /**
   * Each conn* field is an AppCompatEditText resolved from the matching conn_* ID. The class comes
   * only from the assignment in bind, so a layout that puts one of these IDs on a different widget
   * class fails with ClassCastException rather than with the missing-ID message.
   */
  @NonNull
  public final AppCompatEditText connLatency;

  @NonNull
  public final AppCompatEditText connMaxbw;

  @NonNull
  public final AppCompatEditText connName;

  @NonNull
  public final AppCompatEditText connPassphrase;

  @NonNull
  public final AppCompatEditText connPassword;

  @NonNull
  public final AppCompatEditText connStreamid;

  @NonNull
  public final AppCompatEditText connUri;

  @NonNull
  public final AppCompatEditText connUsername;

  @NonNull
  public final LinearLayout dialogButtonsWrapper;

  @NonNull
  public final AppCompatTextView docsLink;

  /**
   * Not looked up by ID: bind assigns the root itself here, so frameContainer and getRoot() return
   * the same FrameLayout object.
   */
  @NonNull
  public final FrameLayout frameContainer;

  /**
   * The hint fields, ipList and wizardHint are declared as MaterialTextView, while the labels and
   * links are AppCompatTextView; the declared class must match the widget in the layout or bind
   * throws ClassCastException.
   */
  @NonNull
  public final MaterialTextView ipList;

  @NonNull
  public final MaterialTextView latencyHint;

  @NonNull
  public final TextInputLayout latencyWrapper;

  @NonNull
  public final LinearLayout linksWrapper;

  @NonNull
  public final MaterialTextView maxbwHint;

  @NonNull
  public final TextInputLayout maxbwWrapper;

  @NonNull
  public final AppCompatTextView modeLabel;

  @NonNull
  public final AppCompatSpinner modeSpinner;

  @NonNull
  public final RelativeLayout modeWrapper;

  @NonNull
  public final TextInputLayout nameWrapper;

  @NonNull
  public final TextInputLayout passphraseWrapper;

  @NonNull
  public final TextInputLayout passwordWrapper;

  @NonNull
  public final AppCompatTextView pbkeylenLabel;

  @NonNull
  public final AppCompatSpinner pbkeylenSpinner;

  @NonNull
  public final RelativeLayout pbkeylenWrapper;

  @NonNull
  public final AppCompatTextView retransmitalgoLabel;

  @NonNull
  public final AppCompatSpinner retransmitalgoSpinner;

  @NonNull
  public final RelativeLayout retransmitalgoWrapper;

  @NonNull
  public final AppCompatTextView ristTutorialLink;

  @NonNull
  public final MaterialTextView ristprofileHint;

  @NonNull
  public final AppCompatTextView ristprofileLabel;

  @NonNull
  public final AppCompatSpinner ristprofileSpinner;

  @NonNull
  public final RelativeLayout ristprofileWrapper;

  @NonNull
  public final AppCompatButton saveButton;

  @NonNull
  public final MaterialTextView srtModeHint;

  @NonNull
  public final AppCompatTextView srtModeLabel;

  @NonNull
  public final AppCompatSpinner srtModeSpinner;

  @NonNull
  public final RelativeLayout srtModeWrapper;

  @NonNull
  public final TextInputLayout streamidWrapper;

  @NonNull
  public final AppCompatTextView tutorialLink;

  @NonNull
  public final TextInputLayout urlWrapper;

  @NonNull
  public final TextInputLayout usernameWrapper;

  @NonNull
  public final MaterialTextView wizardHint;

  /**
   * wizardHint and wizardHintTalkback are two distinct views with distinct IDs, and both must be
   * present for binding to succeed.
   */
  @NonNull
  public final MaterialTextView wizardHintTalkback;

  private WizardBinding(@NonNull FrameLayout rootView, @NonNull AppCompatEditText buffering,
      @NonNull TextInputLayout bufferingWrapper, @NonNull AppCompatButton cancelButton,
      @NonNull AppCompatTextView cdnLabel, @NonNull AppCompatSpinner cdnSpinner,
      @NonNull RelativeLayout cdnWrapper, @NonNull AppCompatEditText connLatency,
      @NonNull AppCompatEditText connMaxbw, @NonNull AppCompatEditText connName,
      @NonNull AppCompatEditText connPassphrase, @NonNull AppCompatEditText connPassword,
      @NonNull AppCompatEditText connStreamid, @NonNull AppCompatEditText connUri,
      @NonNull AppCompatEditText connUsername, @NonNull LinearLayout dialogButtonsWrapper,
      @NonNull AppCompatTextView docsLink, @NonNull FrameLayout frameContainer,
      @NonNull MaterialTextView ipList, @NonNull MaterialTextView latencyHint,
      @NonNull TextInputLayout latencyWrapper, @NonNull LinearLayout linksWrapper,
      @NonNull MaterialTextView maxbwHint, @NonNull TextInputLayout maxbwWrapper,
      @NonNull AppCompatTextView modeLabel, @NonNull AppCompatSpinner modeSpinner,
      @NonNull RelativeLayout modeWrapper, @NonNull TextInputLayout nameWrapper,
      @NonNull TextInputLayout passphraseWrapper, @NonNull TextInputLayout passwordWrapper,
      @NonNull AppCompatTextView pbkeylenLabel, @NonNull AppCompatSpinner pbkeylenSpinner,
      @NonNull RelativeLayout pbkeylenWrapper, @NonNull AppCompatTextView retransmitalgoLabel,
      @NonNull AppCompatSpinner retransmitalgoSpinner,
      @NonNull RelativeLayout retransmitalgoWrapper, @NonNull AppCompatTextView ristTutorialLink,
      @NonNull MaterialTextView ristprofileHint, @NonNull AppCompatTextView ristprofileLabel,
      @NonNull AppCompatSpinner ristprofileSpinner, @NonNull RelativeLayout ristprofileWrapper,
      @NonNull AppCompatButton saveButton, @NonNull MaterialTextView srtModeHint,
      @NonNull AppCompatTextView srtModeLabel, @NonNull AppCompatSpinner srtModeSpinner,
      @NonNull RelativeLayout srtModeWrapper, @NonNull TextInputLayout streamidWrapper,
      @NonNull AppCompatTextView tutorialLink, @NonNull TextInputLayout urlWrapper,
      @NonNull TextInputLayout usernameWrapper, @NonNull MaterialTextView wizardHint,
      @NonNull MaterialTextView wizardHintTalkback) {
    this.rootView = rootView;
    this.buffering = buffering;
    this.bufferingWrapper = bufferingWrapper;
    this.cancelButton = cancelButton;
    this.cdnLabel = cdnLabel;
    this.cdnSpinner = cdnSpinner;
    this.cdnWrapper = cdnWrapper;
    this.connLatency = connLatency;
    this.connMaxbw = connMaxbw;
    this.connName = connName;
    this.connPassphrase = connPassphrase;
    this.connPassword = connPassword;
    this.connStreamid = connStreamid;
    this.connUri = connUri;
    this.connUsername = connUsername;
    this.dialogButtonsWrapper = dialogButtonsWrapper;
    this.docsLink = docsLink;
    this.frameContainer = frameContainer;
    this.ipList = ipList;
    this.latencyHint = latencyHint;
    this.latencyWrapper = latencyWrapper;
    this.linksWrapper = linksWrapper;
    this.maxbwHint = maxbwHint;
    this.maxbwWrapper = maxbwWrapper;
    this.modeLabel = modeLabel;
    this.modeSpinner = modeSpinner;
    this.modeWrapper = modeWrapper;
    this.nameWrapper = nameWrapper;
    this.passphraseWrapper = passphraseWrapper;
    this.passwordWrapper = passwordWrapper;
    this.pbkeylenLabel = pbkeylenLabel;
    this.pbkeylenSpinner = pbkeylenSpinner;
    this.pbkeylenWrapper = pbkeylenWrapper;
    this.retransmitalgoLabel = retransmitalgoLabel;
    this.retransmitalgoSpinner = retransmitalgoSpinner;
    this.retransmitalgoWrapper = retransmitalgoWrapper;
    this.ristTutorialLink = ristTutorialLink;
    this.ristprofileHint = ristprofileHint;
    this.ristprofileLabel = ristprofileLabel;
    this.ristprofileSpinner = ristprofileSpinner;
    this.ristprofileWrapper = ristprofileWrapper;
    this.saveButton = saveButton;
    this.srtModeHint = srtModeHint;
    this.srtModeLabel = srtModeLabel;
    this.srtModeSpinner = srtModeSpinner;
    this.srtModeWrapper = srtModeWrapper;
    this.streamidWrapper = streamidWrapper;
    this.tutorialLink = tutorialLink;
    this.urlWrapper = urlWrapper;
    this.usernameWrapper = usernameWrapper;
    this.wizardHint = wizardHint;
    this.wizardHintTalkback = wizardHintTalkback;
  }

  /**
   * Satisfies ViewBinding and returns the stored root typed as FrameLayout rather than View, so
   * callers can use FrameLayout methods without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Overload for when there is no parent: it passes null and false, so the root is inflated
   * without a parent to build its layout params from and is left unattached.
   */
  @NonNull
  public static WizardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null because it is dereferenced
   * to add the view; with false, parent may be null and is used only during inflation.
   */
  @NonNull
  public static WizardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation always passes false for attachment, so the call returns the layout's own root
    // rather than the parent, and that root is what bind needs. Passing parent still lets
    // LayoutInflater create layout params of the parent's type for the root.
    View root = inflater.inflate(R.layout.wizard, parent, false);
    // Attachment happens only after inflation, and addView places the root after the parent's
    // existing children.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if an ID is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Works on any FrameLayout whose subtree holds every required ID; it does not inflate, so it can
   * wrap a root obtained elsewhere. All lookups sit inside a labeled block: each miss breaks out
   * to the error path, and getting through every check reaches the return inside the block.
   */
  @NonNull
  public static WizardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The label has the same name as the String declared after the block; labels and variables
    // live in separate namespaces in Java, so both compile.
    missingId: {
      // Each step writes its ID into id before the lookup, so when a check breaks out, id still
      // holds the ID that was not found. For example, if buffering and buffering_wrapper resolve
      // but cancel_button does not, id equals R.id.cancel_button at the break and the message
      // names that resource.
      id = R.id.buffering;
      // findChildViewById returns null when it finds no matching view, and that null sends control
      // to the error path. The declared type of the local decides the cast.
      AppCompatEditText buffering = ViewBindings.findChildViewById(rootView, id);
      if (buffering == null) {
        break missingId;
      }

      id = R.id.buffering_wrapper;
      TextInputLayout bufferingWrapper = ViewBindings.findChildViewById(rootView, id);
      if (bufferingWrapper == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      AppCompatButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cdn_label;
      AppCompatTextView cdnLabel = ViewBindings.findChildViewById(rootView, id);
      if (cdnLabel == null) {
        break missingId;
      }

      id = R.id.cdn_spinner;
      AppCompatSpinner cdnSpinner = ViewBindings.findChildViewById(rootView, id);
      if (cdnSpinner == null) {
        break missingId;
      }

      id = R.id.cdn_wrapper;
      RelativeLayout cdnWrapper = ViewBindings.findChildViewById(rootView, id);
      if (cdnWrapper == null) {
        break missingId;
      }

      id = R.id.conn_latency;
      AppCompatEditText connLatency = ViewBindings.findChildViewById(rootView, id);
      if (connLatency == null) {
        break missingId;
      }

      id = R.id.conn_maxbw;
      AppCompatEditText connMaxbw = ViewBindings.findChildViewById(rootView, id);
      if (connMaxbw == null) {
        break missingId;
      }

      id = R.id.conn_name;
      AppCompatEditText connName = ViewBindings.findChildViewById(rootView, id);
      if (connName == null) {
        break missingId;
      }

      id = R.id.conn_passphrase;
      AppCompatEditText connPassphrase = ViewBindings.findChildViewById(rootView, id);
      if (connPassphrase == null) {
        break missingId;
      }

      id = R.id.conn_password;
      AppCompatEditText connPassword = ViewBindings.findChildViewById(rootView, id);
      if (connPassword == null) {
        break missingId;
      }

      id = R.id.conn_streamid;
      AppCompatEditText connStreamid = ViewBindings.findChildViewById(rootView, id);
      if (connStreamid == null) {
        break missingId;
      }

      id = R.id.conn_uri;
      AppCompatEditText connUri = ViewBindings.findChildViewById(rootView, id);
      if (connUri == null) {
        break missingId;
      }

      id = R.id.conn_username;
      AppCompatEditText connUsername = ViewBindings.findChildViewById(rootView, id);
      if (connUsername == null) {
        break missingId;
      }

      id = R.id.dialog_buttons_wrapper;
      LinearLayout dialogButtonsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonsWrapper == null) {
        break missingId;
      }

      id = R.id.docs_link;
      AppCompatTextView docsLink = ViewBindings.findChildViewById(rootView, id);
      if (docsLink == null) {
        break missingId;
      }

      // The cast comes partway through the sequence, after docs_link and before ip_list. A
      // non-FrameLayout root that has every earlier ID fails here with ClassCastException, while
      // one that lacks an earlier ID fails first with the missing-ID exception.
      FrameLayout frameContainer = (FrameLayout) rootView;

      // Lookups go on in alphabetical order of the field names, and only the first missing ID is
      // reported. Adding that one to the layout may expose the next missing ID on the following
      // run.
      id = R.id.ip_list;
      MaterialTextView ipList = ViewBindings.findChildViewById(rootView, id);
      if (ipList == null) {
        break missingId;
      }

      id = R.id.latency_hint;
      MaterialTextView latencyHint = ViewBindings.findChildViewById(rootView, id);
      if (latencyHint == null) {
        break missingId;
      }

      id = R.id.latency_wrapper;
      TextInputLayout latencyWrapper = ViewBindings.findChildViewById(rootView, id);
      if (latencyWrapper == null) {
        break missingId;
      }

      id = R.id.links_wrapper;
      LinearLayout linksWrapper = ViewBindings.findChildViewById(rootView, id);
      if (linksWrapper == null) {
        break missingId;
      }

      id = R.id.maxbw_hint;
      MaterialTextView maxbwHint = ViewBindings.findChildViewById(rootView, id);
      if (maxbwHint == null) {
        break missingId;
      }

      id = R.id.maxbw_wrapper;
      TextInputLayout maxbwWrapper = ViewBindings.findChildViewById(rootView, id);
      if (maxbwWrapper == null) {
        break missingId;
      }

      id = R.id.mode_label;
      AppCompatTextView modeLabel = ViewBindings.findChildViewById(rootView, id);
      if (modeLabel == null) {
        break missingId;
      }

      id = R.id.mode_spinner;
      AppCompatSpinner modeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (modeSpinner == null) {
        break missingId;
      }

      id = R.id.mode_wrapper;
      RelativeLayout modeWrapper = ViewBindings.findChildViewById(rootView, id);
      if (modeWrapper == null) {
        break missingId;
      }

      id = R.id.name_wrapper;
      TextInputLayout nameWrapper = ViewBindings.findChildViewById(rootView, id);
      if (nameWrapper == null) {
        break missingId;
      }

      id = R.id.passphrase_wrapper;
      TextInputLayout passphraseWrapper = ViewBindings.findChildViewById(rootView, id);
      if (passphraseWrapper == null) {
        break missingId;
      }

      id = R.id.password_wrapper;
      TextInputLayout passwordWrapper = ViewBindings.findChildViewById(rootView, id);
      if (passwordWrapper == null) {
        break missingId;
      }

      id = R.id.pbkeylen_label;
      AppCompatTextView pbkeylenLabel = ViewBindings.findChildViewById(rootView, id);
      if (pbkeylenLabel == null) {
        break missingId;
      }

      id = R.id.pbkeylen_spinner;
      AppCompatSpinner pbkeylenSpinner = ViewBindings.findChildViewById(rootView, id);
      if (pbkeylenSpinner == null) {
        break missingId;
      }

      id = R.id.pbkeylen_wrapper;
      RelativeLayout pbkeylenWrapper = ViewBindings.findChildViewById(rootView, id);
      if (pbkeylenWrapper == null) {
        break missingId;
      }

      id = R.id.retransmitalgo_label;
      AppCompatTextView retransmitalgoLabel = ViewBindings.findChildViewById(rootView, id);
      if (retransmitalgoLabel == null) {
        break missingId;
      }

      id = R.id.retransmitalgo_spinner;
      AppCompatSpinner retransmitalgoSpinner = ViewBindings.findChildViewById(rootView, id);
      if (retransmitalgoSpinner == null) {
        break missingId;
      }

      id = R.id.retransmitalgo_wrapper;
      RelativeLayout retransmitalgoWrapper = ViewBindings.findChildViewById(rootView, id);
      if (retransmitalgoWrapper == null) {
        break missingId;
      }

      id = R.id.rist_tutorial_link;
      AppCompatTextView ristTutorialLink = ViewBindings.findChildViewById(rootView, id);
      if (ristTutorialLink == null) {
        break missingId;
      }

      id = R.id.ristprofile_hint;
      MaterialTextView ristprofileHint = ViewBindings.findChildViewById(rootView, id);
      if (ristprofileHint == null) {
        break missingId;
      }

      id = R.id.ristprofile_label;
      AppCompatTextView ristprofileLabel = ViewBindings.findChildViewById(rootView, id);
      if (ristprofileLabel == null) {
        break missingId;
      }

      id = R.id.ristprofile_spinner;
      AppCompatSpinner ristprofileSpinner = ViewBindings.findChildViewById(rootView, id);
      if (ristprofileSpinner == null) {
        break missingId;
      }

      id = R.id.ristprofile_wrapper;
      RelativeLayout ristprofileWrapper = ViewBindings.findChildViewById(rootView, id);
      if (ristprofileWrapper == null) {
        break missingId;
      }

      id = R.id.save_button;
      AppCompatButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.srt_mode_hint;
      MaterialTextView srtModeHint = ViewBindings.findChildViewById(rootView, id);
      if (srtModeHint == null) {
        break missingId;
      }

      id = R.id.srt_mode_label;
      AppCompatTextView srtModeLabel = ViewBindings.findChildViewById(rootView, id);
      if (srtModeLabel == null) {
        break missingId;
      }

      id = R.id.srt_mode_spinner;
      AppCompatSpinner srtModeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (srtModeSpinner == null) {
        break missingId;
      }

      id = R.id.srt_mode_wrapper;
      RelativeLayout srtModeWrapper = ViewBindings.findChildViewById(rootView, id);
      if (srtModeWrapper == null) {
        break missingId;
      }

      id = R.id.streamid_wrapper;
      TextInputLayout streamidWrapper = ViewBindings.findChildViewById(rootView, id);
      if (streamidWrapper == null) {
        break missingId;
      }

      id = R.id.tutorial_link;
      AppCompatTextView tutorialLink = ViewBindings.findChildViewById(rootView, id);
      if (tutorialLink == null) {
        break missingId;
      }

      id = R.id.url_wrapper;
      TextInputLayout urlWrapper = ViewBindings.findChildViewById(rootView, id);
      if (urlWrapper == null) {
        break missingId;
      }

      id = R.id.username_wrapper;
      TextInputLayout usernameWrapper = ViewBindings.findChildViewById(rootView, id);
      if (usernameWrapper == null) {
        break missingId;
      }

      id = R.id.wizard_hint;
      MaterialTextView wizardHint = ViewBindings.findChildViewById(rootView, id);
      if (wizardHint == null) {
        break missingId;
      }

      id = R.id.wizard_hint_talkback;
      MaterialTextView wizardHintTalkback = ViewBindings.findChildViewById(rootView, id);
      if (wizardHintTalkback == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is cast again here and is also passed
      // as frameContainer, so both fields refer to the same object.
      return new WizardBinding((FrameLayout) rootView, buffering, bufferingWrapper, cancelButton,
          cdnLabel, cdnSpinner, cdnWrapper, connLatency, connMaxbw, connName, connPassphrase,
          connPassword, connStreamid, connUri, connUsername, dialogButtonsWrapper, docsLink,
          frameContainer, ipList, latencyHint, latencyWrapper, linksWrapper, maxbwHint,
          maxbwWrapper, modeLabel, modeSpinner, modeWrapper, nameWrapper, passphraseWrapper,
          passwordWrapper, pbkeylenLabel, pbkeylenSpinner, pbkeylenWrapper, retransmitalgoLabel,
          retransmitalgoSpinner, retransmitalgoWrapper, ristTutorialLink, ristprofileHint,
          ristprofileLabel, ristprofileSpinner, ristprofileWrapper, saveButton, srtModeHint,
          srtModeLabel, srtModeSpinner, srtModeWrapper, streamidWrapper, tutorialLink, urlWrapper,
          usernameWrapper, wizardHint, wizardHintTalkback);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its full name in
    // package:type/entry form so the failure is readable; it throws Resources.NotFoundException if
    // the resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, so a caller gets either a fully bound instance
    // or an exception, never a partly bound one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the layout_voice layout, a LinearLayout root containing a voice image and a
 * voice_indicator text. bind resolves both by id, voice first, and is the only way to create an
 * instance, so callers get either both views or an exception.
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

public final class LayoutVoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView voice;

  @NonNull
  public final AppCompatTextView voiceIndicator;

  private LayoutVoiceBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView voice,
      @NonNull AppCompatTextView voiceIndicator) {
    this.rootView = rootView;
    this.voice = voice;
    this.voiceIndicator = voiceIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent supplies layout params only. Attaching is the addView below, so
    // attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVoiceBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.voice;
      AppCompatImageView voice = ViewBindings.findChildViewById(rootView, id);
      if (voice == null) {
        break missingId;
      }

      id = R.id.voice_indicator;
      AppCompatTextView voiceIndicator = ViewBindings.findChildViewById(rootView, id);
      if (voiceIndicator == null) {
        break missingId;
      }

      return new LayoutVoiceBinding((LinearLayout) rootView, voice, voiceIndicator);
    }
    // Reached only by a break, so id is voice or voice_indicator, whichever was missing first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

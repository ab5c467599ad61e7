/*
 * A MainActivity variant that keeps the preview and grid frames pinned to the screen bottom in
 * landscape, fits the preview to the camera's aspect ratio and picks a stream orientation. align
 * rebuilds the layout constraints on creation and, when allowed, on each configuration change.
 */
package cn.renridex.streamer;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintSet;

import com.dorsara.libstream.Streamer;
import com.dorsara.libstream.StreamerGL;

public final class MainActivityHorizon extends MainActivity {
  /**
   * Both bottom constraints are cleared first, so in portrait they stay unset and in landscape
   * they are reattached to the parent bottom.
   */
  private void align() {
    final ConstraintSet align = new ConstraintSet();
    align.clone(binding.mainFrame);
    align.clear(R.id.preview_afl, ConstraintSet.BOTTOM);
    align.clear(R.id.grid_afl, ConstraintSet.BOTTOM);
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // bottom
      align.connect(R.id.preview_afl, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
      // bottom
      align.connect(R.id.grid_afl, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
    }
    align.applyTo(binding.mainFrame);
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (shouldUpdateVideoOrientation())
      align();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    align();
  }

  @Override
  public boolean shouldUpdateVideoOrientation() {
    // False only while orientation is locked and a broadcast is on, so the layout and video
    // orientation stay fixed during a locked live stream.
    return (!mLockOrientation) || (!mBroadcastOn);
  }

  @Override
  public void updatePreviewRatio() {
    Streamer.Size s = mStreamerGL.getActiveCameraVideoSize();
    // With no active camera size, the preview keeps its previous ratio.
    if (s == null) return;
    final double ratio = s.getRatio();
    binding.previewAfl.setAspectRatio(ratio);
  }

  @Override
  public int videoOrientation() {
    // A portrait screen maps to HORIZON and any other orientation maps to LANDSCAPE.
    return (isPortrait())
            ? StreamerGL.ORIENTATIONS.HORIZON
            : StreamerGL.ORIENTATIONS.LANDSCAPE;
  }
}

/*
 * Gates the two launch paths of LaunchActivity behind camera, microphone and storage permissions.
 * A WithPermissionCheck method runs the launch at once if every permission is held, and otherwise
 * asks for them with a request code. The activity must pass its permission result to
 * onRequestPermissionsResult, which uses that code to pick the launch or a denial callback.
 */
package cn.renridex.streamer;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class LaunchActivityPermissionsDispatcher {
  /**
   * Request codes let the result callback tell the two paths apart.
   */
  private static final int REQUEST_LAUNCHV21 = 0;
  private static final int REQUEST_LAUNCHV29 = 1;
  /**
   * Both paths ask for the same four permissions.
   */
  private static final String[] PERMISSION_LAUNCHV21 = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
  private static final String[] PERMISSION_LAUNCHV29 = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private LaunchActivityPermissionsDispatcher() {
  }

  /**
   * If permissions are missing, nothing runs now; the launch happens later, only if the result
   * callback finds all of them granted.
   */
  public static void launchV21WithPermissionCheck(@NonNull LaunchActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LAUNCHV21)) {
      target.launchV21();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHV21, REQUEST_LAUNCHV21);
    }
  }

  public static void launchV29WithPermissionCheck(@NonNull LaunchActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LAUNCHV29)) {
      target.launchV29();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHV29, REQUEST_LAUNCHV29);
    }
  }

  /**
   * Each branch checks a full grant first, then whether the system still allows a rationale, which
   * separates a plain denial from one where the user blocked further prompts.
   */
  public static void onRequestPermissionsResult(@NonNull LaunchActivity target, int requestCode, int[] grantResults) {
    switch(requestCode) {
      case REQUEST_LAUNCHV21:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.launchV21();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LAUNCHV21)) {
          target.onNeverAskAgainV21();
        } else {
          target.onDeniedV21();
        }
        break;
      case REQUEST_LAUNCHV29:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.launchV29();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LAUNCHV29)) {
          target.onNeverAskAgainV21();
        } else {
          target.onDeniedV21();
        }
        break;
      // Request codes from other sources are ignored.
      default:
        break;
    }
  }
}

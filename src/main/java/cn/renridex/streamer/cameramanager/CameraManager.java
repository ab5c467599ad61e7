/*
 * Picks which camera-listing implementation to use. The static getCameraList builds
 * CameraManager21 when the flag is true and CameraManager16 otherwise, then delegates to that
 * instance's abstract getCameraList. allowCamera2Support computes the flag: it rejects one device
 * model outright, then queries every camera's characteristics, and returns false on any access or
 * argument error.
 */
package cn.renridex.streamer.cameramanager;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.util.Log;

import java.util.List;

public abstract class CameraManager
{
	private final static String TAG = "CameraManager";

	public static List<CameraInfo> getCameraList(Context context, boolean allowCamera2Support)
	{
		// A new manager is built on every call, and no instance is kept between calls.
		return CameraManager.getCameraManager(allowCamera2Support).getCameraList(context);
	}

	public abstract List<CameraInfo> getCameraList(Context context);

	public abstract CameraInfo getCameraInfo(Context context, String cameraId);

	private static CameraManager getCameraManager(boolean allowCamera2Support)
	{
		if (allowCamera2Support) {
			return new CameraManager21();
		}
		return new CameraManager16();
	}

	/**
	 * The method uses camera2 calls, so callers must be on API 21 or later; the annotation only
	 * tells lint to accept this.
	 */
	@TargetApi(21)
	public static boolean allowCamera2Support(Context context)
	{
		final String manufacturer = Build.MANUFACTURER;
		final String model = Build.MODEL;

		// This is checked before the camera service is touched, so this device always gets false
		// whatever its cameras report.
		if (manufacturer.equalsIgnoreCase("motorola") && model.equalsIgnoreCase("clark_retus"))
			return false;

		android.hardware.camera2.CameraManager cManager = (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		try {
			String[] cameraIds = cManager.getCameraIdList();
			for (final String id : cameraIds) {
				// every camera must report its hardware level
				CameraCharacteristics characteristics = cManager.getCameraCharacteristics(id);
				// The value is not used. The call only makes sure that each camera's
				// characteristics can be fetched and that its hardware level can be read.
				characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue();
			}
		} catch (CameraAccessException |IllegalArgumentException accessException) {
			Log.getStackTraceString(accessException);
			// A single camera that cannot be queried, or an id that is rejected, is enough to turn
			// the whole answer to false.
			return false;
		}
		return true;
	}

}

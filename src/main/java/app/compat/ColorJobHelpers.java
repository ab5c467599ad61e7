package app.compat;

import android.app.ActivityOptions;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.os.IBinder;

import androidx.core.app.JobIntentService;

/**
 * Thin static wrappers over platform APIs. Each forwards its arguments unchanged and adds no
 * checks of its own.
 */
public abstract class ColorJobHelpers {
	/**
	 * Indexes 0, 1 and 2 mean red, green and blue only when the color's model is RGB. For other
	 * models these return different components.
	 */
	public static float getRed(Color color) {
		return color.getComponent(0);
	}

	public static float getBlue(Color color) {
		return color.getComponent(2);
	}

	public static float getGreen(Color color) {
		return color.getComponent(1);
	}

	public static JobWorkItem createJobWorkItem(Intent intent) {
		return new JobWorkItem(intent);
	}

	public static ColorSpace getSrgbColorSpace() {
		return ColorSpace.get(ColorSpace.Named.SRGB);
	}

	public static IBinder getEngineBinder(JobIntentService.JobServiceEngineImpl engine) {
		return engine.getBinder();
	}

	public static void setLaunchDisplayId(ActivityOptions options, int displayId) {
		options.setLaunchDisplayId(displayId);
	}

	public static void enqueueJobWork(JobScheduler js, JobInfo jobInfo,
			JobWorkItem work) {
		js.enqueue(jobInfo, work);
	}

	public static void setColorMode(Configuration config, int colorMode) {
		// The field is written directly, with no check against the Configuration color mode
		// constants.
		config.colorMode = colorMode;
	}
}

/*
 * Static helpers that register fake hardware with Robolectric's shadows before an activity runs:
 * cameras for the older Camera API and for Camera2, video and audio encoders in the codec list, a
 * created preview surface, and a polling wait. Both camera helpers take their back-camera sizes
 * from BACK_SIZES, so the two APIs report the same sizes. await bridges real background threads
 * and the paused main looper by sleeping and advancing the looper in turn.
 */
package cn.renridex.streamer;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.TimeUnit;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;

import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;

/** The host's part of the tests: the device's cameras and encoders, its preview surface, and time passing. */
final class TestDevice {
    /**
     * Private constructor, since every member is static.
     */
    private TestDevice() {
    }

    /** The 16:9 sizes a phone's back camera offers, largest first; the front camera offers 1280x720. */
    private static final int[][] BACK_SIZES = {{3840, 2160}, {1920, 1080}, {1280, 720}, {960, 540}};

    /** A back and a front camera, used through the Camera API. */
    static void addCameras() {
        // Id 0 becomes the back camera with all of BACK_SIZES and id 1 the front camera with only
        // 1280x720. Each id's info is registered with ShadowCamera before Camera.open is called
        // for it.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            for (int[] size : id == 0 ? BACK_SIZES : new int[][]{{1280, 720}}) {
                shadowOf(parameters).addSupportedPreviewSize(size[0], size[1]);
            }
            // max-zoom is an index into zoom-ratios, which lists ratios in hundredths: index 3
            // selects the fourth entry, 400, so zoom runs from 1x to 4x.
            parameters.set("horizontal-view-angle", "60");
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", "3");
            parameters.set("zoom-ratios", "100,200,300,400");
            // Edits to the Parameters object take effect only once passed to setParameters, which
            // happens before the camera is released.
            camera.setParameters(parameters);
            camera.release();
        }
    }

    /** Three cameras (two back, one front) as the Camera2 API lists them. */
    static void addCamera2Cameras() {
        android.hardware.camera2.CameraManager manager = org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.hardware.camera2.CameraManager.class);
        // Three facings give camera ids "0", "1" and "2". Both back cameras get BACK_SIZES, and
        // the front camera gets 1280x720.
        int[] facings = {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT};
        for (int id = 0; id < facings.length; id++) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = shadowOf(camera);
            StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
            for (int[] size : facings[id] == CameraCharacteristics.LENS_FACING_BACK ? BACK_SIZES : new int[][]{{1280, 720}}) {
                sizes.addOutputSize(new android.util.Size(size[0], size[1]));
            }
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
            // Every camera reports one fixed 30 fps range, exposure compensation from -2 to 2
            // steps of 1/2 (so -1 to +1 EV), digital zoom up to 4x, a flash, and a minimum focus
            // distance of 0, which Camera2 defines as fixed focus. The capabilities array is
            // empty.
            shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(30, 30)});
            shadow.set(CameraCharacteristics.LENS_FACING, facings[id]);
            shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
            shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-2, 2));
            shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new android.util.Rational(1, 2));
            shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[0]);
            shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
            shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
            shadow.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 0f);
            // Each camera is registered under its loop index as a string.
            shadowOf(manager).addCamera(Integer.toString(id), camera);
        }
    }

    /** The device's H.264, HEVC and AAC encoders. */
    static void addEncoders() {
        // Each video encoder is named "encoder." plus its MIME type, uses a 1920x1080 format,
        // takes input from a Surface (COLOR_FormatSurface), and lists no profile levels.
        for (String mime : new String[]{MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC}) {
            MediaFormat format = MediaFormat.createVideoFormat(mime, 1920, 1080);
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("encoder." + mime).setIsEncoder(true)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                            .setIsEncoder(true).setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                            .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build()).build());
        }
        // The AAC encoder is 48000 Hz stereo and lists no color formats.
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("encoder.aac").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac)
                        .setIsEncoder(true).build()).build());
    }

    /** The system creates the preview surface of the view. */
    static void createSurface(SurfaceView view) {
        // Each registered surfaceCreated callback is called, as the system would call it. The main
        // looper is then idled so work posted by the callbacks runs before this returns.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, as the connections' threads answer. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms real sleep plus 50 ms of looper time give a limit of about 5
        // s. The real sleep lets connection threads make progress, and advancing the looper runs
        // what they posted and any delayed messages now due. A condition that already holds
        // returns at once.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Checked once more after the last round. false means the limit ran out.
        return condition.getAsBoolean();
    }
}

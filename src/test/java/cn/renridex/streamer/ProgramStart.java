/*
 * Runs the app in Robolectric from its launcher activity and walks through the screens that
 * follow. It starts a local ingest server, media server and tally server, and points the app at
 * them through system properties, all before the first activity is built. It also registers fake
 * cameras and encoders. Each loop step builds the activity named by the current intent, gives
 * camera screens a surface, and settles the main looper. It then prints the screen's texts and
 * writes a PNG, answers any showing AlertDialogs, and takes the next activity this one started.
 */
package cn.renridex.streamer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorsara.libstream.IngestServer;

import standin.MediaServer;
import standin.TallyServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program as Android's launcher would, with Robolectric as the host (not a test; the default
 * test run leaves it out): {@code mvn -B test -Dtest=ProgramStart [-Duri=larix://set?...]
 * [-Dprivacy=agree|decline] [-Dimport=yes|no] [-Dingest.port=1935]}. It answers the dialogs as given, follows each activity
 * started, and prints each screen's name and texts, saving a screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class ProgramStart {
    @Test
    public void start() throws Exception {
        String uri = System.getProperty("uri");
        // With no -Duri, or an empty one, it uses the launcher intent. Otherwise the URI arrives
        // as an ACTION_VIEW link, as if it were opened from elsewhere.
        Intent intent = uri == null || uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The intent must name its component explicitly, because the loop resolves each screen's
        // class from getComponent() rather than from the action.
        intent.setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
        // Any value but "decline", including none, agrees. In the same way, any value but "no"
        // answers the import dialog with yes.
        boolean agree = !"decline".equals(System.getProperty("privacy"));
        boolean doImport = !"no".equals(System.getProperty("import"));
        // The stand-in ingest server that the connections go live to: rtmp://127.0.0.1:1935/... by default.
        IngestServer ingest = new IngestServer(Integer.getInteger("ingest.port", 1935));
        // The address, update, device-info and log-config server, knowing one org (-Dorg.code, -Dorg.name, -Dauth.code)
        // whose camera publishes to the ingest server.
        MediaServer media = new MediaServer(0);
        String org = System.getProperty("org.code", "ORG1");
        media.addOrg(org, System.getProperty("org.name", "Local org"), System.getProperty("auth.code", "123456"));
        media.addUrl(org, "rtmp://127.0.0.1:" + ingest.getPort() + "/live/1", "camera", "publish", 1, true);
        // All three bases name the same media server.
        System.setProperty("media.base", media.getBase());
        System.setProperty("deviceinfo.base", media.getBase());
        System.setProperty("logconfig.base", media.getBase());
        // The tally server is given port 0, and its actual port is read back with getPort() and
        // handed over as a string.
        TallyServer tally = new TallyServer(0);
        System.setProperty("tally.host", "127.0.0.1");
        System.setProperty("tally.port", String.valueOf(tally.getPort()));
        // The device's part: its cameras (Camera and Camera2) and encoders.
        TestDevice.addCameras();
        // The devices are registered before any activity is built, so the first screen already
        // sees them.
        TestDevice.addCamera2Cameras();
        TestDevice.addEncoders();
        File dir = new File("target/screens");
        dir.mkdirs();
        // The walk ends when a screen starts no activity, or after ten screens, which bounds
        // screens that keep starting each other.
        for (int step = 0; intent != null && step < 10; step++) {
            // asSubclass fails unless the named class is an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // The system creates the preview surface of a camera screen.
            if (activity instanceof MainActivity) {
                // The surface is created before the looper idles, so work posted during setup runs
                // with a surface present.
                TestDevice.createSurface(((MainActivity) activity).binding.surfaceView);
            } else if (activity instanceof StreamerServiceActivity) {
                TestDevice.createSurface(((StreamerServiceActivity) activity).binding.surfaceView);
            } else if (activity instanceof UsbCameraActivity) {
                ((UsbCameraActivity) activity).binding.textureView.getSurfaceTextureListener()
                        .onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 1280, 720);
            }
            // This runs what setup and surface creation posted, so the report and the dialog check
            // see the settled screen.
            ShadowLooper.idleMainLooper();
            // Screenshots are named by step and class, e.g. 0-LaunchActivity.png, and then 1-… for
            // the next screen.
            report(activity, new File(dir, step + "-" + cls.getSimpleName() + ".png"));
            // The latest dialog may come from an earlier screen; the isShowing check below skips
            // it if it was dismissed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            while (dialog instanceof AlertDialog && dialog.isShowing()) {
                // Only a dialog whose title equals the import title string follows -Dimport; every
                // other AlertDialog, such as the privacy prompt, follows -Dprivacy.
                boolean isImport = ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText()
                        .toString().equals(activity.getString(R.string.settings_import_title));
                boolean yes = isImport ? doImport : agree;
                System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()) + " -> " + (yes ? "yes" : "no"));
                ((AlertDialog) dialog).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                ShadowLooper.idleMainLooper();
                Dialog next = ShadowDialog.getLatestDialog();
                // If no newer dialog appeared, the latest is still the one just answered, so the
                // loop stops. Otherwise the new one is answered, as long as it is a showing
                // AlertDialog.
                dialog = next == dialog ? null : next;
            }
            // A null result ends the outer loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // The servers are closed only after a normal finish; an exception thrown above leaves them
        // open.
        ingest.close();
        media.close();
        tally.close();
    }

    /**
     * Prints the screen's class and visible texts every time, but draws a PNG only when the decor
     * view has a size.
     */
    private static void report(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("screen " + activity.getClass().getName() + ": " + texts(root));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A SurfaceView leaves a hole in the window; the device's preview behind it shows black here.
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            // The black fill goes first, so transparent pixels in the drawn window come out black
            // in the PNG.
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, 0, 0, null);
            bitmap = screen;
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + png);
        }
    }

    /**
     * Walks the tree depth first and collects the text of each visible TextView that has text, as
     * "[text] ". A view that is not VISIBLE hides its whole subtree. Buttons are TextViews, so
     * their labels appear too, e.g. "[Title] [OK] ".
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                sb.append('[').append(((TextView) view).getText()).append("] ");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }
}

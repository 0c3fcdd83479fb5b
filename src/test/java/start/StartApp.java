/*
 * Runs the launcher activity end to end against the stub server, which is started before the test
 * and stopped after it. The test then agrees to the dialog, waits for the preview, feeds frames,
 * draws the window to a PNG and prints every visible text. Each failing step names itself in its
 * assertion message.
 */
package start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The start command (README): launches the manifest's launcher activity under Robolectric with the
 * stand-in server running, with the phone played as start.Device plays it (two cameras, the
 * permissions granted as a user would, the window's surfaces, preview frames), agrees to the
 * privacy dialog, lets start-up run, prints that the camera previews (it fails when it does not),
 * saves target/start.png and prints the texts on screen.
 * Run alone: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startAndSet();
    }

    @After
    public void stopServer() {
        // Stopped after every test, whether the test passed or failed.
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Device.phone();
        Device.grantAll();
        Intent launch = Device.launchIntent();
        assertNotNull("no launcher activity in the manifest", launch);
        // Built here rather than through Device.launch, so the privacy dialog can be printed
        // before it is agreed to.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            print("[privacy dialog]", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        Device.agreePrivacy();
        // Two seconds of main-looper time for start-up work posted with delays.
        Device.idle(2);
        Activity activity = controller.get();
        assertFalse("the launcher finished", activity.isFinishing());

        Device.surfaces(activity);
        assertTrue("the camera does not preview", Device.await(() -> Device.previewing(activity)));
        // The camera is not null here, since previewing has just found it open.
        Camera.Size size = Device.openCamera(activity).getParameters().getPreviewSize();
        System.out.println("[camera previews] camera " + ShadowCamera.getLastOpenedCameraId() + ", " + size.width + "x" + size.height);
        // Fifteen frames let the preview and render paths run several rounds before the window is
        // drawn.
        for (int i = 0; i < 15; i++) {
            Device.frame(activity);
        }
        Device.idle(1);

        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a width or height of 0 makes createBitmap
        // throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is relative to the working folder, and the target folder must already exist,
        // because FileOutputStream does not create folders.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[window saved] " + png.getAbsolutePath());
        print("[" + activity.getClass().getName() + "]", root);
    }

    private static void print(String title, View root) {
        StringBuilder sb = new StringBuilder(title).append('\n');
        collect(root, sb);
        System.out.println(sb);
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not visible is skipped together with all its children, unlike
        // Device.find, which still checks the view itself.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and every text gets the same two-space indent whatever its
        // depth.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}

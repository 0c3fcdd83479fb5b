/*
 * Static helpers that set Robolectric's shadows for cameras, storage, microphone, media player and
 * permissions, then drive the app's views, main looper and camera thread from a test. Calls follow
 * the app's life: phone and grantAll before launch, surfaces once the activity shows, then frame,
 * tap or pressUntil, while await and idle let the app's threads and the main looper catch up. The
 * camera and render threads are reached by walking the visible view tree for BaseRenderView and
 * asking its render helper.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import app.camera.preview.CameraThread;
import app.render.BaseRenderView;
import app.render.RenderThread;

/**
 * Plays the phone for the start command and the job tests, and nothing of the app: a back and a
 * front camera (and, where a test registers CameraService, the camera service's permission check
 * and its JPEG pictures), mounted storage with free space, the microphone and the media player,
 * the permissions a user grants (before or at the system's prompt), the touchscreen and the user's tap
 * on the privacy dialog, the surfaces the window system creates and sizes (Robolectric never calls the
 * SurfaceHolder callbacks) and the preview frames the camera delivers.
 */
public final class Device {

    private Device() {
    }

    /** A phone with a back (0) and a front (1) camera and mounted storage with free space. */
    public static void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are block count, free blocks and available blocks, so half of the
        // 4,000,000 blocks read as free to the app.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, 2_000_000, 2_000_000);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // The ids the app opens must match these entries: 0 is the back camera and 1 the front
        // one.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** The microphone: a read gives (silent) sound once that much has come in, in real time. */
    public static void microphone() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeps as long as size bytes of 16-bit sound take to come in: size / (2 ×
                    // channels × rate) seconds. For 4096 bytes, mono, at 44100 Hz: 4096000 / 88200
                    // = 46 ms.
                    Thread.sleep(size * 1000L / (2L * record.getChannelCount() * record.getSampleRate()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // The buffer is never written, so the caller reads back whatever the array held;
                // the full size is returned whatever the blocking flag says.
                return size;
            }
        });
    }

    /** The media player opens a sound file (WAV) and reads its length from it. */
    public static void mediaPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The path is read from the data source's private dataSource field, so only a source
            // made from a file path opens here.
            try (AudioInputStream in = AudioSystem.getAudioInputStream(new File((String) ReflectionHelpers.getField(source, "dataSource")))) {
                // The length in ms is frames × 1000 / frame rate; for example, 88200 frames at
                // 44100 Hz give 2000 ms. The second argument is a preparation delay of zero.
                return new ShadowMediaPlayer.MediaInfo((int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate()), 0);
            } catch (Exception e) {
                // Any failure, such as a file that is not a readable sound file, gives null
                // instead of throwing.
                return null;
            }
        });
    }

    /** The user grants every permission the manifest asks for. */
    public static void grantAll() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** The launcher's intent, as the home screen sends it. */
    public static Intent launchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the activity the intent names and agrees to the privacy dialog when it shows. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; an intent without one fails here with a
        // NullPointerException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        agreePrivacy();
        // One second of main-looper time then runs, so delayed work posted after the agree tap
        // comes due.
        idle(1);
        return controller;
    }

    /** Taps the privacy dialog's agree button when the dialog shows. */
    public static void agreePrivacy() {
        Application app = RuntimeEnvironment.getApplication();
        // The agree button is found by its resource name at run time; a dialog without a view of
        // that id is passed over.
        int agree = app.getResources().getIdentifier("privacy_authorize", "id", app.getPackageName());
        // Iterates a copy, since a click can dismiss this dialog or show another one and so change
        // the shown list.
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing() && dialog.findViewById(agree) != null) {
                dialog.findViewById(agree).performClick();
            }
        }
    }

    /**
     * The system's permission prompt over the activity: it pauses the activity, the user grants
     * what was asked, the answer is delivered and the activity resumes.
     */
    public static void grantPrompt(ActivityController<? extends Activity> controller) {
        controller.pause();
        answerPermissions(controller.get());
        controller.resume();
        idle(1);
    }

    /** The window system creates and sizes the surface of every shown SurfaceView. */
    public static void surfaces(Activity activity) {
        idle(0);
        for (SurfaceView view : find(activity.getWindow().getDecorView(), SurfaceView.class)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
            // A copy again, because a callback may add or remove callbacks while it is being told.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            // A view that has not been laid out has size 0; Math.max makes the surface at least 1
            // by 1, so the app never gets a zero-sized surface.
            holder.emitSurfaceChanged(1, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
        }
        idle(0);
    }

    /** The camera that the app has open, or null. */
    public static Camera openCamera(Activity activity) {
        // Returns the camera of the first render view whose camera thread has one open; views
        // under groups that are not visible are not searched.
        for (BaseRenderView view : find(activity.getWindow().getDecorView(), BaseRenderView.class)) {
            Object thread = view.getRenderHelper().getCameraThread();
            // The camera is read from the thread's private camera field by reflection; a thread
            // that has not opened one yet gives null.
            Camera camera = thread != null ? ReflectionHelpers.getField(thread, "camera") : null;
            if (camera != null) {
                return camera;
            }
        }
        return null;
    }

    /** Whether the open camera sends its preview. */
    public static boolean previewing(Activity activity) {
        Camera camera = openCamera(activity);
        return camera != null && shadowOf(camera).isPreviewing();
    }

    /**
     * The open camera delivers one preview frame: NV21 bytes of its preview size to the preview
     * callback, and the picture into the preview texture, whose frame-available listener hears of
     * it as the native layer tells it.
     */
    public static void frame(Activity activity) {
        Camera camera = openCamera(activity);
        if (camera != null && shadowOf(camera).isPreviewing()) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // NV21 holds 12 bits per pixel, so the size is width × height × 3 / 2; for example,
            // 640 × 480 gives 460800 bytes, all zero.
            byte[] data = new byte[size.width * size.height * 3 / 2];
            // Camera-1 calls back on the looper of the thread that opened the camera, after the
            // commands queued there (a preview restart comes before the frame, not after it)
            onCameraThread(activity, () -> {
                // Checked again on the camera thread, because a stop queued there before this
                // runnable may already have ended the preview.
                if (shadowOf(camera).isPreviewing()) {
                    shadowOf(camera).invokePreviewCallback(data);
                }
            });
            for (BaseRenderView view : find(activity.getWindow().getDecorView(), BaseRenderView.class)) {
                RenderThread render = view.getRenderHelper().getRenderThread();
                SurfaceTexture texture = render != null ? render.getSurfaceTexture() : null;
                if (texture != null) {
                    // Done for every render view that has a texture, whether or not its camera is
                    // the one that sent the frame.
                    ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                            ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
                }
            }
        }
        idle(0);
    }

    /**
     * Runs the task on the first camera thread found that has a handler, and waits up to 2 s for
     * it. With no such thread the task never runs, and after a timeout this returns without
     * telling the caller.
     */
    private static void onCameraThread(Activity activity, Runnable run) {
        for (BaseRenderView view : find(activity.getWindow().getDecorView(), BaseRenderView.class)) {
            CameraThread thread = view.getRenderHelper().getCameraThread();
            if (thread != null && thread.getCameraHandler() != null) {
                CountDownLatch done = new CountDownLatch(1);
                new Handler(thread.getCameraHandler().getLooper()).post(() -> {
                    run.run();
                    done.countDown();
                });
                try {
                    done.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return;
            }
        }
    }

    /** The touchscreen: a finger goes down on the view at (x, y), moves in five steps to toX and lifts there. */
    public static void touch(View v, float x, float y, float toX) {
        // All events share this down time; the moves come 20 ms apart, and the lift comes 120 ms
        // after the press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // No moves when x equals toX, which makes a plain tap. Otherwise step i lands at x + (toX
        // − x) × i / 5; for example, 0 to 100 gives 20, 40, 60, 80 and 100.
        for (int i = 1; x != toX && i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 5, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * The user presses the view until the app takes the press (the camera sends a frame before
     * each): the camera page ignores its shutter and camera switch until the preview has sent a
     * frame since its last restart, and the user presses again.
     */
    public static boolean pressUntil(Activity activity, View v, BooleanSupplier taken) {
        // Presses only while the condition fails, and checks it again after each round, so no
        // extra press follows the one that is taken.
        return await(() -> {
            if (!taken.getAsBoolean()) {
                frame(activity);
                tap(v);
                idle(0);
            }
            return taken.getAsBoolean();
        });
    }

    /** A tap near the view's top left corner. */
    public static void tap(View v) {
        touch(v, 5, 5, 5);
    }

    /**
     * Lets the app's threads run in real time and the main looper work until the condition holds
     * (at most 10 s). The main looper's clock keeps up with the time slept, so work that another
     * thread posts there with a delay comes due.
     */
    public static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Moves the main looper's clock on by the same 50 ms that was slept, and runs what
            // comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    /** Runs the main looper's due work, and what comes due within the given seconds. */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Collects every view of the type, depth first, with parents before children and the given
     * view included. A view that is not visible can itself be collected, but the children of a
     * group that is not visible are skipped.
     */
    public static <T> List<T> find(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The user answers the app's last permission request: grants all but the refused ones. */
    public static void answerPermissions(Activity activity, String... refused) {
        // The activity must have asked for permissions before this is called.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // A permission is refused only if its exact name is among the refused ones.
            boolean no = Arrays.asList(refused).contains(request.requestedPermissions[i]);
            results[i] = no ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            if (!no) {
                // Granted permissions are also recorded on the application, so the app's later
                // permission checks see them.
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        // The answer goes straight to the activity's callback with the request's own code, and the
        // results follow the requested order.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(1);
    }

    /**
     * The camera service: it refuses to open a camera for an app without the camera permission,
     * and its cameras take JPEG pictures.
     */
    @Implements(Camera.class)
    public static class CameraService extends ShadowCamera {
        /**
         * Used only where a test registers this class as a shadow; every open then checks the
         * camera permission first.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            if (RuntimeEnvironment.getApplication().checkSelfPermission(android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }

        @RealObject
        private Camera camera;

        /** It takes a picture: a JPEG of the picture size the app set. */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The JPEG is made from a blank RGB_565 bitmap of the set picture size, compressed at
            // quality 90.
            Camera.Size size = getParameters().getPictureSize();
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            Bitmap.createBitmap(size.width, size.height, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, picture);
            // The shutter callback is told before the JPEG arrives, and the raw callback is never
            // called.
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture.toByteArray(), camera);
            }
        }
    }
}

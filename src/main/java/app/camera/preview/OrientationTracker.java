/*
 * Turns accelerometer readings into a device orientation in degrees and reports changes to the
 * subclass through onOrientationChanged. start registers AccelListener with the sensor manager at
 * the given delay, and stop unregisters it. Both only log a warning when the device has no
 * accelerometer. Each reading becomes 0 to 359 degrees, or -1 when the device is too flat to tell,
 * and only changes are reported.
 */
package app.camera.preview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationListener;

public abstract class OrientationTracker {
    private SensorEventListener sensorListener;
    private SensorManager sensorManager;
    private int sensorDelay;
    private Sensor sensor;
    private OrientationListener listener;
    /**
     * Starts at -1, so a first flat reading is not reported, while the first tilted reading always
     * is.
     */
    private int lastOrientation = -1;
    /**
     * Keeps start and stop from registering or unregistering twice.
     */
    private boolean listening = false;

    public OrientationTracker(Context ctx, int delay) {
        sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        sensorDelay = delay;
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorListener = new AccelListener();
        }

    }

    class AccelListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Negating the values puts gravity into x and y; magnitude is the squared length of
            // the horizontal part, compared with z squared so no square root is needed.
            float x = -event.values[0], y = -event.values[1], z = -event.values[2];
            float magnitude = x * x + y * y;
            int orientation;

            // A reading counts when z lies outside -9.9 to -9.6 and the horizontal part is at
            // least half of |z|; lying flat, values (0, 0, 9.8) give z = -9.8 and so -1.
            if ((z > -9.6f || z < -9.9f) && 4 * magnitude >= z * z) {
                // 57.29578 converts radians to degrees. Held upright, values (0, 9.8, 0) give
                // atan2(9.8, 0) = 90 and so orientation 0. Values (9.8, 0, 0) give 180, so -90,
                // which the loops below wrap to 270.
                orientation = 90 - Math.round((float) Math.atan2(-y, x) * 57.29578f);

                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            } else {
                orientation = -1;
            }

            if (listener != null) {
                listener.onSensorChanged(Sensor.TYPE_ACCELEROMETER, event.values);
            }

            // Only a change reaches onOrientationChanged, including a change to -1.
            if (orientation != lastOrientation) {
                lastOrientation = orientation;
                onOrientationChanged(orientation);
            }
        }
    }

    public void stop() {
        if (sensor == null) {
            Log.w("OEL", "Cannot detect sensors. Invalid disable");
            return;
        }

        if (listening) {
            sensorManager.unregisterListener(sensorListener);
            listening = false;
        }

    }

    public void start() {
        if (sensor == null) {
            Log.w("OEL", "Cannot detect sensors. Not enabled");
            return;
        }

        if (!listening) {
            sensorManager.registerListener(sensorListener, sensor, sensorDelay);
            listening = true;
        }

    }

    /**
     * Receives 0 to 359, or -1 when no orientation can be derived.
     */
    public abstract void onOrientationChanged(int orientation);

}

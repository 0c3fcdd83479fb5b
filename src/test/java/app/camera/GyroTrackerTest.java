/*
 * Feeds GyroTracker gyroscope events built with Robolectric's SensorEventBuilder, and counts
 * onAngleChanged calls through an anonymous subclass. Each event turns at 10 degrees a second
 * about the x axis, and the timestamps are one second apart, so each step adds 10 degrees. A
 * change is counted once the angle moves past the baseline by more than the 10 degrees the tests
 * show stays silent, and after a count the baseline moves to the current angle.
 */
package app.camera;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GyroTrackerTest {

    /**
     * Counted per test instance, and JUnit creates a new instance for each test.
     */
    private int changes;

    private GyroTracker tracker() {
        Context context = RuntimeEnvironment.getApplication();
        return new GyroTracker(context) {
            @Override
            public void onAngleChanged() {
                changes++;
            }
        };
    }

    /** An event turning at rate rad/s about the x axis, at the given time in seconds. */
    private static SensorEvent event(float rate, int accuracy, double seconds) {
        return SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
                .setValues(new float[]{rate, 0f, 0f})
                .setAccuracy(accuracy)
                .setTimestamp((long) (seconds * 1e9))
                .build();
    }

    @Test
    public void aTurnOfThirteenDegreesPastTheBaselineCountsOnce() {
        GyroTracker tracker = tracker();
        float rate = (float) Math.toRadians(10); // 10 degrees per second
        tracker.onSensorChanged(event(rate, 3, 1));   // first event: only the time is kept
        tracker.onSensorChanged(event(rate, 3, 2));   // 10 degrees: becomes the baseline
        tracker.onSensorChanged(event(rate, 3, 3));   // 20: 10 from the baseline, below 13
        assertEquals(0, changes);
        tracker.onSensorChanged(event(rate, 3, 4));   // 30: 20 from the baseline
        assertEquals(1, changes);
        tracker.onSensorChanged(event(rate, 3, 5));   // 40: 10 from the new baseline (30)
        assertEquals(1, changes);
    }

    @Test
    public void unreliableEventsAreSkippedAndTheirTimeFoldsIntoTheNextOne() {
        GyroTracker tracker = tracker();
        float rate = (float) Math.toRadians(10);
        tracker.onSensorChanged(event(rate, 3, 1));
        tracker.onSensorChanged(event(rate, 3, 2));   // baseline 10 degrees
        // Accuracy 0 is Android's SENSOR_STATUS_UNRELIABLE; the other events use 3,
        // SENSOR_STATUS_ACCURACY_HIGH.
        tracker.onSensorChanged(event(rate, 0, 3));   // accuracy 0: ignored
        assertEquals(0, changes);
        tracker.onSensorChanged(event(rate, 3, 4));   // dt is 2 s: 30 degrees, 20 past the baseline
        assertEquals(1, changes);
    }
}

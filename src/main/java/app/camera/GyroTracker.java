/*
 * Integrates gyroscope angular velocity into per-axis rotation angles and signals when any axis
 * has turned far enough from its stored baseline. The constructor registers the object as a
 * listener on the default gyroscope. Pause and resume unregister it and register it again, and
 * release drops the sensor manager so later resume calls do nothing. Each accepted event adds rate
 * times elapsed time to the running angles, converts them to degrees, compares each axis with its
 * baseline and calls onAngleChanged at most once per event.
 */
package app.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 陀螺仪跟踪器
 */
public class GyroTracker implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor gyroSensor;
    /**
     * Nanosecond timestamp of the previous accepted event; 0 means none yet, so the first event
     * only records its time.
     */
    private long lastTimestamp = 0L;
    /**
     * Running rotation per axis in radians, summed from rate times interval and never reset while
     * listening.
     */
    private float[] angles = new float[3];

    /**
     * Per-axis baselines in degrees; 0.0 doubles as "not set", so an axis whose angle is exactly 0
     * is baselined again on the next event.
     */
    private float lastAngleX = 0.0f;
    private float lastAngleY = 0.0f;
    private float lastAngleZ = 0.0f;

    /**
     * Degrees an axis must move away from its baseline before it counts as changed.
     */
    private float threshold = 13.0f;

    public GyroTracker(Context context) {
        // 从系统服务中获取传感器管理器
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if(sensorManager != null)
        {
            // 给陀螺体传感器注册监听
            gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if(gyroSensor != null) {
                sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * After release, sensorManager is null, so pause and resume become no-ops.
     */
    public void release() {
        if(sensorManager != null) {
            if(gyroSensor != null) {
                sensorManager.unregisterListener(this, gyroSensor);
                gyroSensor = null;
            }
        }
        sensorManager = null;
        angles = null;
    }

    /**
     * Unregisters and forgets the sensor; resume looks it up again.
     */
    public void pause() {
        if(sensorManager != null) {
            if(gyroSensor != null) {
                // 取消监听
                sensorManager.unregisterListener(this, gyroSensor);
                gyroSensor = null;
            }
        }
    }

    /**
     * lastTimestamp is kept across pause, so the first dT after resume spans the whole paused
     * time.
     */
    public void resume() {
        if(sensorManager != null) {
            if(gyroSensor == null) {
                // 获取陀螺体传感器
                gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }
            if(gyroSensor != null) {
                sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * 任一轴的角度变化达到阈值时调用
     */
    public void onAngleChanged() {
        throw null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 当传感器的值变化时在这里被回调
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE && event.accuracy != 0) {
            // 获取本次传感器回调的时间间隔dt
            if (lastTimestamp != 0) {
                // Timestamps are nanoseconds: events 20,000,000 ns apart give dT 0.02 s, and an x
                // rate of 1.5 rad/s then adds 0.03 rad, about 1.72°.
                final float dT = (event.timestamp - lastTimestamp) * (1.0f / 1000000000.0f);
                // values[0]，values[1]，values[2]对应的是x,y,z轴的数组
                // 数据是本次传感器变化的 角速度*dt *转换的角度 = 角度

                angles[0] += event.values[0] * dT;
                angles[1] += event.values[1] * dT;
                angles[2] += event.values[2] * dT;

                float angX = (float) Math.toDegrees(angles[0]);
                float angY = (float) Math.toDegrees(angles[1]);
                float angZ = (float) Math.toDegrees(angles[2]);


                int changed = 0;

                // The first reading of an axis only sets its baseline. Later readings count when
                // they differ by at least threshold, and the baseline then jumps to the new angle.
                // For example, a baseline of 5° and a reading of 18.2° give 13.2 ≥ 13, so the axis
                // counts and 18.2 becomes the baseline.
                if(lastAngleX != 0.0f)
                {
                    if(Math.abs(lastAngleX - angX) >= threshold)
                    {
                        lastAngleX = angX;
                        changed++;
                    }
                }
                else
                {
                    lastAngleX = angX;
                }

                if(lastAngleY != 0.0f)
                {
                    if(Math.abs(lastAngleY - angY) >= threshold) {
                        lastAngleY = angY;
                        changed++;
                    }
                }
                else
                {
                    lastAngleY = angY;
                }

                if(lastAngleZ != 0.0f)
                {
                    if(Math.abs(lastAngleZ - angZ) >= threshold) {
                        lastAngleZ = angZ;
                        changed++;
                    }
                }
                else
                {
                    lastAngleZ = angZ;
                }

                // Fires once per event, however many axes crossed the threshold.
                if(changed > 0) {
                    onAngleChanged();
                }
            }
            // Updated for every accepted event, including the first, which only primes dT.
            lastTimestamp = event.timestamp;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}

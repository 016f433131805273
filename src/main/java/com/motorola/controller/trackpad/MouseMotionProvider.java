/*
 * Turns gyroscope readings into pointer movement deltas. Setting a listener registers this object
 * for the device's first gyroscope at the fastest rate, and each sensor event is then scaled by
 * the time since the previous event into a pair of deltas for the listener. Clearing that same
 * listener unregisters it. The previous event's timestamp is the only state carried from one event
 * to the next.
 */
package com.motorola.controller.trackpad;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.List;

public class MouseMotionProvider implements SensorEventListener {
    private static int sensorType = Sensor.TYPE_GYROSCOPE;
    private final SensorManager sensorManager;
    private static String logTag = "MouseMotionProvider";

    private MouseMotionListener motionListener;
    /**
     * Readings at or below this magnitude on an axis give no movement on that axis, so small
     * readings are dropped.
     */
    private final float threshold = 0.011f;
    private long lastTimestamp = 0;
    private final Context context;
    private final float scale = 8.0f;

    public MouseMotionProvider(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    protected void setMotionListener(MouseMotionListener motionListener) {
        this.motionListener = motionListener;
        registerListener();
    }

    /**
     * Only the listener currently set can be cleared; any other instance is logged and the sensor
     * stays registered.
     */
    protected void clearMotionListener(MouseMotionListener motionListener) {
        if (this.motionListener == motionListener) {
            this.motionListener = null;
            unregisterListener();
        } else {
            Log.e(logTag, "Remove motion listener failed!");
        }
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The first event after registering only records its timestamp, since there is no earlier
        // event to measure a gap from.
        if (lastTimestamp != 0) {
            // Timestamps are in nanoseconds, so dT counts 2.5 ms units: a 5 ms gap gives 2, and z
            // = 0.1 with scale 8 then gives deltaY = -0.1 * 8 * 2 = -1.6.
            final float dT = (sensorEvent.timestamp - lastTimestamp) / 2.5E06f;
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];

            float deltaY = 0;
            if (Math.abs(z) > threshold) {
                deltaY = -z * scale * dT;
            }
            float deltaX = 0;
            if (Math.abs(x) > threshold) {
                deltaX = -x * scale * dT;
            }
            if (Math.abs(deltaY) > 0 || Math.abs(deltaX) > 0) {
                if (motionListener != null) {
                    // The z-axis delta is passed first and the x-axis delta second.
                    motionListener.onMotion(deltaY, deltaX);
                }
            }
        }
        lastTimestamp = sensorEvent.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void registerListener() {
        List<Sensor> deviceSensors = sensorManager.getSensorList(sensorType);
        if (deviceSensors.size() > 0) {
            sensorManager.registerListener(this, deviceSensors.get(0), SensorManager.SENSOR_DELAY_FASTEST);
            // Reset so the first event from this registration is not measured against a timestamp
            // from an earlier session.
            lastTimestamp = 0;
        } else {
            Log.e(logTag, "Did not get " + sensorType);
        }
    }

    private void unregisterListener() {
        sensorManager.unregisterListener(this);
    }
}

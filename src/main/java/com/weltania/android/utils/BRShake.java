package com.weltania.android.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.weltania.android.core.WeltaNiaCore;

import java.util.function.Consumer;

/**
 * Listens to the accelerometer between start() and stop(). A shake stops the listening and calls
 * the callback with false, as it no longer runs.
 */
public class BRShake implements SensorEventListener {

    // A phone at rest measures 1 g; a shake well over twice that.
    private static final float SHAKE_ACCELERATION = 2.5f * SensorManager.GRAVITY_EARTH;

    private final Consumer<Boolean> callback;

    public BRShake(Consumer<Boolean> callback) {
        this.callback = callback;
    }

    private SensorManager getSensorManager() {
        return (SensorManager) WeltaNiaCore.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        SensorManager manager = getSensorManager();
        manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        getSensorManager().unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_ACCELERATION) {
            stop();
            callback.accept(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

package com.motorola.controller.trackpad;

/**
 * MouseMotionProvider passes deltaY as value1 and deltaX as value2.
 */
interface MouseMotionListener {
    /**
     * Notify the event from the sensor.
     * @param value1 the input value1 from the sensor.
     * @param value2 the input value2 from the sensor.
     */
    void onMotion(float value1, float value2);
}

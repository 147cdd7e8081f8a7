/*
 * Reports the device's compass heading to the page. Each call queues its callback and registers
 * one shared listener for the accelerometer and the magnetometer. Each sensor event copies its
 * readings into shared arrays and recomputes the rotation matrix and orientation angles. On the
 * seventh event the listener unregisters itself and answers every queued callback with the azimuth
 * in degrees, so calls made before then share one reading. onDestroy unregisters the listener in
 * case no answer was sent.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

@JsHandler
public class CompassHandler extends BaseHandler<JSONObject> {
    /**
     * Fetched lazily in handle; onDestroy checks it for null because handle may never have run.
     */
    private SensorManager mSensorManager;
    private SensorListener mListener;

    /**
     * Latest readings from each sensor, kept across events because each event carries values from
     * only one sensor.
     */
    private final float[] mAccelerometerReading = new float[3];
    private final float[] mMagnetometerReading = new float[3];

    private final float[] mRotationMatrix = new float[9];
    private final float[] mOrientationAngles = new float[3];

    /**
     * Counts events since the last answer. It is set back to 0 after answering, so the next
     * request again waits for fresh events.
     */
    private int cnt = 0;

    public CompassHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, JSONObject param, JSCallback callback, String option) {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        }
        if (mListener == null) {
            mListener = new SensorListener();
        }

        // The callback waits in the queue until the listener has seen enough events.
        pushCallback(callback);
        mSensorManager.registerListener(mListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

        mSensorManager.registerListener(mListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onDestroy() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mListener);
        }
    }

    private class SensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Get the Sensor appropriate for the event.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                PelvaraLog.error(TAG, "TYPE_ACCELEROMETER");
                System.arraycopy(event.values, 0, mAccelerometerReading,
                        0, mAccelerometerReading.length);
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                PelvaraLog.error(TAG, "TYPE_MAGNETIC_FIELD");
                System.arraycopy(event.values, 0, mMagnetometerReading,
                        0, mMagnetometerReading.length);
            }
            updateOrientationAngles();
        }

        public void updateOrientationAngles() {
            // Update rotation matrix, which is needed to update orientation angles.
            SensorManager.getRotationMatrix(mRotationMatrix, null,
                    mAccelerometerReading, mMagnetometerReading);
            // "mRotationMatrix" now has up-to-date information.

            SensorManager.getOrientation(mRotationMatrix, mOrientationAngles);
            // "mOrientationAngles" now has up-to-date information.

            // Start responding after measuring several times
            if (cnt++ > 5) {
                // unregister first
                mSensorManager.unregisterListener(this);

                JSCallback callback;
                // If no callback is pending, nothing is sent. Every pending callback gets the answer.
                while ((callback = popCallback()) != null && mSensorManager != null) {
                    JSONObject data = new JSONObject();
                    // Converts the azimuth from radians to degrees and shifts negative values into
                    // 0 to 360; for example -π/2 gives -90, which is reported as 270.
                    double rawDirection = mOrientationAngles[0] / 3.1415926 * 180;
                    JsonHelp.putDouble(data, "direction", rawDirection < 0 ? rawDirection + 360 : rawDirection);
                    callback.respond(NativeResponse.successWithData(data));
                }

                cnt = 0;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}

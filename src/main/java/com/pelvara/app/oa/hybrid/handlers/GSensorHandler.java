/*
 * Reads one accelerometer sample for the page. Each call registers a new listener on the default
 * accelerometer, replies with the x, y and z values of the first event, and then removes that
 * listener. Several calls in a row run independent listeners, one per request.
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
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

@JsHandler
public class GSensorHandler extends BaseHandler<JSONObject> {

    private SensorManager mSensorManager;

    public GSensorHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, JSONObject params, final JSCallback callback, String api) {
        // The SensorManager is looked up on the first call and reused after that.
        if (mSensorManager == null)
            mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                JSONObject data = new JSONObject();
                // Following the Android sensor API, values 0 to 2 are the acceleration along the
                // device's x, y and z axes in m/s².
                JsonHelp.putDouble(data, "x", sensorEvent.values[0]);
                JsonHelp.putDouble(data, "y", sensorEvent.values[1]);
                JsonHelp.putDouble(data, "z", sensorEvent.values[2]);
                callback.respond(NativeResponse.successWithData(data));
                // Removing this listener right after its first reading turns the continuous sensor
                // stream into one answer per request.
                mSensorManager.unregisterListener(this);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }
        }, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

}

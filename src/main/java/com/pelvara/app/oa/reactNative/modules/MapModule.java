/*
 * Forwards map requests from React Native scripts to the bridge handlers for getting, showing and
 * choosing a location. Each method fills that handler's parameter object from the script
 * arguments, and MethodCallHelper answers the callback with the handler's result. The bridge given
 * to the constructor is the only state.
 */
package com.pelvara.app.oa.reactNative.modules;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.hybrid.handlers.LocationGetHandler;
import com.pelvara.app.oa.hybrid.handlers.LocationShowHandler;
import com.pelvara.app.oa.reactNative.MethodCallHelper;

public class MapModule extends ReactContextBaseJavaModule {
    private WebViewJavaScriptBridge mBridge;

    public MapModule(ReactApplicationContext reactContext, WebViewJavaScriptBridge bridge) {
        super(reactContext);
        this.mBridge = bridge;
    }

    @Override
    public String getName() {
        return "MapModule";
    }

    @ReactMethod
    public void getLocation(String type, Callback callback) {
        LocationGetHandler.Params params = new LocationGetHandler.Params();
        // The type string is passed through unchanged for the handler to interpret.
        params.type = type;
        MethodCallHelper.invokeNativeWithCallback(mBridge, "getLocation", params, callback);
    }

    @ReactMethod
    public void openLocation(ReadableMap options, Callback callback) {
        LocationShowHandler.Params params = new LocationShowHandler.Params();
        // All four keys are read directly with no presence check, and the scale is read as an int.
        params.latitude = options.getDouble("latitude");
        params.longitude = options.getDouble("longitude");
        params.poi = options.getString("poi");
        params.scale = options.getInt("scale");
        MethodCallHelper.invokeNativeWithCallback(mBridge, "openLocation", params, callback);
    }

    @ReactMethod
    public void chooseLocation(String name, Callback callback) {
        MethodCallHelper.invokeNativeWithCallback(mBridge, "chooseLocation", null, callback);
    }
}

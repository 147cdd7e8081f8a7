/*
 * Vibrates the device for the duration page JS asks for, then reports success at once, without
 * waiting for the vibration to finish.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.app.Service;
import android.os.Vibrator;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.lanritor.hybrid.JsHandler;

@JsHandler
public class VibratorHandler extends BaseHandler<VibratorHandler.Params> {

    @SuppressWarnings("unused")
    class Params {
        long duration;
    }

    public VibratorHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, Params params, JSCallback callback, String msgId) {
        final Vibrator vibrator = (Vibrator) mActivity.getSystemService(Service.VIBRATOR_SERVICE);
        long duration = params.duration;
        // A duration of 0 or less falls back to 50 ms. For example, 0 gives 50 ms and 300 gives
        // 300 ms.
        vibrator.vibrate(duration <= 0 ? 50 : duration);
        callback.respond(NativeResponse.success());
    }
}

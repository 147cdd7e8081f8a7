/*
 * Shows a native date and time picker set up by the page and returns the picked moment in
 * milliseconds plus a half-day value. The page's mode string selects a flag set for the dialog,
 * and an optional minute interval and date bounds narrow it further. The positive button's
 * callback answers the page.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.view.View;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

@JsHandler
public class TimePickerHandler extends BaseHandler<TimePickerHandler.Params> {

    public TimePickerHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(final WBGWebView webView, Params params, JSCallback callback, String port) {

        // Each millisecond value is passed to the formatter as a string so the log shows a
        // readable date.
        PelvaraLog.debug(TAG, "interval = " + params.interval);
        PelvaraLog.debug(TAG, "initDate = " + DateUtils.formatChineseDateTimePadded("" + params.initialDate));
        PelvaraLog.debug(TAG, "minDate = " + DateUtils.formatChineseDateTimePadded("" + params.minDate));
        PelvaraLog.debug(TAG, "maxDate = " + DateUtils.formatChineseDateTimePadded("" + params.maxDate));

        // 选择器显示内容的标志位; a page that sends no mode gets date and time
        int mode = 31;
        // A null mode is mapped to "" because a switch on a null String throws, and any unlisted
        // mode keeps the default.
        switch (params.mode == null ? "" : params.mode) {
            case "TIME":
                mode = 24;
                break;
            case "DATE":
                mode = 7;
                break;
            case "DATE_TIME":
                mode = 31;
                break;
            case "HALF_DAY":
                mode = 71;
                break;
        }

        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(mActivity)
                .addFlags(mode)
                .setCurrentDate(params.initialDate);

        // The interval is wrapped below 60, so 15 stays 15, 90 becomes 30 and 60 becomes 0. A
        // value of zero or less leaves the dialog's own step.
        if (params.interval > 0) {
            builder.setMinuteInterval(params.interval % 60);
        }

        // A bound of 0, which is also what an omitted long gives, means no bound.
        if (params.minDate > 0) {
            builder.setMinDate(params.minDate);
        }

        if (params.maxDate > 0) {
            builder.setMaxDate(params.maxDate);
        }

        builder.setDismissOnClick(true)
                .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfday) {
                        // Seconds are forced to 0 and the reported second is dropped, so the
                        // returned date always falls on a whole minute.
                        long date = TimePickerDialog.toMillis(year, month, day, hour, minute, 0);

                        JSONObject jsonObject = new JSONObject();
                        JsonHelp.putObject(jsonObject, "date", date);
                        // halfday is passed through exactly as the dialog reports it.
                        JsonHelp.putObject(jsonObject, "halfDay", halfday);

                        callback.respond(NativeResponse.successWithData(jsonObject));
                    }
                }).build().show();
    }

    public static class Params {
        public long initialDate;
        public long minDate;
        public long maxDate;
        public String mode;
        public int interval;
    }
}

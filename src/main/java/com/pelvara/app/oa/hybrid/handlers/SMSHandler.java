/*
 * Opens the messaging app with recipients and text prefilled from the page. The number list and
 * the message are checked first. The numbers are then joined into one recipient string and the
 * compose screen is launched, leaving sending to the user. sendSMS holds a direct-send path that
 * splits long text into parts.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.lanritor.hybrid.JsHandler;

import java.util.ArrayList;
import java.util.List;

@JsHandler
public class SMSHandler extends BaseHandler<SMSHandler.Params> {

    public SMSHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(final WBGWebView webView, final Params params, JSCallback callback, String port) {
        if (params.numbers == null || params.numbers.size() <= 0) {
            callback.respond(NativeResponse.error("must set phone numbers"));
            return;
        }
        if (TextUtils.isEmpty(params.message)) {
            callback.respond(NativeResponse.error("must set message!"));
            return;
        }

        // Joins the numbers with ";" and no trailing separator, so ["123", "456"] gives "123;456"
        // and a single number is used unchanged.
        String tmpNumber = "";
        for (int i = 0; i < params.numbers.size(); i++) {
            if (i != 0) {
                tmpNumber += ";";
            }
            tmpNumber += params.numbers.get(i);
        }
        final String number = tmpNumber;
        openSMS(number, params.message);

    }

    private void openSMS(String number, String message) {
        // The smsto: scheme targets messaging apps, and sms_body is the extra that carries the
        // prefilled text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", message);
        mFragment.startActivity(intent);
    }

    private void sendSMS(String number, String message) {
        // Sends directly through the default SmsManager instead of opening an app.
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> list = smsManager.divideMessage(message);  //因为一条短信有字数限制，因此要将长短信拆分
        for (String str : list) {
            // Each part is sent with no sent or delivery PendingIntent, so no status comes back.
            smsManager.sendTextMessage(number, null, str, null, null);
        }
    }

    public static class Params {
        public List<String> numbers;
        public String message;
    }
}

/*
 * Shows JavaScript alert messages in a native dialog with one button, but only when the context is
 * an Activity that is not finishing. Prompts go to the parent WbgWebChromeClient.
 */
package com.pelvara.app.oa.webactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvara.lib.sdk.utils.WbgWebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebView;

public class BaseWebChromeClient extends WbgWebChromeClient {
    private Context context;

    public BaseWebChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        if (context instanceof Activity &&
                !((Activity)context).isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialog dialog = builder.setMessage(message)
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //仅关闭对话框
                        }
                    }).create();
            dialog.show();

            // Confirming right after show lets the page's script continue without waiting for the
            // button, which only closes the dialog.
            result.confirm();
        }

        // Returning true tells the web view the alert was handled, so its default dialog never
        // appears.
        return true;
    }


    @Override
    public boolean onJsPrompt(WebView webView, String str, String str2, String s2, JsPromptResult jsPromptResult) {
        return super.onJsPrompt(webView, str, str2, s2, jsPromptResult);
    }
}

/*
 * Shows a list dialog built from the page's title and item labels. It answers with the index of
 * the picked item, or -1 when the dialog is cancelled. The listeners hold the callback, so the
 * answer arrives only after the user acts.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.hybrid.JsHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsHandler
public class ActionSheetHandler extends BaseHandler<ActionSheetHandler.Params> {

    /**
     * Filled from the page's JSON by the bridge; title and itemLabels are both optional.
     */
    class Params {
        String title;
        List<String> itemLabels;
    }

    public ActionSheetHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView webView, Params data, final JSCallback callback, String jsFuncName) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);
        if (!TextUtils.isEmpty(data.title)) {
            builder.title(data.title);
        }

        // With no labels the dialog shows no items, so only cancelling it produces an answer.
        if (data.itemLabels != null && data.itemLabels.size() > 0) {
            builder.items(data.itemLabels);
        }

        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                // i is zero-based, so tapping the second item of ["Copy","Delete"] answers
                // {"itemIndex":1}.
                callback.respond(buildResponse(i));
            }
        });

        builder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.respond(buildResponse(-1));
            }
        });

        builder.build().show();
    }

    private NativeResponse buildResponse(int position) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("itemIndex", position);
        } catch (JSONException e) {
            PelvaraLog.error(TAG, e.toString());
        }

        return NativeResponse.successWithData(jsonObject);
    }
}

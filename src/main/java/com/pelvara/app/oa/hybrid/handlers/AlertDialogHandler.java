/*
 * Shows an alert dialog from the page's title, message and button labels. It answers with the
 * index of the tapped button, or -1 on cancel. Labels are placed in the neutral, negative and
 * positive slots according to their count, so whenever labels are given the answer matches the
 * label's position in buttonLabels.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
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
public class AlertDialogHandler extends BaseHandler<AlertDialogHandler.Params> {

    /**
     * Parsed from the page's JSON by the bridge; all three fields are optional.
     */
    class Params {
        String title;
        String message;
        List<String> buttonLabels;
    }

    public AlertDialogHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView webView, Params data, final JSCallback callback, String jsFuncName) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);
        if (!TextUtils.isEmpty(data.title)) {
            builder.title(data.title);
        }

        if (!TextUtils.isEmpty(data.message)) {
            builder.content(data.message);
        }

        List<String> buttonLabels = data.buttonLabels;
        if (buttonLabels != null && buttonLabels.size() > 0) {
            // With one label, a single positive button answers 0.
            if (buttonLabels.size() == 1) {
                builder.positiveText(buttonLabels.get(0)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        callback.respond(buildResponse(0));
                    }
                });
            } else if (buttonLabels.size() == 2) {
                // With two labels, the first goes on the negative button and the second on the
                // positive. For ["Cancel","OK"], tapping OK gives {"buttonIndex":1}.
                builder.negativeText(buttonLabels.get(0)).positiveText(buttonLabels.get(1))
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                callback.respond(buildResponse(0));
                            }
                        }).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        callback.respond(buildResponse(1));
                    }
                });
            } else if (buttonLabels.size() > 2) {
                //max 3 button
                builder.neutralText(buttonLabels.get(0)).negativeText(buttonLabels.get(1)).positiveText(buttonLabels.get(2))
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            // With three or more labels, only the first three are used: neutral
                            // answers 0, negative 1 and positive 2. A fourth label is ignored.
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                callback.respond(buildResponse(0));
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        callback.respond(buildResponse(1));
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        callback.respond(buildResponse(2));
                    }
                });
            }
        } else {
            // With no labels, a positive button with the app's okay string answers 0.
            builder.positiveText(R.string.okay_action).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    callback.respond(buildResponse(0));
                }
            });
        }

        // Cancelling answers -1, a value no button uses, so the page can tell a dismissal from a
        // tap.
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
            jsonObject.put("buttonIndex", position);
        } catch (JSONException e) {
            PelvaraLog.error(TAG, e.toString());
        }

        return NativeResponse.successWithData(jsonObject);
    }
}

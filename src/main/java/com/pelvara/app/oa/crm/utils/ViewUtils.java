/*
 * Holds static helpers for the CRM views and is never instantiated.
 */
package com.pelvara.app.oa.crm.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * View helpers of the CRM screens.
 */
public class ViewUtils {

    /**
     * A private constructor, so the class is used only through its static methods.
     */
    private ViewUtils() {
    }

    /**
     * A long press on anchor offers to copy the text of textView; label names the text in the
     * confirmation toast.
     */
    public static void bindTextView(final Context context, View anchor, final TextView textView, final String label) {
        anchor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The text is read when the press happens, not at bind time, so later changes to
                // the TextView are what gets copied.
                final CharSequence text = textView.getText();
                // Returning false leaves the long press unconsumed and shows no dialog when there
                // is nothing to copy.
                if (TextUtils.isEmpty(text)) {
                    return false;
                }
                // A one-item list dialog; choosing the item copies the captured text and shows a
                // toast that starts with label.
                new AlertDialog.Builder(context)
                        .setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.copyToClipboard(text.toString());
                                App.showToast(label + "已复制");
                            }
                        })
                        .show();
                // true consumes the long press, so the anchor's own click handling does not also
                // fire.
                return true;
            }
        });
    }
}

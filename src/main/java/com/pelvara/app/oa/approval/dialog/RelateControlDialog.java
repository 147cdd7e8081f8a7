/*
 * Shows a confirmation alert listing required and suggested relation types, with a "去关联" button
 * that calls onRelateClicked. The "不关联" button, which calls onNoRelateClicked, is added only when
 * nothing is required. For example, required [A, B] and no suggestions give
 * "此表单提交必须关联A、B，\n请选择关联对象后再次提交审批" with a single button. Both lists must be non-null.
 */
package com.pelvara.app.oa.approval.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvara.app.oa.associate.model.RelateControlModel;

import java.util.List;

/**
 * 审批 "去关联" 的提示
 */
public class RelateControlDialog {
    /**
     * 显示提示对话框
     */
    public static void showRelateConfirm(Context context, List<RelateControlModel.Type> required, List<RelateControlModel.Type> suggest, final RelateListener listener) {
        // True only when no type is required, which allows skipping the relation.
        boolean hasShowNegative = false;
        StringBuilder stringBuffer = new StringBuilder();
        if (required.isEmpty()) {
            hasShowNegative = true;
        } else {
            stringBuffer.append("此表单提交必须关联");
            for (int i = 0; i < required.size(); i++) {
                stringBuffer.append(required.get(i).name + "、");
            }
            // Drops the trailing "、" after the last name.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            stringBuffer.append("，");
        }
        // Default closing line for the required case. It is replaced when only suggestions exist,
        // and it stands alone as the message when both lists are empty.
        String suffixStr = "\n请选择关联对象后再次提交审批";
        if (!suggest.isEmpty()) {
            if (required.isEmpty()) {
                stringBuffer.append("\n此表单提交建议关联");
                suffixStr = "\n请选择是否关联";
            } else {
                stringBuffer.append("\n建议关联");
            }
            for (int i = 0; i < suggest.size(); i++) {
                stringBuffer.append(suggest.get(i).name + "、");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            stringBuffer.append("，");
        }
        stringBuffer.append(suffixStr);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("提示")
                .setMessage(stringBuffer.toString());
        builder.setPositiveButton("去关联", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onRelateClicked();
                }
            }
        });
        if (hasShowNegative) {
            builder.setNegativeButton("不关联", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onNoRelateClicked();
                    }
                }
            });
        }
        builder.create().show();
    }

    public interface RelateListener {
        void onRelateClicked();

        void onNoRelateClicked();
    }
}

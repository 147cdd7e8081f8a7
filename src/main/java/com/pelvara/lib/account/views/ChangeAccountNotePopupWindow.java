/*
 * Builds a full-screen dimmed popup that tells the user how many joined companies will now sign in
 * with the new account or password, with one button that closes it. The constructor does all the
 * work: it inflates the note layout, picks the message from fromType, wires the button to
 * dismiss(), then sets the window size, focus and background. It never shows itself, so the caller
 * must display it.
 */
package com.pelvara.lib.account.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.activity.ChangeLoginAccountActivity;
import com.pelvara.lib.account.activity.ChangePwdActivity;
import com.pelvara.lib.sdk.utils.StringUtils;

public class ChangeAccountNotePopupWindow extends PopupWindow{
    public ChangeAccountNotePopupWindow(Activity mContext, int jobCount, int fromType) {
        super(mContext);
        LayoutInflater inflater =(LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.activity_change_account_popup_note_layout,null);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView completeBtn = (TextView) layout.findViewById(R.id.complete_btn);
        TextView notifyNote = (TextView)layout.findViewById(R.id.notify_note);
        // For jobCount 3 the account case builds the sentence containing "3家公司" and passes that
        // fragment separately, with the official_blue color, to StringUtils.colorMatches. A
        // fromType that matches neither constant keeps the layout's own text.
        if (fromType == ChangeLoginAccountActivity.mFromChangeAccount){
            notifyNote.setText(StringUtils.colorMatches(mContext.getResources().getColor(R.color.official_blue), String.format("你加入的%d家公司将使用新账号登陆",jobCount), String.format("%d家公司", jobCount)));
        }else if (fromType == ChangePwdActivity.mFromChangePwd){
            notifyNote.setText(StringUtils.colorMatches(mContext.getResources().getColor(R.color.official_blue), String.format("你加入的%d家公司将使用新密码登陆",jobCount), String.format("%d家公司", jobCount)));
        }
        completeBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        // Both dimensions follow the parent, so the popup fills its space instead of wrapping the
        // note.
        this.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(layout);
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        this.setBackgroundDrawable(dw);
    }
}

/*
 * Shows a fixed notice as one scrollable text view built in code, with no layout file and nothing
 * to type or tap.
 */
package com.pelvara.lib.account.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * 《注销须知》: what closing the account means, shown from the account cancellation screen before
 * the user agrees to it.
 */
public class LogOutDocActivity extends BaseActivity {

    /**
     * Package-private, so other code in this package can read the same text.
     */
    static final String NOTICE =
            "在您申请注销账号前，请仔细阅读以下内容：\n\n"
            + "1. 注销后，您将无法再使用该账号登录，也无法找回该账号下的任何内容和信息。\n\n"
            + "2. 注销后，您在所属公司中的身份、聊天记录、审批、日程、任务、文件等数据将被删除或匿名化处理，且不可恢复。\n\n"
            + "3. 若您是公司的超级管理员，请先将管理员身份移交给其他成员后再申请注销。\n\n"
            + "4. 账号注销后，与该账号绑定的手机号可重新注册新的账号。\n\n"
            + "5. 注销申请提交后即时生效，请确认您已备份需要保留的资料。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("注销须知");
        // The ScrollView lets the notice scroll on short screens, and it holds only this one
        // child, which is all a ScrollView allows.
        ScrollView scrollView = new ScrollView(this);
        TextView text = new TextView(this);
        int pad = Utils.dpToPx(16);
        text.setPadding(pad, pad, pad, pad);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setTextColor(Color.parseColor("#333333"));
        // An extra of 0 with a multiplier of 1.3 sets the lines at 1.3 times their normal height.
        text.setLineSpacing(0, 1.3f);
        text.setText(NOTICE);
        scrollView.addView(text);
        setContentView(scrollView);
    }
}

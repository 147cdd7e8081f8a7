package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * Shows what a scanned code holds when it is plain text rather than a link the app can open, and
 * lets the user copy it.
 */
public class ZXingScanTextActivity extends BaseActivity {

    private static final String EXTRA_TEXT = "scan_text";

    public static void runActivity(Context context, String text) {
        Intent intent = new Intent(context, ZXingScanTextActivity.class);
        intent.putExtra(EXTRA_TEXT, text);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫描结果");
        final String text = getIntent().getStringExtra(EXTRA_TEXT);
        int pad = Utils.dpToPx(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView content = new TextView(this);
        content.setText(text == null ? "" : text);
        content.setTextIsSelectable(true);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        content.setTextColor(Color.parseColor("#333333"));
        root.addView(content);
        TextView copy = new TextView(this);
        copy.setText("复制");
        copy.setGravity(Gravity.CENTER);
        copy.setTextColor(Color.WHITE);
        copy.setBackgroundColor(Color.parseColor("#289BF0"));
        copy.setPadding(pad, pad / 2, pad, pad / 2);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad * 2;
        root.addView(copy, lp);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.copyToClipboard(text == null ? "" : text);
                showToast("已复制");
            }
        });
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);
    }
}

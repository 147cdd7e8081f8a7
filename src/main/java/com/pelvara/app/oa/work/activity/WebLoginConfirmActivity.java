package com.pelvara.app.oa.work.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "gct://qrcode/scan?uuid=...": the code shown by the web version's login page was scanned. The
 * user confirms (POST "auth/qrcode/confirm") or refuses (POST "auth/qrcode/cancel") that the web
 * page logs in as them; the uuid names the waiting page. A link without a uuid is refused at once.
 */
public class WebLoginConfirmActivity extends BaseActivity {

    private String uuid;
    private boolean requesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("登录确认");
        uuid = firstExtra("uuid", "code", "token");
        if (TextUtils.isEmpty(uuid)) {
            showToast("二维码无效，请刷新网页后重新扫描");
            finish();
            return;
        }
        int pad = Utils.dpToPx(24);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad * 3, pad, pad);
        TextView title = new TextView(this);
        title.setText("网页版登录确认");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTextColor(Color.parseColor("#333333"));
        root.addView(title);
        TextView hint = new TextView(this);
        hint.setText("请确认是您本人在电脑上登录");
        hint.setTextColor(Color.parseColor("#999999"));
        hint.setPadding(0, pad / 2, 0, pad * 2);
        root.addView(hint);
        TextView confirm = button("确认登录", "#289BF0", Color.WHITE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("auth/qrcode/confirm", "登录成功");
            }
        });
        TextView cancel = button("取消登录", "#FFFFFF", Color.parseColor("#666666"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("auth/qrcode/cancel", "已取消登录");
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = pad / 2;
        root.addView(confirm, lp);
        root.addView(cancel, new LinearLayout.LayoutParams(lp));
        setContentView(root);
    }

    private String firstExtra(String... keys) {
        for (String key : keys) {
            String value = getIntent().getStringExtra(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
            if (getIntent().getData() != null && getIntent().getData().isHierarchical()) {
                value = getIntent().getData().getQueryParameter(key);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        }
        return null;
    }

    private void send(String url, final String doneText) {
        if (requesting) {
            return;
        }
        requesting = true;
        JSONObject body = new JSONObject();
        try {
            body.put("uuid", uuid);
        } catch (JSONException ignored) {
        }
        showDialog();
        PelvaraRestClient.post(this, url, null, body.toString(), new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> result) {
                showToast(doneText);
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                showToast(TextUtils.isEmpty(errorMessage) ? "操作失败，请重试" : errorMessage);
            }

            @Override
            public void onFinish() {
                requesting = false;
                dismissDialog();
            }
        });
    }

    private TextView button(String text, String background, int textColor) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(textColor);
        view.setBackgroundColor(Color.parseColor(background));
        int p = Utils.dpToPx(12);
        view.setPadding(p, p, p, p);
        return view;
    }
}

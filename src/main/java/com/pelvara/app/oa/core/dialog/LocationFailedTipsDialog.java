/*
 * Builds the whole dialog in code the first time it is shown: a white vertical panel holds a
 * centred title, a numbered tips text and a right-aligned row of two text buttons, and the window
 * is then sized to 80% of the screen width and centred. Both buttons dismiss the dialog first; the
 * settings button then also starts the system location settings screen. Tapping outside the panel
 * closes it as well.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.lib.sdk.utils.Utils;

/**
 * Tells the user that the current location could not be found and what to check: the location
 * switch, the app's location permission and the network. "去设置" opens the system location
 * settings; "知道了" only closes the dialog.
 */
public class LocationFailedTipsDialog extends Dialog {

    public LocationFailedTipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android only accepts a window feature request before any content is added, so the title
        // is removed here, ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // Twenty dp converted to pixels is the base spacing; the panel's bottom padding and the
        // tips text's top and bottom padding use half of it, 10 dp.
        int padding = Utils.dpToPx(20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding / 2);

        TextView title = new TextView(context);
        title.setText("定位失败");
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView content = new TextView(context);
        content.setText("无法获取您的位置，请检查：\n1. 手机的定位服务（GPS）是否已开启\n2. 是否已允许本应用使用定位权限\n3. 网络是否连接正常");
        content.setTextColor(Color.parseColor("#666666"));
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.setLineSpacing(0, 1.2f);
        content.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // END puts the buttons at the trailing edge, which is the right side in a left-to-right
        // layout.
        buttons.setGravity(Gravity.END);
        TextView settings = makeButton(context, "去设置");
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is closed whether or not a settings screen can
                // be started.
                dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The flag lets the start work even when the dialog's context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // No settings screen on this device: nothing more to offer.
                }
            }
        });
        TextView ok = makeButton(context, "知道了");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(settings);
        buttons.addView(ok);
        root.addView(buttons);

        setContentView(root);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The cast truncates: on a 1080 px wide screen the dialog is 864 px wide, and its
            // height follows its content.
            params.width = (int) (Utils.getScreenWidth(context) * 0.8);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    /**
     * Each button is a plain coloured TextView, not a Button widget, so it has no background or
     * pressed state of its own.
     */
    private static TextView makeButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.parseColor("#289BF0"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int p = Utils.dpToPx(10);
        // The start padding is twice the others, so the gap between the two buttons is 10 dp plus
        // 20 dp, 30 dp in all.
        button.setPadding(p * 2, p, p, p);
        return button;
    }
}

/*
 * Shows a centred, non-cancelable upgrade prompt with a detail text, an optional hint, an optional
 * checkbox, and optional guide and close buttons. The setters only record texts, listeners and
 * visibility values, and return the dialog for chaining. Nothing reaches the views until show,
 * which applies all of them after super.show has run onCreate and the views have been found.
 * Settings made after show take effect only on a later show. The dialog never dismisses itself, so
 * the button listeners passed in must do so.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.PelvaraLog;

/**
 * 升级提示对话框，可提示信息类型为：【详细介绍】、【勾选类型提示】、【引导按钮】、【关闭按钮】
 * <p>
 * 设置用法：构造方法创建，尽调用{@link #show()}
 */
public class UpgradeDialog extends Dialog {
    /**
     * Defaults: the guide button, hint and checkbox are hidden, and the close button is invisible
     * but still takes up its space.
     */
    private int positiveVisibility = View.GONE;
    private int closeVisibility = View.INVISIBLE; //消失，但还占着空间位置
    private int hintVisibility = View.GONE;
    private int remindVisibility = View.GONE;
    /**
     * Kept so that show can check it is an Activity that is not finishing.
     */
    private Context context;
    private String hintText;
    private String detailText;
    private String positiveText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private String negativeText;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private TextView positiveButton;
    private TextView guideDetailView;
    private CheckBox remindCheckBox;
    private TextView hintView;
    private ImageButton closeButton;

    public UpgradeDialog(Context context) {
        super(context, R.style.myalertdialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // When getWindow returns null, the window layout set by the theme is kept.
        if (window != null) {
            window.setWindowAnimations(R.style.Theme_animation);
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.gravity = Gravity.CENTER;
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(windowParams);
        }
        this.setContentView(R.layout.layout_upgrade_dialog);

        positiveButton = (TextView) findViewById(R.id.guide_btn_positive);
        guideDetailView = (TextView) findViewById(R.id.guide_detail);
        // Lets long detail text scroll inside its own view.
        guideDetailView.setMovementMethod(ScrollingMovementMethod.getInstance());
        hintView = (TextView) findViewById(R.id.hint_text);
        remindCheckBox = (CheckBox) findViewById(R.id.check_box_no_remind);
        closeButton = (ImageButton) findViewById(R.id.imgClose);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    @Override
    public void show() {
        // A context that is not an Activity, or a finishing Activity, gets no dialog, and none of
        // the stored values are applied.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            super.show();
        } else {
            return;
        }
        // This must run after super.show, because the views are looked up only in onCreate, which
        // the first show triggers. Each show reapplies every stored value.
        guideDetailView.setText(detailText);
        //显示提示文字
        hintView.setVisibility(hintVisibility);
        hintView.setText(hintText);
        //设置勾选
        remindCheckBox.setOnCheckedChangeListener(checkedListener);
        findViewById(R.id.check_box_no_remind).setVisibility(remindVisibility);
        //显示引导按钮
        positiveButton.setVisibility(positiveVisibility);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(positiveListener);
        //显示关闭按钮
        closeButton.setVisibility(closeVisibility);
        closeButton.setOnClickListener(negativeListener);
    }


    /**
     * 隐藏checkbox区域
     */
    public UpgradeDialog hideRemind() {
        remindVisibility = View.GONE;
        return this;
    }

    /**
     * 显示checkbox提示+勾选
     */
    public UpgradeDialog showRemind() {
        remindVisibility = View.VISIBLE;
        return this;
    }

    /**
     * 设置checkbox提示文字
     */
    public UpgradeDialog setHintRes(int resId) {
        // Ids of 0 or below count as unset and hide the hint. An id that resolves to no string is
        // logged and also hides it.
        if (resId > 0) {
            //有效合法的id资源
            try {
                hintText = getContext().getString(resId);
                hintVisibility = View.VISIBLE;
            } catch (Exception e) {
                PelvaraLog.error(this.getClass().getSimpleName(), "invalid id while get a string!", e);
                hintVisibility = View.GONE; //不合法的资源，这里就手动隐藏
            }
        } else {
            hintVisibility = View.GONE; //没设置的就隐藏
        }
        return this;
    }

    /**
     * 设置提示文字，不设置默认不显示
     */

    public UpgradeDialog setHintText(String hintText) {
        // A null or empty string hides the hint but keeps any hintText set earlier.
        if (!TextUtils.isEmpty(hintText)) {
            this.hintText = hintText;
            hintVisibility = View.VISIBLE;
        } else {
            hintVisibility = View.GONE; //没设置的就隐藏
        }

        return this;
    }

    /**
     * 隐藏提示文字
     */

    public UpgradeDialog hideHint() {
        this.hintVisibility = View.GONE;
        return this;
    }

    /**
     * checkBox的选中监听
     */

    public UpgradeDialog setRemindListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        // show attaches this listener to the checkbox even when the checkbox is hidden.
        this.checkedListener = checkedListener;
        return this;
    }

    /**
     * 设置详细介绍
     */

    public UpgradeDialog setDetailText(String detailText) {
        this.detailText = detailText;
        return this;
    }


    /**
     * 设置引导按钮显示和文字
     */
    public UpgradeDialog setPositiveButton(int positiveText, View.OnClickListener positiveListener) {
        // Calling this is what makes the guide button visible. An id with no matching string
        // throws from getString here, since nothing catches it.
        this.positiveVisibility = View.VISIBLE;
        this.positiveText = getContext().getResources().getString(positiveText);
        this.positiveListener = positiveListener;
        return this;
    }


    /**
     * 关闭按钮显示
     */
    public UpgradeDialog setNegativeButton(int closeText, View.OnClickListener negativeListener) {
        // Makes the close button visible, and show attaches negativeListener to it.
        this.closeVisibility = View.VISIBLE;
        this.negativeText = getContext().getResources().getString(closeText);
        this.negativeListener = negativeListener;
        return this;
    }

    /**
     * 隐藏关闭按钮，占着但不显示
     */
    public UpgradeDialog hideClose() {
        // Restores the default: the button is hidden but still takes up its space, unlike the GONE
        // used for the other parts.
        this.closeVisibility = View.INVISIBLE;
        return this;
    }
}

/*
 * Centered guide dialog with a title, scrollable detail text, a picture, a button and a close
 * icon. onCreate sizes the window to wrap its content, inflates the layout, looks up the views and
 * wires the button and close icon to dismiss. The chained setters then fill those views. The
 * setters and show act only while enabled is true, and enabled is false at construction.
 */
package com.pelvara.design.widget.guide;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.lib.design.R;

public class UserGuideDialog extends Dialog {
    private TextView title, detail;
    private ImageView image;
    /**
     * Starts false; while false, setImage, setTitleText, setDetail and show do nothing.
     */
    private boolean enabled = false;
    private Button firstButton,thirdButton;

    public interface OnClickListener {
        void onClick(View v);
    }

    public UserGuideDialog(Context context) {
        super(context, R.style.DesignDialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        setContentView(R.layout.user_guide_dialog_layout);
        // Together these stop back presses and outside taps from closing the dialog, leaving the
        // button and close icon as the ways out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        firstButton = (Button) findViewById(R.id.guide_btn_1);
        thirdButton = (Button) findViewById(R.id.guide_btn_3);
        title = (TextView) findViewById(R.id.guide_title);
        detail = (TextView) findViewById(R.id.guide_detail);
        // Lets detail text longer than the view scroll inside it instead of being cut off.
        detail.setMovementMethod(ScrollingMovementMethod.getInstance());
        image = (ImageView) findViewById(R.id.guide_pic);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ImageView closeIV = (ImageView)findViewById(R.id.close_guide_dialog);
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The views are assigned in onCreate, which Dialog runs on first show, so these setters rely
     * on that having happened.
     */
    public UserGuideDialog setImage(int resid) {
        if (enabled) {
            image.setImageResource(resid);
        }
        return this;
    }

    public UserGuideDialog setTitleText(int resid) {
        if (enabled) {
            title.setText(resid);
        }
        return this;
    }

    public UserGuideDialog setDetail(int resid) {
        if (enabled) {
            detail.setText(resid);
        }

        return this;
    }

    @Override
    public void show() {
        // With enabled false the dialog never appears, and onCreate is not reached through this
        // call.
        if (enabled) {
            super.show();
        }
    }
}

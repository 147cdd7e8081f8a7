/*
 * Base activity that fixes portrait orientation, installs a toolbar with a back arrow and a
 * coloured status bar, and places each subclass's content in a frame beneath that toolbar.
 * onCreate inflates the shell layout through super.setContentView. It cannot use this class's own
 * overloads, because they write into contentFrame, which is only found once the shell is in place.
 * Subclasses must therefore call super.onCreate before setting content.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;

/**
 * Function: 基础Activity
 */

public class ODBaseActivity extends BaseActivity {

    protected Toolbar toolbar2;
    private FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.od_base_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        contentFrame = (FrameLayout) findViewById(R.id.content);
        toolbar2 = (Toolbar) findViewById(R.id.toolbar);
        toolbar2.setTitle("");
        setSupportActionBar(toolbar2);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setToolbarStatusColor(ContextCompat.getColor(this, R.color.user_blue_color));
    }

    /**
     * A null or empty title is ignored, leaving the current title, which starts as an empty
     * string.
     */
    protected void setToolbarTitle(String title) {
        if (!TextUtils.isEmpty(title))
            toolbar2.setTitle(title);
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // After the superclass installs the toolbar, the navigation click on toolbar2 is routed to
        // onBackPressed.
        toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setToolbarStatusColor(int color) {
        // Window.setStatusBarColor exists only from API 21; on older devices the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Set the activity content from a layout resource. The resource will be inflated, adding all
     * top-level views to the activity.
     *
     * @param layoutRes Resource ID to be inflated.
     */
    @Override
    public void setContentView(@LayoutRes int layoutRes) {
        // Inflating with a null parent drops the root view's layout_ attributes, so the view
        // enters the frame with FrameLayout's default match-parent size.
        setContentView(LayoutInflater.from(this).inflate(layoutRes, null));
    }

    /**
     * Replace the views of the content frame below the toolbar with the given view.
     *
     * @param view The desired content to display.
     */
    @Override
    public void setContentView(View view) {
        // Removing first makes each call replace earlier content instead of stacking it.
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }

}

/*
 * Base class for the mail screens. It registers each instance with MailActivityMgr for its
 * lifetime and gives helpers for a shared navigation bar and a simple dialog. The navigation
 * helpers look up bar views by fixed ids and skip any view the current layout lacks, so screens
 * without a bar still work. The right side of the bar has three modes, and each setter hides the
 * views the others use: a text button, a single image, or a search image plus an image. There is
 * also an unread-count badge and a confirm/cancel dialog.
 */
package com.pelvara.app.oa.mail.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.MailActivityMgr;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TitleContentDialog;
import com.pelvara.lib.sdk.utils.Utils;

public class EmailBaseActivity extends BaseActivity {
    public TextView rightBtnTxt = null;
    /**
     * Set to the most recent dialog built by showDialog. Each call replaces it.
     */
    public TitleContentDialog mCustomTitleContentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after the parent's setup and removed in onDestroy before the parent's
        // teardown, so the manager only lists live mail screens.
        MailActivityMgr.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        MailActivityMgr.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Switches the left side of the bar from the text button to the image button. A resId of 0 or
     * less keeps the image already set. The click listener goes on the left parent layout, not on
     * the image.
     */
    public void setNaviImgLeft(OnSingleClickListener callBack, int resId) {
        TextView textView = (TextView) findViewById(R.id.nav_txtbutton_left);
        ImageView imageView = (ImageView) findViewById(R.id.nav_imagebutton_left);
        if (textView != null) {
            if (resId > 0) {
                imageView.setImageResource(resId);
            }
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
        setNaviLeftListener(callBack);
    }


    /**
     * Putting the listener on the parent layout makes the whole left area tappable. The call does
     * nothing if the layout has no nav_left_parent.
     */
    public void setNaviLeftListener(OnSingleClickListener callBack) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.nav_left_parent);
        if (layout != null) {
            layout.setOnClickListener(callBack);
        }
    }

    /**
     * 设置导航的居中title
     *
     * @param title 标题文字
     */
    public void setNaviTitle(String title) {
        setNaviTitle(title, 0);
    }

    /**
     * A colorId of 0 keeps the current text colour. The title image is always hidden, so any
     * drop-down arrow shown earlier goes away.
     */
    public void setNaviTitle(String title, @ColorRes int colorId) {
        TextView tv = (TextView) findViewById(R.id.nav_title_textview);
        if (tv != null) {
            tv.setText(title);
            tv.setVisibility(View.VISIBLE);
            if (colorId != 0) {
                tv.setTextColor(getResources().getColor(colorId));
            }
        }

        ImageView img = (ImageView) findViewById(R.id.nav_title_img);
        if (img != null) {
            img.setVisibility(View.GONE);
        }
    }

    /**
     * Sets no click listener. setNaviTitle first hides the arrow image, and this method then shows
     * it again only when showDropDown is true.
     */
    public void setNaviTitleListener(String title, @ColorRes int colorId, boolean showDropDown) {
        setNaviTitle(title, colorId);

        ImageView img = (ImageView) findViewById(R.id.nav_title_img);
        if (img != null) {
            img.setVisibility(showDropDown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Text-button mode. A null title leaves the text button unchanged and without a listener, but
     * both right-hand images are still hidden. The looked-up view is kept in rightBtnTxt for later
     * access.
     */
    public void setNaviRightListener(String title, OnSingleClickListener callBack) {
        rightBtnTxt = (TextView) findViewById(R.id.nav_button_right);
        if (rightBtnTxt != null && title != null) {
            rightBtnTxt.setText(title);
            rightBtnTxt.setOnClickListener(callBack);
            rightBtnTxt.setVisibility(View.VISIBLE);
        }

        ImageView imageView = (ImageView) findViewById(R.id.nav_imagebutton_right);
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }

        ImageView imageView2 = (ImageView) findViewById(R.id.nav_imagebutton_right_search);
        if (imageView2 != null) {
            imageView2.setVisibility(View.GONE);
        }
    }

    /**
     * Single-image mode. A resId of 0 or less keeps the current icon. The text button and the
     * search image are hidden.
     */
    public void setNaviRightListener(int resId, OnSingleClickListener callBack) {
        ImageView imageView = (ImageView) findViewById(R.id.nav_imagebutton_right);
        if (imageView != null) {
            if (resId > 0) {
                imageView.setImageResource(resId);
            }
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(callBack);
        }
        TextView textView = (TextView) findViewById(R.id.nav_button_right);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        ImageView imageView2 = (ImageView) findViewById(R.id.nav_imagebutton_right_search);
        if (imageView2 != null) {
            imageView2.setVisibility(View.GONE);
        }
    }

    // 两个button
    public void setNaviRightTowBarListener(int searchResId, OnSingleClickListener searchCallBack,
                                           int resId, OnSingleClickListener callBack) {
        // Two-image mode. The search icon and the main icon each get their own listener. A res id
        // of 0 or less keeps the current icon, and the text button is hidden.
        ImageView imageView2 = (ImageView) findViewById(R.id.nav_imagebutton_right_search);
        if (imageView2 != null) {
            if (searchResId > 0) {
                imageView2.setImageResource(searchResId);
            }
            imageView2.setVisibility(View.VISIBLE);
            imageView2.setOnClickListener(searchCallBack);
        }

        ImageView imageView = (ImageView) findViewById(R.id.nav_imagebutton_right);
        if (imageView != null) {
            if (resId > 0) {
                imageView.setImageResource(resId);
            }
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(callBack);
        }

        TextView textView = (TextView) findViewById(R.id.nav_button_right);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    public void setMailUnread(int unreadCount) {
        TextView tv = (TextView) findViewById(R.id.mail_unread);
        if (tv == null) {
            return;
        }
        // A count of 0 or less hides the badge. Counts from 1 to 99 show as the number, and 100 or
        // more shows "99+". For example, 42 shows "42" and 150 shows "99+".
        if (unreadCount > 0) {
            String text = unreadCount < 100 ? String.valueOf(unreadCount) : "99+";
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the navigation helpers, the setTextView overloads expect the id to be in the current
     * layout.
     */
    public void setTextView(@IdRes int id, @StringRes int rid) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(getString(rid));
    }

    public void setTextView(@IdRes int id, String text) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(text);
    }

    public void setTextView(@IdRes int id, Spanned span) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(span);
    }

    public void showDialog(String title, boolean cancelable, String content, String confirm, OnSingleClickListener confirmClick,
                           String cancelTxt, OnSingleClickListener cancelClick) {
        // The size is converted from 15dp to pixels by Utils.dpToPx and then set with
        // COMPLEX_UNIT_PX, so it is not scaled a second time. Line spacing is 1.2 times normal.
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#4a4a4a"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dpToPx(15.0f));
        tv.setLineSpacing(0.0f, 1.2f);
        tv.setText(content);

        // Each call builds a new dialog with the content view above as its body and shows it
        // straight away.
        mCustomTitleContentDialog = new TitleContentDialog(this);
        mCustomTitleContentDialog.setDialogTitle(title);
        mCustomTitleContentDialog.setContentView(tv);
        mCustomTitleContentDialog.setCancelable(cancelable);
        mCustomTitleContentDialog.setConfirmButton(confirm, confirmClick);
        mCustomTitleContentDialog.setCancelButton(cancelTxt, cancelClick);

        mCustomTitleContentDialog.show();
    }

}

/*
 * Shows a shared link as a card whose whole view tree is built in code: every constructor calls
 * init, which creates the title, a body row with summary and picture, and a footer with the
 * sharer's avatar and name. setData fills these views and stores the link, and the click listener
 * installed in init opens that stored link in WebActivity. The views exist from construction, so
 * setData can be called at any time and again to rebind the card.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.webactivity.WebActivity;

/**
 * A link shared in a chat as a card: the page title, its picture and summary, and the sharer's
 * avatar and name at the bottom. A tap opens the link in the app's web page.
 */
public class UrlCardView extends LinearLayout {

    private TextView tvTitle;
    private SimpleDraweeView ivImage;
    private TextView tvContent;
    private SimpleDraweeView ivAvatar;
    private TextView tvName;
    /**
     * Set only by setData and read at tap time; while it is null or empty, a tap does nothing.
     */
    private String url;

    public UrlCardView(Context context) {
        super(context);
        init();
    }

    public UrlCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UrlCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Converts dp to pixels for the current display and truncates toward zero; at density 2.75, 10
     * dp is 27.5 px and becomes 27.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void init() {
        setOrientation(VERTICAL);
        setPadding(dp(10), dp(10), dp(10), dp(10));

        tvTitle = new TextView(getContext());
        tvTitle.setTextColor(Color.parseColor("#333333"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvTitle.setMaxLines(2);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        addView(tvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The summary has width 0 and weight 1, so it takes whatever the 50 dp picture and its 8
        // dp left margin leave. When the picture is GONE, the summary spans the whole row.
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(HORIZONTAL);
        body.setPadding(0, dp(6), 0, dp(6));
        tvContent = new TextView(getContext());
        tvContent.setTextColor(Color.parseColor("#999999"));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvContent.setMaxLines(3);
        tvContent.setEllipsize(TextUtils.TruncateAt.END);
        body.addView(tvContent, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ivImage = new SimpleDraweeView(getContext());
        LayoutParams imageParams = new LayoutParams(dp(50), dp(50));
        imageParams.leftMargin = dp(8);
        body.addView(ivImage, imageParams);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout footer = new LinearLayout(getContext());
        footer.setOrientation(HORIZONTAL);
        footer.setGravity(Gravity.CENTER_VERTICAL);
        ivAvatar = new SimpleDraweeView(getContext());
        footer.addView(ivAvatar, new LayoutParams(dp(16), dp(16)));
        tvName = new TextView(getContext());
        tvName.setTextColor(Color.parseColor("#999999"));
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvName.setPadding(dp(4), 0, 0, 0);
        footer.addView(tvName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The listener reads the field when tapped, not when created, so a later setData redirects
        // the tap without installing a new listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    WebActivity.runActivity(getContext(), new WebActivity.Params(url));
                }
            }
        });
    }

    /**
     * Empty fields hide their view: no picture hides the picture, no sharer hides the footer.
     * The title falls back to the link itself.
     */
    public void setData(String title, String url, String image, String avatar, String name, String content) {
        this.url = url;
        // With an empty title the link itself becomes the title; with neither a title nor a link,
        // the title is blank rather than null.
        tvTitle.setText(!TextUtils.isEmpty(title) ? title : (url == null ? "" : url));
        tvContent.setText(content == null ? "" : content);
        if (TextUtils.isEmpty(image)) {
            ivImage.setVisibility(GONE);
        } else {
            ivImage.setVisibility(VISIBLE);
            ivImage.setImageURI(image);
        }
        // The footer stays visible if either the name or the avatar is present. Its view is
        // reached as tvName's parent, which holds only because init adds tvName directly to the
        // footer row.
        boolean hasSharer = !TextUtils.isEmpty(name) || !TextUtils.isEmpty(avatar);
        ((View) tvName.getParent()).setVisibility(hasSharer ? VISIBLE : GONE);
        tvName.setText(name == null ? "" : name);
        // The avatar is hidden on its own, so a sharer with a name but no avatar shows just the
        // text in the footer.
        if (TextUtils.isEmpty(avatar)) {
            ivAvatar.setVisibility(GONE);
        } else {
            ivAvatar.setVisibility(VISIBLE);
            ivAvatar.setImageURI(avatar);
        }
    }
}

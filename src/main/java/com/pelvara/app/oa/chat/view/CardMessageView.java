/*
 * A message card that shows an icon, title and content, an attachment or outdoor marker image, and
 * two optional key/value rows. The layout is inflated into this view in init, and the child views
 * are looked up in onFinishInflate. The three setData overloads then fill the card. The boolean
 * overload only shows or hides the marker. The string overload picks the marker image from an
 * outdoor code. The eight-argument overload also fills and shows both key/value rows.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

/**
 * 通用消息发送, 又要区别三中外出类型
 *
 */
public class CardMessageView extends RelativeLayout {

    ImageView ivIcon;
    ImageView ivAttach;
    TextView tvTitle;
    TextView tvContent;
    private static final String NO_OUTDOOR = "0";       //默认无外出标记
    private static final String SINGLE_OUTDOOR = "1";   //业务外出类型
    private static final String IN_OUT_OUTDOOR = "2";   //内勤外出类型

    LinearLayout container1;
    LinearLayout container2;

    TextView tvKey1;
    TextView tvValue1;
    TextView tvKey2;
    TextView tvValue2;

    public CardMessageView(Context context) {
        super(context);
        init();
        // A view built in code gets no framework onFinishInflate call, so it is called here to
        // bind the child fields. The XML constructors rely on the framework making that call.
        onFinishInflate();
    }

    public CardMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.card_message_view, this);
    }

    /**
     * Shows or hides the marker with whatever image it already has, and always hides both
     * key/value rows.
     */
    public void setData(@DrawableRes int rId, String title, String content, boolean attach) {
        ivIcon.setImageResource(rId);
        ivAttach.setVisibility(attach ? VISIBLE : GONE);
        tvTitle.setText(title);
        tvContent.setText(content);
        container1.setVisibility(GONE);
        container2.setVisibility(GONE);
    }

    /**
     * A null or empty code, or "0", hides the marker, while "1" and "2" choose its image. Any
     * other code leaves the marker visible with the image it already had.
     */
    public void setData(@DrawableRes int rId, String title, String content, String attach) {
        ivIcon.setImageResource(rId);
        tvTitle.setText(title);
        tvContent.setText(content);
        container1.setVisibility(GONE);
        container2.setVisibility(GONE);
        ivAttach.setVisibility(VISIBLE);

        //attachType  0:无外出标记 1:业务外出 2:内勤外出
        if (NO_OUTDOOR.equals(attach) || TextUtils.isEmpty(attach)){
            ivAttach.setVisibility(GONE);
        } else if (SINGLE_OUTDOOR.equals(attach)){
            ivAttach.setImageResource(R.drawable.single_iocn);
        } else if (IN_OUT_OUTDOOR.equals(attach)){
            ivAttach.setImageResource(R.drawable.in_out_icon);
        }
    }

    /**
     * The boolean overload runs first and hides both rows; they are made visible again right
     * after.
     */
    public void setData(@DrawableRes int rId, String title, String content, boolean attach, String key1, String value1, String key2, String value2) {
        setData(rId, title, content, attach);
        container1.setVisibility(VISIBLE);
        container2.setVisibility(VISIBLE);
        tvKey1.setText(key1);
        tvKey2.setText(key2);
        tvValue1.setText(value1);
        tvValue2.setText(value2);
    }

    /**
     * Every setData overload uses these fields, so none may be called before this binding has run.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ivIcon = (ImageView) findViewById(R.id.mIcon);
        ivAttach = (ImageView) findViewById(R.id.mAttach);
        tvTitle = (TextView) findViewById(R.id.mTitle);
        tvContent = (TextView) findViewById(R.id.mContent);
        tvKey1 = (TextView) findViewById(R.id.key1);
        tvKey2 = (TextView) findViewById(R.id.key2);
        tvValue1 = (TextView) findViewById(R.id.value1);
        tvValue2 = (TextView) findViewById(R.id.value2);
        container1 = (LinearLayout) findViewById(R.id.container1);
        container2 = (LinearLayout) findViewById(R.id.container2);
    }
}

/*
 * Shows a bottom bar of optional action buttons, each visible or gone according to a bit mask of
 * F_ flags. The mask starts as image plus file, and showFeature and hideFeature edit it and
 * re-apply visibility to every button. Each click goes first to a CreateActionListener, and only a
 * false return lets the bar fall back to the matching CreateDelegate action. attachTo must
 * therefore run before clicks reach the delegate and before the required markers and receipt state
 * are shown.
 */
package com.pelvara.app.oa.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

/**
 * 扩展的功能位，目前包括 图片 文件 @，投票，回执，CRM联系人，语音，右侧文字按钮，签名。
 */
public class BottomBarView extends RelativeLayout {

    /**
     * Each flag is a distinct bit so flags can be OR-ed together; bit 3 (value 8) is not assigned.
     */
    public static final int F_IMAGE = 1;
    public static final int F_FILE = 1 << 1;
    public static final int F_AT = 1 << 2;

    public static final int F_VOTE = 1 << 4;
    public static final int F_RECEIPT = 1 << 5;
    public static final int F_CRM_CONTACT = 1 << 6;
    public static final int F_VOICE_INPUT = 1 << 7;
    public static final int F_RIGHT_TEXT_BNT = 1 << 8;
    public static final int F_SIGNATURE = 1 << 9;

    /**
     * Image and file buttons are visible by default; every other feature starts hidden.
     */
    private int mFeatureFlag = F_IMAGE | F_FILE;

    private View fileBtn, imgBtn, atBtn, voteBtn, signatureBtn;
    private CheckBox receiptBtn;
    private View crmContact;
    private View receiptLayout;
    private ImageView voiceInputBtn;
    private TextView rightTextBtn;

    /**
     * The default listener handles nothing, so every click falls through to the delegate until
     * setActionListener replaces it.
     */
    private CreateActionListener mActionListener = new CreateActionListener();
    private CreateDelegate mDelegate;

    public BottomBarView(Context context) {
        this(context, null);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }


    /**
     * Called from the constructors, so an override runs before the subclass's own field
     * initializers.
     */
    protected void initView(Context context) {
        inflate(context, R.layout.layout_bottom_bar, this);
        fileBtn = findViewById(R.id.file_button);
        imgBtn = findViewById(R.id.image_button);
        atBtn = findViewById(R.id.notify_button);
        signatureBtn = findViewById(R.id.signature_button);
        voteBtn = findViewById(R.id.create_vote);
        crmContact = findViewById(R.id.crm_contact);
        receiptBtn = (CheckBox) findViewById(R.id.checkbox_receipt);
        // The checkbox takes no clicks of its own; the surrounding receipt layout toggles it
        // instead.
        receiptBtn.setClickable(false);
        receiptLayout = findViewById(R.id.layout_receipt);
        // Serves only until attachTo replaces it with the shared click listener, which asks the
        // action listener first.
        receiptLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                receiptBtn.setChecked(!receiptBtn.isChecked());
            }
        });
        voiceInputBtn = (ImageView) findViewById(R.id.mVoiceImage);
        rightTextBtn = (TextView) findViewById(R.id.text_btn);

        // Applies the initial mask so hidden features are gone before the view is shown.
        notifyFeatureChange();
    }

    /**
     * Null is rejected because the click handler calls the listener without a null check.
     */
    public void setActionListener(CreateActionListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException("lis mustn't be null !");
        }
        mActionListener = lis;
    }

    /**
     * Calling again re-registers every listener for the new delegate. The required markers and the
     * receipt checkbox state are read from the delegate here.
     */
    public void attachTo(final CreateDelegate delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("Delegate mustn't be null !");
        }
        mDelegate = delegate;

        // One listener serves all six clickable views, dispatching on view id. For each, a true
        // return from the action listener suppresses the delegate action.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.file_button:
                        if (!mActionListener.handleFileClick()) {
                            mDelegate.pickFiles();
                        }
                        break;
                    case R.id.image_button:
                        if (!mActionListener.handleImageClick()) {
                            mDelegate.pickImages();
                        }
                        break;
                    case R.id.notify_button:
                        if (!mActionListener.handleNotifyClick()) {
                            mDelegate.selectAtUsers();
                        }
                        break;

                    case R.id.create_vote:
                        if (!mActionListener.handleVoteClick()) {
                            mDelegate.openQuestionnaire();
                        }
                        break;

                    case R.id.layout_receipt:
                        if (!mActionListener.handleReceiptClick()) {
                            // Without interception the tap toggles the checkbox, which fires the
                            // change listener below and updates the delegate.
                            receiptBtn.setChecked(!receiptBtn.isChecked());
                        }
                        break;

                    case R.id.signature_button:
                        if (!mActionListener.handleSignatureClick()) {
                            mDelegate.openSignatureManage();
                        }
                        break;
                }
            }
        };

        atBtn.setOnClickListener(clickListener);
        imgBtn.setOnClickListener(clickListener);
        fileBtn.setOnClickListener(clickListener);
        signatureBtn.setOnClickListener(clickListener);
        voteBtn.setOnClickListener(clickListener);
        receiptLayout.setOnClickListener(clickListener);
        // Voice input is passed as raw touch events to the delegate, whose return value tells
        // Android whether the touch was consumed.
        voiceInputBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mDelegate.dispatchVoiceTouch(event);
            }
        });

        findViewById(R.id.iv_image_required).setVisibility(mDelegate.getImageRequired() ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_file_required).setVisibility(mDelegate.getFileRequired() ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_contact_required).setVisibility(mDelegate.getContactRequired() ? View.VISIBLE : View.GONE);
        // The checkbox is set to the delegate's state before the change listener is attached, so
        // this initial setChecked does not write back to the delegate.
        receiptBtn.setChecked(delegate.getEnableSelection());
        receiptBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                delegate.setEnableSelection(isChecked);
            }
        });

    }

    /**
     * Re-reads the three required markers; does nothing before attachTo.
     */
    public void notifyRequiredChanged() {
        if (mDelegate != null) {
            findViewById(R.id.iv_image_required).setVisibility(mDelegate.getImageRequired() ? View.VISIBLE : View.GONE);
            findViewById(R.id.iv_file_required).setVisibility(mDelegate.getFileRequired() ? View.VISIBLE : View.GONE);
            findViewById(R.id.iv_contact_required).setVisibility(mDelegate.getContactRequired() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Adds bits to the mask. For example, showFeature(F_AT | F_VOTE) turns mask 3 into 3 | 4 | 16
     * = 23, showing the at and vote buttons.
     */
    public void showFeature(int feature) {
        mFeatureFlag |= feature;
        notifyFeatureChange();
    }

    /**
     * Clears bits; hiding F_IMAGE from mask 23 leaves 22.
     */
    public void hideFeature(int feature) {
        mFeatureFlag &= ~feature;
        notifyFeatureChange();
    }


    public CheckBox getReceiptBtn() {
        return receiptBtn;
    }

    public ImageView getVoiceInputBtn() {
        return voiceInputBtn;
    }

    public TextView getRightTextBtn() {
        return rightTextBtn;
    }

    public View getCrmContactBtn() {
        return crmContact;
    }

    /**
     * Sets visibility for all nine views on each call, including those whose flags did not change.
     */
    private void notifyFeatureChange() {
        setFeatureVisibility(atBtn, F_AT);
        setFeatureVisibility(imgBtn, F_IMAGE);
        setFeatureVisibility(fileBtn, F_FILE);
        setFeatureVisibility(signatureBtn, F_SIGNATURE);
        setFeatureVisibility(voteBtn, F_VOTE);
        setFeatureVisibility(receiptLayout, F_RECEIPT);
        setFeatureVisibility(crmContact, F_CRM_CONTACT);
        setFeatureVisibility(voiceInputBtn, F_VOICE_INPUT);
        setFeatureVisibility(rightTextBtn, F_RIGHT_TEXT_BNT);
    }


    private void setFeatureVisibility(View view, int flag) {
        view.setVisibility(isEnabled(flag) ? View.VISIBLE : View.GONE);
    }

    /**
     * True only when every bit of flag is set, so for a combined flag such as F_IMAGE | F_AT both
     * bits must be on; isEnabled(0) is always true.
     */
    public boolean isEnabled(int flag) {
        return (mFeatureFlag & flag) == flag;
    }


}

/*
 * Shows one approval flow as a row card that can switch between a select mode and a delete mode.
 * setApprovalFlow fills a RoleTextView title, where the two nested parsers turn <MR> and <red>
 * markup into image spans. It also tags the flow as system or custom from its type field. In
 * select mode a tap on the row checks it. In delete mode the delete button opens a confirmation
 * dialog, and a confirmed removal detaches the row from its parent before telling the listener,
 * which gets the row, its flow and the checked flag.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalFlow;

public class ApprovalFlowItemView extends RelativeLayout {

    /**
     * A flow whose type string equals this value is treated as a system flow: it gets the system
     * badge and cannot be deleted.
     */
    public static final String TYPE_SYSTEM = "0";

    private ImageButton mBtnDelete;

    /**
     * Holds the last non-null flow passed to setApprovalFlow. It is null until then and is passed
     * as-is to the listener callbacks.
     */
    private ApprovalFlow mApprovalFlow;

    private RoleTextView mTitleLayout;
    private ImageView mImgChecked;
    private TextView mImgType;

    private boolean isDeleteMode;//是否处在删除状态
    private boolean isChecked;//是否处于选中状态

    /**
     * Optional listener; every notification checks it for null, so a row works without one.
     */
    private OnItemStatusListener mStatusListener;

    private boolean isSystemFlow;

    public ApprovalFlowItemView(Context context) {
        super(context);
        init();
    }

    public ApprovalFlowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApprovalFlowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Called by all three constructors, so a row built in code and a row inflated from XML get the
     * same child views and handlers. The layout is inflated into this view itself, so the lookups
     * below find children of the row.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_approval_flow, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setBackgroundResource(R.drawable.approval_element_round_bg);

        mBtnDelete = (ImageButton) findViewById(R.id.btn_delete);
        mImgType = (TextView) findViewById(R.id.img_flow_type);

        mTitleLayout = (RoleTextView) findViewById(R.id.approval_flow_layout);
        // Parsers run in the order they are added, so <MR> spans are applied before <red> spans.
        mTitleLayout.addTagParser(new RoleTagParser(getContext()));
        mTitleLayout.addTagParser(new RedTagParser(getContext()));

        mImgChecked = (ImageView) findViewById(R.id.img_checked_type);

        // Row clicks only ever check the row and never uncheck it. They do nothing in delete mode,
        // so unchecking has to come from a setChecked(false) call.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDeleteMode) {
                    setChecked(true);
                }
            }
        });

        // The button is only visible in delete mode, but the flag is checked again so a click in
        // select mode does nothing.
        mBtnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDeleteMode) {
                    showDeleteDialog();
                }
            }
        });

    }

    /**
     * For a system flow the dialog only says the flow cannot be deleted, with an empty positive
     * label and a single dismiss label. For a custom flow it asks a yes or no question.
     */
    private void showDeleteDialog() {
        String title = isSystemFlow ? "系统审批流不可删除" : "是否删除该审批流？";
        String okText = isSystemFlow ? "" : "是";
        String noText = isSystemFlow ? "确定" : "否";
        new MaterialDialog.Builder(getContext())
                .content(title)
                .positiveText(okText)
                .negativeText(noText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Checked again inside the callback so a system flow is never removed,
                        // even if the positive action fires.
                        if (!isSystemFlow) {
                            onItemRemoved();
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * A null flow is ignored, which leaves the previous flow and title in place. For example, type
     * "0" shows the system badge, while any other value, including null, shows the custom badge,
     * because equals is called on the constant.
     */
    public void setApprovalFlow(ApprovalFlow approvalFlow) {
        if (approvalFlow == null) {
            return;
        }
        mApprovalFlow = approvalFlow;
        mTitleLayout.setRoleText(approvalFlow.getNewTitle());
        isSystemFlow = TYPE_SYSTEM.equals(approvalFlow.type);
        if (isSystemFlow) {
            mImgType.setVisibility(VISIBLE);
            mImgType.setText("系统");
            mImgType.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_system_bg));
        } else {//定制
            mImgType.setVisibility(VISIBLE);
            mImgType.setText("自定义");
            mImgType.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_customer_bg));
        }
    }

    /**
     * Updates the check icon and always notifies the listener, even when the state did not change.
     * The row does not clear the checks on other rows, so any single-choice rule has to live in
     * the listener.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
        if (checked) {
            mImgChecked.setImageResource(R.drawable.contacts_icon_select_pressed);
        } else {
            mImgChecked.setImageResource(R.drawable.contacts_icon_select_normal);
        }
        if (mStatusListener != null) {
            mStatusListener.onItemChecked(this, mApprovalFlow, checked);
        }
    }

    public ApprovalFlow getApprovalFlow() {
        return mApprovalFlow;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Swaps the check icon for the delete button. The checked flag is kept, so a row can be
     * removed while it is still checked.
     */
    public void enterDeletableMode() {
        mBtnDelete.setVisibility(VISIBLE);
        mImgChecked.setVisibility(GONE);
        isDeleteMode = true;
    }

    public void enterSeletableMode() {
        mBtnDelete.setVisibility(GONE);
        mImgChecked.setVisibility(VISIBLE);
        isDeleteMode = false;
    }

    /**
     * Switches to the other mode based on the current value of isDeleteMode.
     */
    public void toggle() {
        if (isDeleteMode) {
            enterSeletableMode();
        } else {
            enterDeletableMode();
        }
    }

    public void setOnItemStatusListener(OnItemStatusListener statusListener) {
        mStatusListener = statusListener;
    }

    /**
     * Detaches the row first, then notifies the listener with the checked state at the moment of
     * removal. If the parent is not a ViewGroup, the row stays attached but the listener is still
     * told.
     */
    private void onItemRemoved() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        if (mStatusListener != null) {
            mStatusListener.onItemRemoved(this, mApprovalFlow, isChecked);
        }
    }

    /**
     * Renders the text between <MR> and </MR> as a badge. An offscreen TextView with a label
     * background is laid out, snapshotted to a bitmap and wrapped in an ImageSpan, so the tagged
     * run is drawn as one picture.
     */
    public static class RoleTagParser implements RoleTextView.TagParser {

        private Context context;

        public RoleTagParser(Context context) {
            this.context = context;
        }

        @Override
        public CharacterStyle parse(String body) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setBackgroundResource(R.drawable.label_bg);
            textView.setTextColor(Color.parseColor("#20d152"));
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Padding is given in pixels, 22 on each side, so it does not scale with screen
            // density.
            textView.setPadding(22, 0, 22, 0);
            textView.setText(body);
            Bitmap bitmap = RoleTextView.convertViewToBitmap(textView);
            // A recycled bitmap cannot be drawn, so no span is built and null is returned.
            if (bitmap.isRecycled()) {
                return null;
            }
            Drawable drawable = new BitmapDrawable(bitmap);
            // The bounds use the size the TextView got from the layout pass in
            // convertViewToBitmap, which matches the bitmap.
            drawable.setBounds(0, 0, textView.getWidth(), textView.getHeight());
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            return imageSpan;
        }

        @Override
        public String getStartTag() {
            return "<MR>";
        }

        @Override
        public String getEndTag() {
            return "</MR>";
        }
    }

    /**
     * Uses the same snapshot approach as RoleTagParser for <red> and </red>, but with no
     * background or padding, so the result is plain colored text drawn as an image.
     */
    public static class RedTagParser implements RoleTextView.TagParser {

        private Context context;

        public RedTagParser(Context context) {
            this.context = context;
        }

        @Override
        public CharacterStyle parse(String body) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(Color.parseColor("#ff662b"));
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(body);
            Bitmap bitmap = RoleTextView.convertViewToBitmap(textView);
            if (bitmap.isRecycled()) {
                return null;
            }
            Drawable drawable = new BitmapDrawable(bitmap);
            drawable.setBounds(0, 0, textView.getWidth(), textView.getHeight());
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            return imageSpan;
        }

        @Override
        public String getStartTag() {
            return "<red>";
        }

        @Override
        public String getEndTag() {
            return "</red>";
        }
    }

    public interface OnItemStatusListener {

        void onItemRemoved(ApprovalFlowItemView view, ApprovalFlow flow, boolean checked);

        void onItemChecked(ApprovalFlowItemView view, ApprovalFlow flow, boolean checked);

    }
}

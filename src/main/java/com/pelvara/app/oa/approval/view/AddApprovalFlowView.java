/*
 * Shows an ordered, scrollable list of approver rows and lets the user append, replace or delete
 * them. Each row's view and its Contact sit at the same index in mApproverViews and mApprovers,
 * and mContainer holds the rows in that order. Because of this, every add, replace and delete must
 * update all three together. Row titles carry the 1-based position, and resetTitle renumbers them
 * after a deletion. A tap on a title reports the row's current index to OnChangeListener, and a
 * caller can answer it with changeApprover.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.util.Num2ChinsesUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;

import java.util.LinkedList;
import java.util.List;

public class AddApprovalFlowView extends ScrollView {
    private LinearLayout mContainer;
    private OnChangeListener mChangeListener;
    private List<View> mApproverViews = new LinkedList<>();
    private List<Contact> mApprovers = new LinkedList<>();

    public AddApprovalFlowView(Context context) {
        super(context);
        init();
    }

    public AddApprovalFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddApprovalFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The ScrollView holds one vertical LinearLayout, mContainer, and every approver row is added
     * to it.
     */
    private void init() {
        this.setVerticalScrollBarEnabled(false);
        mContainer = new LinearLayout(getContext());
        mContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        this.addView(mContainer, params);
    }

    // 修改事件监听
    public void setOnChangeClickListener(OnChangeListener changeClickListener) {
        this.mChangeListener = changeClickListener;
    }

    // 替换位置上的审批人
    public void changeApprover(Contact approver, int pos) {
        // Positions at or past the end are ignored. pos must name an existing row, because the
        // contact is replaced in place at that index.
        if (pos >= mApprovers.size()) {
            return;
        }
        mApprovers.remove(pos);
        mApprovers.add(pos, approver);
        // Only the name text of the existing row changes. Its title and listeners stay as they
        // are, since they depend on position and not on the contact.
        View itemView = mApproverViews.get(pos);
        TextView tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
        tvUserName.setText(approver.getFullName());
    }

    public void addApprover(final Contact approver) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_add_approval_flow, null);
        ImageButton btnDelete = (ImageButton) itemView.findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The container and both lists are updated together to keep them aligned. The
                // approver is removed at the row's current index.
                int index = mApproverViews.indexOf(itemView);
                mContainer.removeView(itemView);
                mApprovers.remove(index);
                mApproverViews.remove(index);
                resetTitle();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(48.0F)
        );
        // Inserting at childCount appends the row, so its container index matches the index it
        // gets in both lists below.
        int childCount = mContainer.getChildCount();
        if (childCount == 0) {
            // 第一项特殊处理
            itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_round_bg));
        }
        mContainer.addView(itemView, childCount, params);
        mApproverViews.add(itemView);
        mApprovers.add(approver);
        TextView tvTitle = (TextView) itemView.findViewById(R.id.text_title);
        tvTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChangeListener != null) {
                    // 删除条目后位置会变化，按当前位置回调
                    mChangeListener.onChangeClick(mApproverViews.indexOf(itemView));
                }
            }
        });
        // The title uses the new last index. For example, the third approver added gets index 2
        // and shows 第 + toChinese(3) + 经办人.
        tvTitle.setText(getItemTitle(mApprovers.size() - 1));
        TextView tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
        tvUserName.setText(approver.getFullName());
        tvUserName.setGravity(Gravity.RIGHT);
    }

    /**
     * Run after a deletion so the titles follow the shifted positions. Deleting the first of three
     * rows retitles the former second and third rows as indexes 0 and 1.
     */
    private void resetTitle() {
        for (int i = 0; i < mApproverViews.size(); i++) {
            TextView tvTitle = (TextView) mApproverViews.get(i).findViewById(R.id.text_title);
            tvTitle.setText(getItemTitle(i));
        }
    }

    private String getItemTitle(int index) {
        return "第" + Num2ChinsesUtil.toChinese(index + 1) + "经办人";
    }

    /**
     * Returns the internal list itself, not a copy. It reflects later edits made in this view, and
     * changes made by the caller affect it.
     */
    public List<Contact> getApprovers() {
        return mApprovers;
    }

    public interface OnChangeListener {
        void onChangeClick(int pos);
    }
}

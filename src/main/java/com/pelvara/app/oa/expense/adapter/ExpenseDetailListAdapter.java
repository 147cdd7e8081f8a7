/*
 * Shows a list of expense detail records in a RecyclerView. Callers fill the adapter through
 * setData, which appends to or replaces the internal list and then redraws every row. RecyclerView
 * calls onCreateViewHolder, which inflates the item layout into a ViewHolder that looks up its
 * TextViews once. It then calls onBindViewHolder, which copies the record at that position into
 * those views. The expense type line goes through setPathText, which draws the part of a
 * slash-separated path before its last segment in a separate color.
 */
package com.pelvara.app.oa.expense.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.expense.model.ExpenseDetailBean;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 费用报销-费用详情列表的adapter
 */

public class ExpenseDetailListAdapter extends BaseRecyclerAdapter {

    /**
     * Kept only to resolve the color resource used for the expense type path in bindItem.
     */
    private Context context;
    /**
     * Owned by this adapter and changed only through setData, so getItemCount and bindItem read
     * the same list.
     */
    private ArrayList<ExpenseDetailBean> expenseDetails;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this class's ViewHolder.
        bindItem((ViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public ExpenseDetailListAdapter(Context context) {
        this.context = context;
        expenseDetails = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    public ViewHolder newViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; parent is passed so
        // the layout params resolve against it.
        View view = inflater.inflate(R.layout.item_expense_detail,
                parent,
                false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void bindItem(@NonNull ViewHolder vh, int position) {
        // position must lie below the size reported by getItemCount, which reads this same list.
        final ExpenseDetailBean expenseDetailBean = expenseDetails.get(position);
        vh.applyUser.setText(expenseDetailBean.applyUserInfo.fullname);
        vh.number.setText(expenseDetailBean.expenseDetailed.singleNumber);
        vh.project.setText(expenseDetailBean.project.title);
        vh.approvalStatus.setText(expenseDetailBean.approvalState);
        BigDecimal money = new BigDecimal(expenseDetailBean.expenseDetailed.money);
        vh.money.setText(StringUtils.formatMoney(money, false));
        vh.applyDate.setText(DateUtils.formatDateNoPad(expenseDetailBean.expenseDetailed.applyAt));

        // No type info gives an empty label, id "-1" uses the plain name, and any other id uses
        // the tree path, which setPathText then splits on '/'.
        String text = expenseDetailBean.expenseTypeInfo == null
                ? ""
                : TextUtils.equals("-1", expenseDetailBean.expenseTypeInfo.getId())
                ? expenseDetailBean.expenseTypeInfo.getName()
                : expenseDetailBean.expenseTypeInfo.getTreePath();
        // 15 is the length limit passed to abbreviatePath for this line.
        setPathText(vh.expenseType, text, context.getResources().getColor(R.color.color_999999), 15);
    }

    /**
     * Abbreviates the text to at most max, measures the last segment on the unabbreviated text,
     * and colors from 0 up to that many characters before the end. For example, an abbreviated
     * text of 5 characters and a segment length of 1 color the range 0 to 4.
     */
    public static void setPathText(TextView item, String text, int color, int max) {
        String abbrText = StringUtils.abbreviatePath(text, max);
        int abbrLength = StringUtils.lastSegmentLength(text);
        // split drops trailing empty strings, so a plain name, or a name ending in a single slash,
        // is set without coloring.
        if (text.split("/").length > 1) {
            item.setText(StringUtils.colorRange(color, abbrText, 0, abbrText.length() - abbrLength));
        } else {
            item.setText(abbrText);
        }
    }

    @Override
    public int getItemCount() {
        return expenseDetails.size();
    }

    /**
     * isClear true replaces the list and false appends to it; null or empty data only clears or
     * leaves it unchanged, and every call redraws all rows.
     */
    public void setData(List<ExpenseDetailBean> data, boolean isClear) {
        if (isClear) {
            expenseDetails.clear();
        }
        if (!CollectionUtils.isNullOrEmptyList(data)) {
            expenseDetails.addAll(data);
        }

        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView applyUser;
        public TextView number;
        public TextView project;
        public TextView approvalStatus;
        public TextView money;
        public TextView expenseType;
        public TextView applyDate;

        public ViewHolder(View view) {
            super(view);
            applyUser = (TextView) view.findViewById(R.id.tv_apply_user);
            number = (TextView) view.findViewById(R.id.tv_number);
            project = (TextView) view.findViewById(R.id.tv_project);
            approvalStatus = (TextView) view.findViewById(R.id.tv_approval_status);
            money = (TextView) view.findViewById(R.id.tv_money);
            expenseType = (TextView) view.findViewById(R.id.tv_expense_type);
            applyDate = (TextView) view.findViewById(R.id.tv_apply_date);
        }
    }
}

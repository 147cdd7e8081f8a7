/*
 * Renders a vertical list of contract payment terms, one inflated row per ContractSpec, and keeps
 * the backing list mData that hosts change through setData, onActivityResult, setTotalAmount and
 * setLex. Each redraw renumbers clientId to the row index, and refreshSpec later finds the edited
 * term by that id, so an edit result must come back against the latest redraw. Rows show the
 * current percent, amount, pay type and terms, with struck-through original values when an origin
 * differs, and in mode 2 a new, changed or deleted label. Totals are summed from the amount
 * strings and compared with totalAmount to derive percentages and validity.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ContractTermsView extends LinearLayout {

    /**
     * Receives row taps; while it is null, taps do nothing. It can be set directly or through
     * setmOnTermsClickListener.
     */
    public OnTermsClickListener mOnTermsClickListener;

    public interface OnTermsClickListener {
        /**
         * total is the raw totalAmount string; restPercent is the share of the total held by every
         * other term.
         */
        public void onTermsClick(ContractSpec data, String total, double restPercent);
    }

    /**
     * Backing list of terms; it is only ever replaced by a fresh list, and setData copies into it
     * rather than keeping the caller's list.
     */
    private List<ContractSpec> mData = new ArrayList<ContractSpec>();

    private Context mContext;
    /**
     * Display mode read by generateTermsView: 0 shows only the date as the title, any other value
     * prefixes the term order, and 2 also shows the status label.
     */
    private int mode = 0;
    /**
     * Passed to getDateStr when each row's date is formatted.
     */
    private int type;
    /**
     * 额度
     */
    private String totalAmount;

    public ContractTermsView(Context context) {
        this(context, null);
    }

    public ContractTermsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
    }

    /**
     * Stores the total and copies modles into mData before redrawing, so later changes to the
     * caller's list do not reach the view; modles must not be null because addAll needs a
     * collection.
     */
    public void setData(int type, String totalAmount, List<ContractSpec> modles) {
        this.totalAmount = totalAmount;
        this.type = type;
        mData.clear();
        mData.addAll(modles);
        refreshTermsView(mData);
    }

    /**
     * Appends only terms whose clientId is -1, which marks a term not yet in the list; others are
     * ignored. No redraw happens here, so the new term gets its index id at the next
     * refreshTermsView.
     */
    public void add(ContractSpec modle) {
        if (modle == null) return;
        if (mData == null) {
            mData = new ArrayList<ContractSpec>();
        }
        if (modle.clientId == -1) mData.add(modle);
    }

    /**
     * Replaces or removes the term with a matching clientId without redrawing, so the caller must
     * refresh afterwards.
     */
    public void update(ContractSpec modle, boolean delete) {
        if (modle == null) return;
        if (mData == null) {
            mData = new ArrayList<ContractSpec>();
        }
        refreshSpec(modle, delete);
    }

    public void refreshTermsView() {
        refreshTermsView(mData);
    }

    /**
     * Rebuilds every row from scratch. Writing clientId = i keeps ids equal to positions; for
     * example, after the middle one of three terms is deleted, the remaining two become 0 and 1 on
     * redraw.
     */
    private void refreshTermsView(List<ContractSpec> data) {
        removeAllViews();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                ContractSpec modle = data.get(i);
                modle.clientId = i;
                addView(generateTermsView(modle));
            }
        }
    }

    private View generateTermsView(final ContractSpec spec) {
        // Inflated without attaching (false), because refreshTermsView attaches it with addView.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.contract_terms_layout, this, false);
        TextView title = (TextView) itemView.findViewById(R.id.contract_terms_title);
        if (mode == 0) {
            // The cast requires the view to have been created with an Activity context; any other
            // context throws ClassCastException.
            title.setText(spec.getDateStr((Activity) mContext, type));
        } else {
            title.setText(spec.order + "期" + "  " + spec.getDateStr((Activity) mContext, type));
        }
        TextView percent = (TextView) itemView.findViewById(R.id.contract_percentage);
        // The formatted strings are kept so they can be compared with the origin's formatted
        // values below, so values that differ only in raw form count as equal.
        String curPercent = ContractUtils.formatPercent(spec.percent);
        percent.setText(curPercent);
        TextView amount = (TextView) itemView.findViewById(R.id.contract_amount);
        String curAmount = ContractUtils.formatAmount(StringUtils.toDouble(spec.amount));
        amount.setText(curAmount);
        TextView amountType = (TextView) itemView.findViewById(R.id.contract_amount_type);
        amountType.setText(spec.payType);
        TextView condition = (TextView) itemView.findViewById(R.id.contract_condition);
        // Empty terms hide only this text; whether the surrounding layout shows is decided at the
        // end.
        if (TextUtils.isEmpty(spec.payTerms)) {
            condition.setVisibility(View.GONE);
        } else {
            condition.setText(spec.payTerms);
        }

        TextView tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
        // Status label: no origin means a new term; an origin with order 0 marks a deleted term,
        // shown with the origin's title and none of the current figures; any other origin means a
        // modified term.
        if (mode == 2) {
            tvStatus.setVisibility(View.VISIBLE);
            if (spec.origin != null) {
                if (spec.order == 0) {
                    title.setText(spec.origin.order + "期" + "  " + spec.origin.getDateStr((Activity) mContext, type));
                    percent.setVisibility(View.GONE);
                    amount.setVisibility(View.GONE);
                    amountType.setVisibility(View.GONE);
                    condition.setVisibility(View.GONE);
                    tvStatus.setText("删除");
                } else {
                    tvStatus.setText("修改");
                }
            } else tvStatus.setText("新增");
        }

        if (spec.origin != null) {
            String sPercent = ContractUtils.formatPercent(spec.origin.percent);
            String sAmount = ContractUtils.formatAmount(StringUtils.toDouble(spec.origin.amount));
            // Original values appear struck through only when at least one of percent, amount, pay
            // type or terms differs; for example, the same percent and amount with a new pay type
            // still shows every original field.
            if (!(TextUtils.equals(curPercent, sPercent) && TextUtils.equals(curAmount, sAmount)
                    && TextUtils.equals(spec.payType, spec.origin.payType) && TextUtils.equals(spec.payTerms, spec.origin.payTerms))) {
                TextView originPercent = (TextView) itemView.findViewById(R.id.origin_percentage);
                originPercent.setVisibility(View.VISIBLE);
                // The strike flag is OR-ed into the existing paint flags so that other flags stay
                // set.
                originPercent.getPaint().setFlags(originPercent.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                originPercent.setText(sPercent);
                TextView originAmount = (TextView) itemView.findViewById(R.id.origin_amount);
                originAmount.setVisibility(View.VISIBLE);
                originAmount.getPaint().setFlags(originAmount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                originAmount.setText(sAmount);
                TextView originAmountType = (TextView) itemView.findViewById(R.id.origin_pay_type);
                originAmountType.setVisibility(View.VISIBLE);
                originAmountType.getPaint().setFlags(originAmountType.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                originAmountType.setText(spec.origin.payType);
                TextView originCondition = (TextView) itemView.findViewById(R.id.origin_condition);
                if (!TextUtils.isEmpty(spec.origin.payTerms)) {
                    originCondition.setVisibility(View.VISIBLE);
                    originCondition.getPaint().setFlags(originCondition.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    originCondition.setText(spec.origin.payTerms);
                } else originCondition.setVisibility(View.GONE);

            }
        }

        // The condition area stays visible if either the current or the original terms text is
        // present, so a removed condition still shows its struck-through original.
        boolean isCondition = !TextUtils.isEmpty(spec.payTerms) || (spec.origin != null && !TextUtils.isEmpty(spec.origin.payTerms));
        itemView.findViewById(R.id.contract_condition_layout).setVisibility(isCondition ? View.VISIBLE : View.GONE);
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mOnTermsClickListener != null) {
                    // restPercent is the overall percentage minus this term's own. For example,
                    // with a total of 1000 and amounts of 300 and 200, countPercent is 50, and
                    // tapping the 30 percent term passes 20.
                    mOnTermsClickListener.onTermsClick(spec, totalAmount, countPercent() - spec.getPercent());
                }
            }
        });
        return itemView;
    }

    /**
     * 获取支付期次占比
     */
    public double countPercent() {
        // Percentage of totalAmount covered by all terms: summed amounts times 100 divided by the
        // parsed total, so 500 of 1000 gives 50.
        double amount;
        double total = StringUtils.toDouble(totalAmount);
        double sum = countAmount();
        amount = sum * 100 / total;
        return amount;

    }

    public boolean checkValid() {
        // True only when the parsed total exactly equals the summed amounts as doubles; no
        // tolerance is applied.
        return StringUtils.toDouble(totalAmount) == countAmount();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double countAmount() {
        // Sums BigDecimal values built from the amount strings, so decimals add exactly (0.1 plus
        // 0.2 gives 0.3) before the single conversion to double. A non-numeric amount string makes
        // the constructor throw NumberFormatException.
        BigDecimal sum = new BigDecimal(0);
        if (mData != null) {
            for (ContractSpec spec : mData) {
                sum = sum.add(new BigDecimal(spec.amount));
            }
        }
        return sum.doubleValue();
    }

    /**
     * 处理精度问题
     */
    public void setLex(double accuracy) {
        // Adds accuracy to the last term's amount and stores the result back as a string; a
        // negative accuracy lowers it. Only the data changes, and the rows are not redrawn here.
        if (mData != null && mData.size() > 0) {
            ContractSpec spec = mData.get(mData.size() - 1);
            if (accuracy > 0) {
                spec.amount = String.valueOf(StringUtils.toDouble(spec.amount) + accuracy);
            } else {
                spec.amount = String.valueOf(StringUtils.toDouble(spec.amount) + accuracy);
            }
        }
    }

    private void refreshSpec(ContractSpec modle, boolean delete) {
        if (mData == null) return;
        // Linear search by clientId; index stays -1 when no term matches, and then nothing
        // changes.
        int index = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).clientId == modle.clientId) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            mData.remove(index);
            // Removing and then reinserting at the same index keeps an updated term in its
            // position; a delete simply leaves it removed.
            if (!delete) {
                mData.add(index, modle);
            }
        }
    }

    public List<ContractSpec> getData() {
        // Returns the live list, so any change the caller makes alters the view's data directly.
        return mData;
    }

    public void onActivityResult(Intent intent) {
        if (intent == null) return;
        // The result carries the term under the key ContractSpec. clientId -1 means a new term and
        // any other id means an edit, with the delete extra defaulting to false.
        ContractSpec modle = (ContractSpec) intent.getSerializableExtra("ContractSpec");
        if (modle == null) return;
        if (modle.clientId == -1) {
            add(modle);
        } else {
            boolean delete = intent.getBooleanExtra("delete", false);
            update(modle, delete);
        }
        // Redraws after either path so the rows and clientIds match the list again.
        refreshTermsView();
    }

    public void setTotalAmount(String totalAmount) {
        // Only a changed total recomputes percentages, and the rows are not redrawn here.
        if (!TextUtils.equals(totalAmount, this.totalAmount)) {
            this.totalAmount = totalAmount;
            updateItems();
        }
    }

    private void updateItems() {
        if (!CollectionUtils.isNullOrEmptyList(mData)) {
            for (ContractSpec spec : mData) {
                // Each percent is recomputed as amount times 100 over the new total, so an amount
                // of 250 with a total of 1000 gives 25, formatted with formatAmount.
                spec.percent = ContractUtils.formatAmount(StringUtils.toDouble(spec.amount) * 100 / StringUtils.toDouble(totalAmount));
            }
        }
    }

    public void setmOnTermsClickListener(OnTermsClickListener mOnTermsClickListener) {
        this.mOnTermsClickListener = mOnTermsClickListener;
    }
}

/*
 * Shows the detail header for one contract stage: its amount, payment method, share, terms,
 * received and outstanding sums, and completion rate. setData stores the contract type and fills
 * every field from a ContractSpec. Type 2 selects one set of labels and any other type another;
 * the type also picks the theme color and the record title prefix. initCreateMode and
 * initDetailMode then hide or show rows, and setOnClick must come before initCreateMode for the
 * stage row to become clickable. The Context must be an Activity, because refreshing casts it.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;

public class ContractTermsDetailView extends LinearLayout {
    private Context mContext;

    TextView title;
    TextView amountTxt;
    TextView amountValue;
    TextView wayTxt;
    TextView wayValue;
    TextView perentTxt;
    TextView perent;
    TextView conditionTxt;
    TextView conditionValue;
    TextView moneyInTxt;
    TextView moneyValue;
    TextView moneyOtherTxt;
    TextView moneyOtherValue;
    TextView completed;
    TextView recordTitle;
    TextView completeDegress;
    RelativeLayout line1_layout;
    ImageView arrow_right;
    TextView line1Txt;
    TextView line1Value;
    View line1;

    //合同类型
    private int type;

    public ContractTermsDetailView(Context context) {
        this(context, null);
    }

    public ContractTermsDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        addView(initTermsDetailView());
    }

    //初始化合同阶段详情
    private View initTermsDetailView() {
        // Inflated with attachToRoot false and added by the constructor; every view field is bound
        // once, here.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.contract_terms_detail_header, this, false);
        title = mView.findViewById(R.id.title);

        amountTxt = mView.findViewById(R.id.amount_txt);
        amountValue = mView.findViewById(R.id.amount_value);

        wayTxt = mView.findViewById(R.id.way_txt);
        wayValue = mView.findViewById(R.id.way_value);

        perentTxt = mView.findViewById(R.id.perent_txt);
        perent = mView.findViewById(R.id.perent);

        conditionTxt = mView.findViewById(R.id.condition_txt);
        conditionValue = mView.findViewById(R.id.condition_value);

        moneyInTxt = mView.findViewById(R.id.money_in_txt);
        moneyValue = mView.findViewById(R.id.money_value);

        moneyOtherTxt = mView.findViewById(R.id.money_other_txt);
        moneyOtherValue = mView.findViewById(R.id.money_other_value);
        completed = mView.findViewById(R.id.completed);

        recordTitle = mView.findViewById(R.id.record_title);
        completeDegress = mView.findViewById(R.id.complete_degress);

        line1_layout = mView.findViewById(R.id.line1_layout);
        line1Txt = mView.findViewById(R.id.line1_txt);
        line1Value = mView.findViewById(R.id.line1_value);
        arrow_right = mView.findViewById(R.id.arrow_right);
        line1 = mView.findViewById(R.id.line1);

        return mView;
    }

    public void setData(int contractType, ContractSpec mBean) {
        // The type is stored before refreshing because every label and color below depends on it.
        type = contractType;
        refreshTermsView(mBean);
    }

    private void refreshTermsView(ContractSpec mBean) {
        // A null bean leaves every view as it was, including values from an earlier stage.
        if (mBean == null) {
            return;
        }

        // Stage order formatted into contract_period, then two spaces, then a date string chosen
        // by type; the (Activity) cast throws ClassCastException for any other Context.
        title.setText(getResources().getString(R.string.contract_period, mBean.order) + "  " + mBean.getDateStr((Activity) mContext, type));

        amountTxt.setText(ContractUtils.getAmountName((Activity) mContext, type));

        // The method label comes from ContractUtils with the type and a fixed argument of 3.
        wayTxt.setText(ContractUtils.getWayLabel((Activity) mContext, type, 3));

        // Type 2 takes the amount-condition, money-in and money-w strings; every other type takes
        // payment-condition, money-f and money-wf.
        conditionTxt.setText(type == 2 ? mContext.getString(R.string.contract_amount_condition) : mContext.getString(R.string.contract_payment_condition));
        moneyInTxt.setText(type == 2 ? mContext.getString(R.string.contract_money_in) : mContext.getString(R.string.contract_money_f));
        moneyOtherTxt.setText(type == 2 ? mContext.getString(R.string.contract_money_w) : mContext.getString(R.string.contract_money_wf));

        //阶段金额
        amountValue.setText(ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(mBean.amount)));
        //收款方式
        wayValue.setText(mBean.payType);
        //占比
        perent.setText(ContractUtils.appendPercent(mBean.percent));
        //付款/收款 条件
        conditionValue.setText(TextUtils.isEmpty(mBean.payTerms) ? getResources().getString(R.string.task_no_data) : mBean.payTerms);

        //已收款
        moneyValue.setText(ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(mBean.received)));
        //款待应收款项
        moneyOtherValue.setText(ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(mBean.receivables)));
        // The outstanding value and its label both take the theme color that ContractUtils returns
        // for the type.
        moneyOtherValue.setTextColor(ContractUtils.getThemeColor(getResources(), type));
        moneyOtherTxt.setTextColor(ContractUtils.getThemeColor(getResources(), type));

        //完成度
        ContractUtils.setRateText(getResources(), completeDegress, mBean.amount, mBean.received, mBean.executeDate);
        // This is a plain string comparison, not a numeric one. amount "5000" with received "5000"
        // counts as complete and hides the outstanding row and rate, while "5000" against
        // "5000.00" does not; two nulls also count as equal.
        if (TextUtils.equals(mBean.received, mBean.amount)) {//完成度 100%
            moneyOtherTxt.setVisibility(GONE);
            moneyOtherValue.setVisibility(GONE);
            completeDegress.setVisibility(GONE);
            findViewById(R.id.completed).setVisibility(VISIBLE);
        } else {
            // Each branch sets all four views explicitly, which also undoes initDetailMode's
            // hiding, so initDetailMode must run after setData.
            moneyOtherTxt.setVisibility(VISIBLE);
            moneyOtherValue.setVisibility(VISIBLE);
            completeDegress.setVisibility(VISIBLE);
            findViewById(R.id.completed).setVisibility(GONE);
        }

        //合同名称
        line1Txt.setText(getResources().getString(R.string.contract_terms));
        // The same stage title is repeated in the line1 row, which both mode methods make visible.
        line1Value.setText(getResources().getString(R.string.contract_period, mBean.order) + "  " + mBean.getDateStr((Activity) mContext, type));
    }

    /**
     * 本阶段回款记录（N条）
     */
    public void setRecordCount(String content) {
        if (recordTitle != null) {
            // The prefix depends on type, so setData should run first; content is appended after
            // one space.
            recordTitle.setText(ContractUtils.getRecordTitle(getResources(), type) + " " + content);
        }
    }


    /**
     * 顶部合同阶段与合同名称的对接
     *
     * @param line1Txt
     */
    public void setContractName(String line1Txt) {
        // The next setData overwrites this label, because refreshing resets line1Txt to the
        // contract_terms string.
        if (this.line1Txt != null) {
            this.line1Txt.setText(line1Txt);
        }
    }

    //仅新增
    public void initCreateMode() {
        // Create mode hides both titles and shows the line1 row, tappable and with its right
        // arrow.
        if (title != null) {
            title.setVisibility(GONE);
        }
        if (recordTitle != null) {
            recordTitle.setVisibility(GONE);
        }

        if (line1_layout != null) {
            line1_layout.setVisibility(VISIBLE);
            line1Txt.setTextColor(getResources().getColor(R.color.color_666666));
            line1Value.setTextColor(getResources().getColor(R.color.color_333333));
            // Only a listener registered through setOnClick before this call is attached; a later
            // setOnClick leaves the row unchanged.
            if (onClickListener != null) {
                line1_layout.setOnClickListener(onClickListener);
            }

            arrow_right.setVisibility(VISIBLE);
        }
    }

    //仅详情
    public void initDetailMode() {
        if (title != null) {
            title.setVisibility(GONE);
        }

        if (recordTitle != null) {
            // The money rows, rate and line1 view are hidden only inside the recordTitle check, so
            // they stay visible if recordTitle was not bound.
            recordTitle.setVisibility(GONE);
            moneyInTxt.setVisibility(GONE);
            moneyValue.setVisibility(GONE);
            moneyOtherTxt.setVisibility(GONE);
            moneyOtherValue.setVisibility(GONE);
            completeDegress.setVisibility(GONE);
            line1.setVisibility(GONE);
        }


        if (line1_layout != null) {
            line1_layout.setVisibility(VISIBLE);
        }
    }

    /**
     * Held until initCreateMode hands it to line1_layout.
     */
    private OnClickListener onClickListener;

    public void setOnClick(OnClickListener onClick) {
        this.onClickListener = onClick;
    }
}

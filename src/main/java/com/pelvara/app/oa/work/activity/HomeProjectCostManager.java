/*
 * Inflates a project cost summary into a given parent and fills its text views from amount
 * strings. updateMoneyInfo and updateBudgetInfo parse their inputs, show them formatted and keep
 * the received, receivable, budget and actual totals in fields. updateBudgetInfo then calls
 * updateProfitInfo, which computes both profit figures from those fields alone. Profit therefore
 * uses whatever totals were stored last, so updateMoneyInfo needs to run before updateBudgetInfo,
 * or updateProfitInfo needs calling again, for received and receivable money to count. All updates
 * use the holder created in the constructor.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class HomeProjectCostManager {
    private ViewGroup parent;
    private Context context;
    private View rootView;
    private ViewHolder holder;

    /**
     * The four totals start at zero and are only overwritten by non-empty inputs, so a blank
     * argument keeps the previous value in later profit and ratio calculations.
     */
    private double totalReceived = 0;// 已收的总钱数
    private double receivable = 0;  //应收总数
    private double totalExpected = 0;//总费用预算
    private double actualMoney = 0;//实际费用

    /**
     * Gives at least one integer digit and exactly two decimals, e.g. 45.678 becomes 45.68.
     */
    private DecimalFormat ratioFormat = new DecimalFormat("######0.00");//消耗比格式化

    public HomeProjectCostManager(ViewGroup parent) {
        this.context = parent.getContext();
        this.parent = parent;
        initView();
    }

    private void initView() {
        if (rootView != null) {
            parent.addView(rootView);
            return;
        }
        // Inflating with a null root ignores the layout's own root layout parameters, so
        // match-parent width and height are set explicitly before the view is added.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_project_cost, null);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        holder = new ViewHolder(rootView);
        parent.addView(rootView);
    }

    /**
     * 首页合同统计信息
     *
     * @param allPaid        累计收款
     * @param allReceivable  截至今日应收款
     * @param allUnPaid      待收款
     * @param contractsCount 合同总数
     */
    public void updateMoneyInfo(String allPaid, String allReceivable, String allUnPaid, String contractsCount) {
        //累计收款
        if (!TextUtils.isEmpty(allPaid)) {
            totalReceived = StringUtils.toDouble(allPaid);
            String formatNumber = StringUtils.formatLargeNumber(totalReceived);
            holder.tvReceivedMoney.setText(formatNumber);
        }
        //截至今日应收款
        if (!TextUtils.isEmpty(allReceivable)) {
            receivable = StringUtils.toDouble(allReceivable);
            String formatNumber = StringUtils.formatLargeNumber(receivable);
            holder.tvReceiveShould.setText(formatNumber);
        }
        //待收款
        String noReceive = StringUtils.formatLargeNumber(StringUtils.toDouble(allUnPaid));
        holder.tvNotReceive.setText("待收：" + noReceive);

        //合同总数
        holder.tvContractCount.setText("合同总数：" + contractsCount);
    }

    /**
     * 首页预算统计信息
     *
     * @param allBudgetMoney  总预算
     * @param allActualMoney  总实际花费
     * @param allBalanceMoney 总预算余额
     */
    public void updateBudgetInfo(String allBudgetMoney, String allActualMoney, String allBalanceMoney) {
        //总预算
        if (!TextUtils.isEmpty(allBudgetMoney)) {
            totalExpected = StringUtils.toDouble(allBudgetMoney);
            holder.tvAllExpected.setText(StringUtils.formatLargeNumber(totalExpected));
        }
        //总发生
        if (!TextUtils.isEmpty(allActualMoney)) {
            actualMoney = StringUtils.toDouble(allActualMoney);
            holder.tvActualMoney.setText(StringUtils.formatLargeNumber(actualMoney));
        }
        //总体预算余额
        if (!TextUtils.isEmpty(allBalanceMoney)) {
            double money = StringUtils.toDouble(allBalanceMoney);
            holder.tvBalance.setText("余额：" + StringUtils.formatLargeNumber(money));
        }
        //消耗比
        String ratio = "消耗比：0%";
        if (actualMoney != 0 && totalExpected != 0) {
            // Both stored totals must be non-zero, which also avoids dividing by zero; e.g. actual
            // 2500 over budget 10000 gives 25.00%.
            ratio = "消耗比：" + ratioFormat.format((actualMoney / totalExpected) * 100) + "%";
        }
        holder.tvConsumptionRatio.setText(ratio);

        //更新利润信息
        updateProfitInfo();
    }

    //更新利润信息
    public void updateProfitInfo() {
        //实际利润(元) = 已收-总发生
        BigDecimal profit = new BigDecimal(String.valueOf(totalReceived - actualMoney));
        // Actual profit is stored received minus stored actual cost, e.g. 8000 - 2500 = 5500;
        // going through String.valueOf gives the BigDecimal the double's short decimal form rather
        // than its full binary expansion.
        holder.tvProfitMoney.setText(StringUtils.formatMoney(profit, false));

        // 预期的利润
        if (actualMoney <= totalExpected) {
            //如果总发生额不超过预算，计算方式：应收-预算
            BigDecimal expectedProfit = new BigDecimal(String.valueOf(receivable - totalExpected));
            // When actual cost is within budget, including equal, the budget is subtracted:
            // receivable 12000 and budget 10000 give 2000.
            holder.tvExpectedMoney.setText(StringUtils.formatMoney(expectedProfit, false));
        } else {
            //如果总发生额大于预算，计算方式：应收-实际发生额
            BigDecimal expectedProfit = new BigDecimal(String.valueOf(receivable - actualMoney));
            // Over budget, the actual cost is subtracted instead, so the larger of budget and
            // actual is what gets subtracted: receivable 12000, budget 10000 and actual 11000 give
            // 1000.
            holder.tvExpectedMoney.setText(StringUtils.formatMoney(expectedProfit, false));
        }
    }

    static class ViewHolder {
        @BindView(R.id.tvProfitMoney)
        TextView tvProfitMoney;
        @BindView(R.id.tvReceivedMoney)
        TextView tvReceivedMoney;
        @BindView(R.id.tvReceiveShould)
        TextView tvReceiveShould;
        @BindView(R.id.tvNotReceive)
        TextView tvNotReceive;
        @BindView(R.id.tvContractCount)
        TextView tvContractCount;
        @BindView(R.id.tvExpectedMoney)
        TextView tvExpectedMoney;
        @BindView(R.id.tvActualMoney)
        TextView tvActualMoney;
        @BindView(R.id.tvAllExpected)
        TextView tvAllExpected;
        @BindView(R.id.tvBalance)
        TextView tvBalance;
        @BindView(R.id.tvConsumptionRatio)
        TextView tvConsumptionRatio;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}

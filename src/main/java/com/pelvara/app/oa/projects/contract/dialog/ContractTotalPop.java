/*
 * Shows contract totals in a popup. The constructor fills the receivable and payable sections from
 * a ContractTotal. It then wires two header texts as tabs that show or hide a shared container and
 * move two indicator views under the chosen header. selectedTab records the last header tapped (0
 * none, 1 receivable, 2 payment), and together with the container's visibility it decides whether
 * a tap switches tabs, opens the container or closes it. dismiss hides the container and resets
 * the tab to 0.
 */
package com.pelvara.app.oa.projects.contract.dialog;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractTotal;
import com.pelvara.app.oa.projects.contract.model.ContractTotalModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.StringUtils;

public class ContractTotalPop extends PopupWindow {


	/**
	 * Must be non-null, because the constructor reads both sections from it straight away.
	 */
	private ContractTotal total;
	private int selectedTab = 0;
	private BaseActivity activity;
	TextView receiveText;
	TextView paymentText;
	RelativeLayout container;
	TextView leftIndicator;
	View rightIndicator;
	public ContractTotalPop(BaseActivity activity,ContractTotal total){
		// Delegates with -1 for both type and direction.
		this(-1,-1,activity,total);
	}
	
	public ContractTotalPop(int type,int direction,BaseActivity activity,ContractTotal total) {
		super(activity);
		this.activity = activity;
		this.total = total;
		this.activity = activity;
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		LayoutInflater inflater = LayoutInflater.from(activity);
		View contentView = inflater.inflate(R.layout.contract_project_money_total_pop, null);
		setContentView(contentView);
		
		receiveText = (TextView) contentView.findViewById(R.id.contract_receive);
		paymentText = (TextView) contentView.findViewById(R.id.contract_payment);
		TextView tv01Money = (TextView) contentView.findViewById(R.id.tv01_money);
		TextView tv02Money = (TextView) contentView.findViewById(R.id.tv02_money);
		TextView tv03Money = (TextView) contentView.findViewById(R.id.tv03_money);
		TextView tv04Money = (TextView) contentView.findViewById(R.id.tv04_money);
		TextView tv05Money = (TextView) contentView.findViewById(R.id.tv05_money);
		TextView tv06Money = (TextView) contentView.findViewById(R.id.tv06_money);
		TextView tv07Money = (TextView) contentView.findViewById(R.id.tv07_money);
		TextView tv08Money = (TextView) contentView.findViewById(R.id.tv08_money);
		TextView tv09Money = (TextView) contentView.findViewById(R.id.tv09_money);
		TextView tv10Money = (TextView) contentView.findViewById(R.id.tv10_money);
		ContractTotalModel receivables = total.getReceivables();
		ContractTotalModel pay = total.getPay();
		// A null section leaves its title and amount texts as they were inflated.
		if(receivables != null){
			receiveText.setText(makeBoldTitle("收款合同（"+receivables.getContractCount()+"个）"));
			tv01Money.setText(formatMoney(receivables.getAmount()));//合同总额
			tv02Money.setText(formatMoney(receivables.getSpecPay()));
			tv03Money.setText(formatMoney(receivables.getSpecReceivable()));
			tv04Money.setText(formatMoney(receivables.getInvoicePay()));
			tv05Money.setText(formatMoney(receivables.getInvoiceReceivable()));
		}
		if(pay != null){
			paymentText.setText(makeBoldTitle("付款合同（"+pay.getContractCount()+"个）"));
			tv06Money.setText(formatMoney(pay.getAmount()));//合同总额
			tv07Money.setText(formatMoney(pay.getSpecPay()));
			tv08Money.setText(formatMoney(pay.getSpecReceivable()));
			tv09Money.setText(formatMoney(pay.getInvoicePay()));
			tv10Money.setText(formatMoney(pay.getInvoiceReceivable()));
		}
		// Taps on the outer container close the popup.
		contentView.findViewById(R.id.relative_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The empty handler makes this view consume its taps, so they do nothing.
		contentView.findViewById(R.id.relative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		contentView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		container = (RelativeLayout) contentView.findViewById(R.id.linear);
		leftIndicator = (TextView) contentView.findViewById(R.id.view01);
		rightIndicator = contentView.findViewById(R.id.view02);
		receiveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping here while the other tab is open only moves the indicators. If the
				// container is hidden, it is shown and then the indicators move. Otherwise, as
				// when the open tab is tapped again, the container hides.
				if(selectedTab == 2 && container.getVisibility()== View.VISIBLE){
					moveIndicator(ContractTotalPop.this.activity.getResources().getDimensionPixelOffset(R.dimen.wh_12),receiveText);
				}else if(container.getVisibility()==View.INVISIBLE){//如果隐藏状态，则显示，并移动位置
					container.setVisibility(View.VISIBLE);
					moveIndicator(ContractTotalPop.this.activity.getResources().getDimensionPixelOffset(R.dimen.wh_12),receiveText);
				}else{//如果显示状态，则隐藏
					container.setVisibility(View.INVISIBLE);
				}
				selectedTab = 1;
			}
		});
		paymentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedTab == 1 && container.getVisibility()== View.VISIBLE){
					// This margin places the left indicator's right edge wh_12 in from the
					// container's right edge, mirroring the wh_12 left margin used for the
					// receivable tab.
					moveIndicator(container.getWidth()-leftIndicator.getWidth()-ContractTotalPop.this.activity.getResources().getDimensionPixelOffset(R.dimen.wh_12),paymentText);
				}else if(container.getVisibility()==View.INVISIBLE){//如果隐藏状态，则显示，并移动位置
					container.setVisibility(View.VISIBLE);
					moveIndicator(container.getWidth()-leftIndicator.getWidth()-ContractTotalPop.this.activity.getResources().getDimensionPixelOffset(R.dimen.wh_12),paymentText);
				}else{//如果显示状态，则隐藏
					container.setVisibility(View.INVISIBLE);
				}
				selectedTab = 2;
			}
		});

	}
	@NonNull
	private SpannableStringBuilder makeBoldTitle(String title) {
		SpannableStringBuilder span = new SpannableStringBuilder(title);
		// 前4个字加粗
		span.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
	public String formatMoney(String value){
		// Puts the yuan sign in front of whatever StringUtils.formatAmount returns.
		return "￥"+StringUtils.formatAmount(value);
	}

	/**
	 *
	 * @param margin
	 * 使用绝对位置定位 而不是相对位置
	 */
	private  void moveIndicator(int margin,TextView v){
		// Sets the left indicator's left margin to the given value. The right indicator goes to
		// the tab's screen x plus three fifths of its width, using integer division: x 100 and
		// width 203 give 100 + 40*3 = 220.
		ViewGroup.MarginLayoutParams params  = (ViewGroup.MarginLayoutParams) leftIndicator.getLayoutParams();
		params.leftMargin = margin;

		int[] loaction = new int[2];
		v.getLocationOnScreen(loaction);
		params  = (ViewGroup.MarginLayoutParams) rightIndicator.getLayoutParams();
		params.leftMargin = loaction[0]+v.getWidth()/5*3;
		rightIndicator.setLayoutParams(params);
	}

	@Override
	public void dismiss() {
		// Resetting after super.dismiss means the next show starts with the container hidden and
		// no tab selected.
		super.dismiss();
		container.setVisibility(View.INVISIBLE);
		selectedTab = 0;
	}
}

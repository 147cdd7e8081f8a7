/*
 * Renders a three-tab bar above the contract list for sorting by signing date, sorting by amount,
 * or opening search. One click listener handles taps on all three tab layouts. It first resets
 * every icon and text selection through recoverTabView, then highlights the tapped tab and reports
 * it to an optional OnTabItemListener. The two sort fields keep each tab's direction as 1 or 0
 * between taps. Public setters retitle the first two tabs, hide the search tab or register the
 * listener.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;

public class ContractTabOptionView extends FrameLayout {

    /**
     * Direction sent to onSignDateSort: 1 shows the ascending icon and 0 the descending one;
     * starting at 1 means the first tap sends 0.
     */
    private int signDateSort = 1;//签约日期排序
    /**
     * Same 1/0 scheme for the amount tab; the date case also forces it to 0.
     */
    private int amountSort = 1;//合同金额排序

    private Context mContext;
    ImageView signDateIcon;
    TextView signDateTxt;
    LinearLayout signDateLayout;
    ImageView contractAmountIcon;
    TextView contractAmountTxt;
    LinearLayout contractAmountLayout;
    ImageView contractSearchIcon;
    TextView contractSearchTxt;
    LinearLayout contractSearchLayout;

    public ContractTabOptionView(Context context) {
        this(context, null);
    }

    public ContractTabOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The layout is inflated with attachToRoot false, so its root must be added here by hand.
        addView(initView());
    }

    private View initView() {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.contract_list_tab_layout, this, false);

        signDateIcon = mView.findViewById(R.id.sign_date_icon);
        signDateTxt = mView.findViewById(R.id.sign_date_txt);
        signDateLayout = mView.findViewById(R.id.sign_date_layout);

        contractAmountIcon = mView.findViewById(R.id.contract_amount_icon);
        contractAmountTxt = mView.findViewById(R.id.contract_amount_txt);
        contractAmountLayout = mView.findViewById(R.id.contract_amount_layout);

        contractSearchIcon = mView.findViewById(R.id.contract_search_icon);
        contractSearchTxt = mView.findViewById(R.id.contract_search_txt);
        contractSearchLayout = mView.findViewById(R.id.contract_search_layout);

        // Field initializers run after super() and before the rest of the constructor body, so
        // onSingleClickListener is already assigned when initView wires it to all three layouts.
        signDateLayout.setOnClickListener(onSingleClickListener);
        contractAmountLayout.setOnClickListener(onSingleClickListener);
        contractSearchLayout.setOnClickListener(onSingleClickListener);
        return mView;
    }

    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Clearing all three tabs first means only the tapped tab ends up highlighted;
            // recoverTabView changes only images and selection, never the sort values.
            recoverTabView();
            switch (v.getId()) {
                case R.id.sign_date_layout:
                    // Toggles 1 to 0 or 0 to 1. Zeroing amountSort makes the next amount tap send
                    // 1: amount at 1, tap date, then tap amount gives 0 to 1.
                    signDateSort = signDateSort == 1 ? 0 : 1;
                    signDateIcon.setImageResource(signDateSort == 1 ? R.drawable.contract_sign_date_asc_icon : R.drawable.contract_sign_date_desc_icon);
                    signDateTxt.setSelected(true);
                    amountSort = 0;
                    if (onTabItemListener != null) {
                        onTabItemListener.onSignDateSort(signDateSort);
                    }
                    break;
                case R.id.contract_amount_layout:
                    // Mirror of the date case, so the next date tap after this one sends 1.
                    signDateSort = 0;
                    amountSort = amountSort == 1 ? 0 : 1;
                    contractAmountIcon.setImageResource(amountSort == 1 ? R.drawable.contract_amount_asc_icon : R.drawable.contract_amount_desc_icon);
                    contractAmountTxt.setSelected(true);
                    if (onTabItemListener != null) {
                        onTabItemListener.onAmountSort(amountSort);
                    }
                    break;
                // Search only changes highlighting; both sort values keep their state even though
                // the sort icons now show their neutral images.
                case R.id.contract_search_layout:
                    contractSearchTxt.setSelected(true);
                    contractSearchIcon.setImageResource(R.drawable.contract_search_selected_icon);
                    if (onTabItemListener != null) {
                        onTabItemListener.onSearchClick();
                    }
                    break;
            }
        }
    };

    private void recoverTabView() {
        // Guards against a call before initView has bound the views; the other view fields are
        // bound in the same pass as signDateIcon.
        if (signDateIcon == null) {
            return;
        }
        signDateIcon.setImageResource(R.drawable.contract_sign_date_nomal_icon);
        contractAmountIcon.setImageResource(R.drawable.contract_amount_nomal_icon);
        contractSearchIcon.setImageResource(R.drawable.contract_search_nomal_icon);

        signDateTxt.setSelected(false);
        contractAmountTxt.setSelected(false);
        contractSearchTxt.setSelected(false);
    }

    /**
     * Sort callbacks receive the new 1/0 direction after the toggle has been applied.
     */
    public interface OnTabItemListener {
        void onSearchClick();

        void onSignDateSort(int sort);

        void onAmountSort(int amountSort);
    }

    private OnTabItemListener onTabItemListener;

    /**
     * 签约日期
     *
     * @param str
     */
    public void setLeftTabTitle(String str) {
        if (signDateTxt != null) {
            signDateTxt.setText(str);
        }
    }

    /**
     * 合同金额
     *
     * @param str
     */
    public void setMidTabTitle(String str) {
        if (contractAmountTxt != null) {
            contractAmountTxt.setText(str);
        }
    }

    /**
     * true removes the search tab from the layout with GONE; false shows it again.
     */
    public void isHideRightTab(boolean b) {
        if (contractSearchLayout != null) {
            contractSearchLayout.setVisibility(b ? GONE : VISIBLE);
        }
    }

    public void setOnTabItemListener(OnTabItemListener onTabItemListener) {
        this.onTabItemListener = onTabItemListener;
    }

}

/*
 * Shows a drop-down popup for the customer detail page with four entries: location, CRM approval,
 * opportunity and contract refund. Each entry has a row id and an icon id, and both forward to the
 * same OnClickCallback method, so tapping the row or its icon does the same thing. showPlaceHolder
 * and hidePlaceHolder toggle a placeholder view inside the content. dismissImmediately calls
 * PopupWindow's own dismiss through super.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;

/**
 * 客户详情页的弹窗
 */
public class CustomerDetailPopupWindow extends PopupWindow {

    private View contentView;
    /**
     * May be null; in that case every tap is ignored.
     */
    private OnClickCallback mCallback;

    public CustomerDetailPopupWindow(Context context, OnClickCallback callback) {
        super();
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_customer_detail, null);
        mCallback = callback;
        // Row and icon are registered separately because each is a distinct clickable view. The
        // switch below maps both ids to one callback.
        contentView.findViewById(R.id.ll_customer_location).setOnClickListener(mListener);
        contentView.findViewById(R.id.iv_customer_location).setOnClickListener(mListener);
        contentView.findViewById(R.id.ll_crm_approval).setOnClickListener(mListener);
        contentView.findViewById(R.id.iv_crm_approval).setOnClickListener(mListener);
        contentView.findViewById(R.id.ll_opportunity).setOnClickListener(mListener);
        contentView.findViewById(R.id.iv_opportunity).setOnClickListener(mListener);
        contentView.findViewById(R.id.ll_contract_refund).setOnClickListener(mListener);
        contentView.findViewById(R.id.iv_contract_refund).setOnClickListener(mListener);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Full width and only as tall as its content, so the popup covers the top of the screen
        // rather than the whole window.
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Fully transparent background, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Applies the PopupFromTop window animation style to showing and hiding.
        setAnimationStyle(R.style.PopupFromTop);
    }

    public void showPlaceHolder() {
        contentView.findViewById(R.id.view_placeholder).setVisibility(View.VISIBLE);
    }

    public void hidePlaceHolder() {
        contentView.findViewById(R.id.view_placeholder).setVisibility(View.GONE);
    }

    public void dismissImmediately() {
        super.dismiss();
    }

    private OnSingleClickListener mListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (mCallback == null) {
                return;
            }
            // Ids not listed in the switch fall through without calling anything.
            switch (v.getId()) {
                case R.id.ll_customer_location:
                case R.id.iv_customer_location:
                    mCallback.onClickLocation();
                    break;
                case R.id.ll_crm_approval:
                case R.id.iv_crm_approval:
                    mCallback.onClickCrmApproval();
                    break;
                case R.id.ll_opportunity:
                case R.id.iv_opportunity:
                    mCallback.onClickOpportunity();
                    break;
                case R.id.ll_contract_refund:
                case R.id.iv_contract_refund:
                    mCallback.onClickContractRefund();
                    break;
            }
        }
    };

    public interface OnClickCallback {
        void onClickLocation();

        void onClickCrmApproval();

        void onClickOpportunity();

        void onClickContractRefund();
    }
}

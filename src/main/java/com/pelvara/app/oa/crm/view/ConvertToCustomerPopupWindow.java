/*
 * Collects the choices for turning a clue into a customer: one phone number picked from the clue's
 * contacts, plus switches for carrying over the address and the description. The constructor keeps
 * only phone-type contacts, and CluePhoneAdapter reports the picked row into mPhoneIndex. The
 * next-step button hands the number and both switch states to the registered NextStepCallback,
 * then dismisses the popup.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.adapter.CluePhoneAdapter;
import com.pelvara.app.oa.crm.model.ClueContactModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 转客户PopupWindow
 */
public class ConvertToCustomerPopupWindow extends PopupWindow {
    /**
     * Filtered copy built by getPhoneList. Positions reported by CluePhoneAdapter refer to this
     * list, not to the list passed into the constructor.
     */
    private List<ClueContactModel> mList;
    private NextStepCallback mCallBack;
    private int mPhoneIndex = -1;  // mList 中选中的下标; -1: 未选择
    private SwitchCompat mSwitchAddress;  // 地址开关
    private SwitchCompat mSwitchDescription;  // 描述按钮

    public ConvertToCustomerPopupWindow(Context context, List<ClueContactModel> list) {
        super(context);
        mList = getPhoneList(list);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_convert_customer, null);
        RecyclerView rvPhone = (RecyclerView) contentView.findViewById(R.id.rv_phone);
        mSwitchAddress = (SwitchCompat) contentView.findViewById(R.id.switch_address);
        mSwitchDescription = (SwitchCompat) contentView.findViewById(R.id.switch_description);
        contentView.findViewById(R.id.iv_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        CluePhoneAdapter adapter = new CluePhoneAdapter(context, mList);
        adapter.setCallback(new CluePhoneAdapter.Callback() {
            @Override
            public void onSelected(int position) {
                mPhoneIndex = position;
            }
        });
        rvPhone.setLayoutManager(new LinearLayoutManager(context));
        rvPhone.setAdapter(adapter);
        contentView.findViewById(R.id.btn_next_step).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Without a registered callback the button does nothing and the popup stays open,
                // so setNextStepCallback must be called before the user reaches this step.
                if (mCallBack != null){
                    String phone = null;
                    // The range check leaves phone null when nothing was picked (-1) or the index
                    // falls outside the list. The callback must therefore accept a null phone.
                    if (mPhoneIndex >= 0 && mPhoneIndex < mList.size()){
                        phone = mList.get(mPhoneIndex).contactValue;
                    }
                    mCallBack.convertToCustomer(phone, mSwitchAddress.isChecked(), mSwitchDescription.isChecked());
                    dismiss();
                }
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // When the measured list height, passed through Utils.pxToDp, exceeds 300, the
        // RecyclerView's own height is fixed at 300 and the list scrolls. The window itself keeps
        // WRAP_CONTENT so it fits the switches and buttons around the list.
        Utils.measureView(rvPhone);
        ViewGroup.LayoutParams layoutParams = rvPhone.getLayoutParams();
        if (Utils.pxToDp(rvPhone.getMeasuredHeight()) > 300){
            layoutParams.height = Utils.dpToPx(300f);
            rvPhone.setLayoutParams(layoutParams);
        }
        setFocusable(true);
        setAnimationStyle(R.style.PopupFromBottom);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * 获取手机号列表
     */
    private List<ClueContactModel> getPhoneList(List<ClueContactModel> allList) {
        // Always returns a new list, which stays empty when ArrayUtils.isNotEmpty rejects the
        // input. Entries with contactType 1 keep their original order; for example, types [1, 2,
        // 1] yield the first and third entries.
        List<ClueContactModel> result = new ArrayList<>();
        if(ArrayUtils.isNotEmpty(allList)){
            for (ClueContactModel model : allList){
                if (model.contactType == 1){
                    result.add(model);
                }
            }
        }
        return result;
    }

    public void setNextStepCallback(NextStepCallback callback){
        mCallBack = callback;
    }

    public interface NextStepCallback{
        void convertToCustomer(String phone, boolean transformAddress, boolean transformComment);
    }
}

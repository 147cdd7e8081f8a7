/*
 * Shows one opportunity's detail: expected amount, expected time, level, description and a
 * read-only set of custom fields. createView binds the views and reads the type_id argument.
 * loadData, the base class's load hook, fetches the opportunity, and on success showDetail and
 * showCustomFields render it. Each OnOpportunityChangedEvent fetches and renders again on the same
 * views, so rendering must be repeatable.
 */
package com.pelvara.app.oa.crm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.items.CommonItemView;
import com.pelvara.app.oa.crm.controller.CrmCustomFieldController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.app.BaseLazyFragment;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.List;

public class OpportunityDetailFragment extends BaseLazyFragment {

    @BindView(R.id.item_expected_amount)
    CommonItemView itemExpectedAmount;
    @BindView(R.id.item_expected_time)
    CommonItemView itemExpectedTime;
    @BindView(R.id.item_level)
    CommonItemView itemLevel;
    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.layout_custom_parent)
    LinearLayout layoutCustomParent;

    /**
     * Created on the first render that has custom fields, then reused on later renders, always
     * bound to layoutCustomParent.
     */
    private CrmCustomFieldController customFieldController;

    private long typeId;
    /**
     * Holds the last successfully fetched opportunity; a null response leaves it and the shown
     * values unchanged.
     */
    private Opportunity opportunity;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_opportunity_detail, container, false);
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);

        // Bundle.getLong returns 0 when type_id is absent, so a missing argument requests id 0.
        typeId = getArguments().getLong("type_id");
        return view;
    }

    @Override
    protected void loadData() {
        loadDetail();
    }

    //加载详情
    private void loadDetail() {
        OpportunityApiController.fetchOpportunityView(context, typeId, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object model) {
                // A null model keeps whatever is already on screen; failures only show a toast.
                if (model == null) {
                    return;
                }
                opportunity = (Opportunity) model;
                showDetail();
            }

            @Override
            public void onFailed(String errMsg) {
                Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //展示数据
    private void showDetail() {
        // A zero expected time counts as unset and leaves the item's earlier content in place.
        if (opportunity.item.getExpectedTime() != 0) {
            itemExpectedTime.setContent(DateUtils.formatDate(String.valueOf(opportunity.item.getExpectedTime())));
        }
        String expectedAmount = formatAmount(opportunity.item.getExpectedAmount());
        itemExpectedAmount.setContent(expectedAmount);
        itemLevel.setContent(opportunity.item.getLevelName());
        content.setText(opportunity.item.getDescription());

        // 自定义字段
        showCustomFields();
    }

    private void showCustomFields() {
        // Emptying the container first lets each re-render start from no field views.
        layoutCustomParent.removeAllViews();
        List<CrmCustomFieldModel> list = opportunity.item.customFieldList;
        if (ArrayUtils.isNotEmpty(list)) {
            if (customFieldController == null) {
                customFieldController = new CrmCustomFieldController(context, layoutCustomParent);
            }

            customFieldController.setEditable(false);

            for (CrmCustomFieldModel fieldModel : list) {
                //实例化视图对象
                View fieldView = customFieldController.createView(fieldModel);
                // Select items are locked through their own setEditable and edit texts through
                // setEnabled; any other view type stays as the controller created it.
                if (fieldView instanceof CrmCustomSelectItemView) {
                    // 设置为不可编辑
                    ((CrmCustomSelectItemView) fieldView).setEditable(false);
                } else if (fieldView instanceof CrmCustomEditText) {
                    fieldView.setEnabled(false);
                }
            }
        }
    }

    //格式化金额
    private String formatAmount(double value) {
        String unit = "";
        // With the pattern "#0.00" and at least two fraction digits, every result has two decimals
        // and at least one integer digit, for example 0.5 becomes 0.50.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        decimalFormat.setMinimumFractionDigits(2);

        // Divides by 10000 while the value is at least 10000, and the unit follows the count of
        // divisions: one gives 万, two 亿, three 万亿. For 123456789, the first pass gives 12345.68
        // with 万 and the second gives 1.23 with 亿, so the result is 1.23亿. For 850 the result is
        // 850.00.
        int i = 0;
        while (value >= 10000) {
            if (i == 0) {
                unit = "万";
            } else if (i == 1) {
                unit = "亿";
            } else if (i == 2) {
                unit = "万亿";
            }
            // Rounding through the formatted string keeps every step at two decimals before the
            // next comparison.
            value = StringUtils.toDouble(decimalFormat.format(value / 10000));
            i++;
        }
        return decimalFormat.format(value) + unit;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered by EventBus by method name; refetches with the same typeId and renders again.
     */
    public void onEvent(OnOpportunityChangedEvent event) {
        loadDetail();
    }
}

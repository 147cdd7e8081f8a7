/*
 * Builds and refreshes a child-form row: the title from the form's name, an amount taken from one
 * of its children, an attachment icon, and an optional colored hint. inflateItemView must create
 * the view first, because bindItemView reads the ViewHolder that it stores as the view's tag.
 * bindItemView refreshes only the title and amount, so the hint and attachment icon keep what
 * inflateItemView set.
 */
package com.pelvara.app.oa.approval.base;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.HintModel;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * Description：将表单中带有type=number且properties=amount属性的子控件作为该表单总的费用；
 */
public class AmountSimplification {

    /**
     * Scans the children in order and stops at the first number child marked as an amount. It
     * copies that child's value into the form's amount, even when the value is empty, and returns
     * the formatted money string. A null form, null children, no match or an empty value all give
     * "". For example, a matching child with value "1200.5" sets amount "1200.5" and returns
     * StringUtils.formatMoney(new BigDecimal("1200.5"), true).
     */
    private String formatAmount(ApprovalOptionsModel single) {

        if (null == single) return "";
        List<ApprovalOptionsModel> mChildren = single.getChildren();
        if (null == mChildren) return "";

        for (ApprovalOptionsModel amount : mChildren) {
            if (null == amount) continue;

            String type = amount.getType();
            if ("number".equals(type) && amount.propertiesIsAmount()) {
                // A non-empty value must be a String that BigDecimal can parse, otherwise this
                // line throws.
                single.setAmount((String) amount.getValue());
                if (TextUtils.isEmpty((String) amount.getValue())) return "";
                return StringUtils.formatMoney(new BigDecimal(single.getAmount()), true);
            }
        }
        return "";
    }

    public View inflateItemView(LayoutInflater inflater, ApprovalOptionsModel single) {

        ViewHolder holder;

        // With a null root, the XML root's layout parameters are not applied. The caller's
        // container decides the size.
        View convertView = inflater.inflate(R.layout.reimburse_childform_item_layout, null);
        holder = new ViewHolder();

        holder.title = (TextView) convertView.findViewById(R.id.element_title);
        holder.amount = (TextView) convertView.findViewById(R.id.element_amount);
        holder.hint = (TextView) convertView.findViewById(R.id.element_hint);
        holder.attach = (ImageView) convertView.findViewById(R.id.element_attach);

        convertView.setTag(holder);

        // INVISIBLE rather than GONE keeps the icon's space, so rows with and without attachments
        // line up.
        holder.attach.setVisibility(this.hasAttachment(single) ? View.VISIBLE : View.INVISIBLE);
        holder.title.setText(null == single ? "" : single.getName());
        holder.amount.setText(this.formatAmount(single));

        // Only the first hint is used. It is shown only when isSendApproval is false.
        List<HintModel> hints = single.hints;
        if (hints != null && !hints.isEmpty()) {
            HintModel hint = hints.get(0);
            if (!hint.isSendApproval()) {
                holder.hint.setText(hint.tip);
                holder.hint.setVisibility(View.VISIBLE);

                // expenseControl must be a numeric string, otherwise parseInt throws. A value of 1
                // colors the hint #f8aa2e, 2 colors it #ff605e, and any other number keeps the
                // layout's color.
                switch (Integer.parseInt(hint.expenseControl)) {

                    case 1:
                        holder.hint.setTextColor(Color.parseColor("#f8aa2e"));
                        break;
                    case 2:
                        holder.hint.setTextColor(Color.parseColor("#ff605e"));
                        break;
                    default:
                        break;
                }

            }
        }

        return convertView;
    }

    /**
     * Expects a view built by inflateItemView, since the ViewHolder is read from its tag.
     */
    public void bindItemView(View convertView, ApprovalOptionsModel single) {
        if (null == convertView) return;

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.title.setText(null == single ? "" : single.getName());
        holder.amount.setText(this.formatAmount(single));
    }

    /**
     * Only the first attachment child decides the result: it is true when that child's value is a
     * non-empty List. If the first attachment child holds an empty list, the result is false even
     * if a later attachment child holds files.
     */
    private boolean hasAttachment(ApprovalOptionsModel single) {
        boolean hasIt = false;
        if (null == single) return hasIt;
        List<ApprovalOptionsModel> mChildren = single.getChildren();
        if (null == mChildren) return hasIt;

        for (ApprovalOptionsModel attach : mChildren) {
            if (null == attach) continue;
            String type = attach.getType();
            if (TextUtils.equals("attachment", type)) {
                hasIt = null != attach.getValue() && (attach.getValue() instanceof List) && !((List) attach.getValue()).isEmpty();
                break;
            }
        }
        return hasIt;
    }

    private class ViewHolder {
        TextView title;
        TextView amount;
        TextView hint;
        ImageView attach;
    }

}

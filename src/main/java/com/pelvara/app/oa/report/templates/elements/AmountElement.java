/*
 * Amount input row. createView inflates the amount layout once and binds the title, hint, unit and
 * required marker, then an AmountEditView. That view's watcher keeps the amount field in sync with
 * the typed text. The amount string is the element's only state: isEmpty and toElementModel read
 * it, and content already stored in the model takes precedence over it at bind time. In read-only
 * mode the edit view is locked and no watcher is attached, so amount stays whatever the model
 * supplied.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.view.AmountEditView;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.lib.sdk.utils.Utils;

public class AmountElement extends AbstractElement {
    String amount;
    transient View view;
    transient AmountEditView amountEdit;

    public AmountElement(EModel model) {
        super(model);
    }

    @Override
    public boolean isEmpty() {
        // Amount is set only from model content or the watcher, so a read-only row whose model has
        // no content stays empty.
        return TextUtils.isEmpty(amount);
    }

    @Override
    public ElementModel toElementModel() {
        ElementModel elementModel = new ElementModel();
        elementModel.templateNodeId = model.getId();
        // simpleContent carries the raw amount string, null when empty; templateNodeId ties the
        // value back to its template node.
        elementModel.simpleContent = amount;
        return elementModel;
    }

    @Override
    public View createView(ViewGroup container) {
        // Inflation and binding happen only on the first call; later calls return the cached view
        // without rebinding, so later model changes are not shown.
        if (null == view) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_detail_item_amount, container, false);
            bindView(container);
        }
        return view;
    }

    @Override
    public void shake() {
        // Must be called after createView, since it reads the cached view.
        View titleLayout = view.findViewById(R.id.title_layout);
        Utils.shakeView(titleLayout);
    }

    private void bindView(ViewGroup container) {
        TextView titleView = (TextView) view.findViewById(R.id.element_title);
        titleView.setText(model.getName());
        // element notify hint describe
        final String describe = model.getDescribe();
        if (!TextUtils.isEmpty(describe)) {
            TextView describeView = (TextView) view.findViewById(R.id.element_notify_hint);
            describeView.setText(describe);
            describeView.setVisibility(View.VISIBLE);
        }
        String unitText = model.getUnitText();
        if (!TextUtils.isEmpty(unitText)) {
            TextView unitView = (TextView) view.findViewById(R.id.element_unit);
            unitView.setText(unitText);
        }

        View asteriskView = view.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            asteriskView.setVisibility(View.VISIBLE);
        } else {
            asteriskView.setVisibility(View.GONE);
        }

        amountEdit = (AmountEditView) view.findViewById(R.id.et_data);
        amountEdit.setVisibility(View.VISIBLE);

        TextView field = amountEdit.getTextView();
        field.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        field.setTextColor(container.getContext().getResources().getColor(R.color.color_333333));
        field.setHintTextColor(container.getContext().getResources().getColor(R.color.color_cccccc));

        // Non-empty model content replaces amount before it is written into the field.
        if (!TextUtils.isEmpty(model.getSimpleContent())){
            amount = model.getSimpleContent();
        }
        if (!TextUtils.isEmpty(amount)) {
            amountEdit.setText(amount);
        }

        // Read-only: lock the field and return early, skipping the hint and the watcher.
        if(!isEditable()){
            amountEdit.setEditable(false);
            return;
        }

        // 编辑模式显示hint
        if (!TextUtils.isEmpty(model.getSimpleProperty())) {
            amountEdit.setHint(model.getSimpleProperty());
        }

        // Only onAmountChanged updates state; the other two callbacks are no-ops.
        amountEdit.setTextWatcher(new AmountEditView.AmountWatcherListener() {
            @Override
            public void onBeforeChange(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onAmountChanged(String amountString) {
                // Cleared input is stored as null, so isEmpty reports true and toElementModel
                // sends null content.
                if (amountString == null || TextUtils.isEmpty(amountString)) {
                    amount = null;
                    return;
                }
                amount = amountString;
            }

            @Override
            public void onChange(CharSequence s, int start, int before, int count) {

            }
        });
    }
}

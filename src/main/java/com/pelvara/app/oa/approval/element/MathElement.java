/*
 * Shows the result of a form formula as formatted text and keeps it current as operand fields
 * change. Once registered on EventBus in initData, a create MathEvent addressed to this element's
 * key supplies the form's elements. The ones the MathCalculator says the formula references are
 * kept, the formula is checked and evaluated, and the result is stored in a FunctionResultModel.
 * Later MathEvents whose key names a kept operand trigger recalculation, and a ChildFormSumEvent
 * is posted when this result itself feeds another formula. The expression HTML for the detail
 * screen is rebuilt from the model's token list and current operand values, and reset unregisters
 * and clears the calculator cache.
 */
package com.pelvara.app.oa.approval.element;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalFunctionDetailActivity;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.base.BaseFormFactory;
import com.pelvara.app.oa.approval.base.MathCalculator;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.event.ChildFormSumEvent;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FunctionResultModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 公式自定义控件
 */

public class MathElement extends BaseElement {
    /**
     * Zero at scale 10. BigDecimal.equals also compares scale, so formatResult tests both this and
     * BigDecimal.ZERO (scale 0) to print a plain "0" for either form.
     */
    private static final BigDecimal zeroValue = new BigDecimal("0.0000000000");
    /**
     * Built once from the model's formula in the constructor; it does the validity check, the
     * evaluation and operand matching, and holds a cache that reset clears.
     */
    private MathCalculator    calculator;
    /**
     * Formula operands keyed by getName(), in insertion order. Entries are only ever added, so
     * they persist across events; a later element with the same name replaces the earlier one but
     * keeps its slot.
     */
    private Map<String, IElement> elements = new LinkedHashMap<>();
    private String            sumTermName; //需要求和的项名称
    private int               precision;

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        return createTextView(context, inflater);
    }

    @Override
    protected void bindContent(View contentView, Object value) {
        // The value passed in must be a FunctionResultModel or null, or the cast fails.
        formatResult((TextView) contentView, (FunctionResultModel) value);
    }

    @Override
    protected void setContentHint(View contentView, String hint) {
        setHintText((TextView) contentView, hint);
    }

    @Override
    public Object getValue() {
        // Callers get a new FunctionResultModel with the current result and an expression rebuilt
        // now, not the stored instance.
        return copyResult();
    }

    public MathElement(Context context, ApprovalOptionsModel model, boolean isEditable) {
        super(context, model, isEditable);
        calculator = new MathCalculator(model.propertiesFuncFormula());
        precision = calculator.countOperands();

        // sumTermName is handed to the calculator and to getElementValue. An empty name falls back
        // to "mainSumTerm", while a null name is kept as is.
        sumTermName = this.model.propertiesSubformFormulaName();
        if ("".equals(sumTermName)) {
            sumTermName = "mainSumTerm";
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Without this registration no MathEvent arrives and the result is never calculated; reset
        // must undo it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void reset() {
        super.reset();
        EventBus.getDefault().unregister(this);
        // Clearing the cache lets the next calculation start fresh after the form is reset.
        calculator.clearCache();
    }

    @Override
    protected IChangeDataListener<FunctionResultModel> createChangeListener() {
        return new IChangeDataListener<FunctionResultModel>() {
            @Override
            public void onDataChanged(FunctionResultModel newData) {
                if (elements == null) return;
                // Opens the formula detail screen with expression HTML rebuilt from the operands'
                // values at the time of the change.
                ApprovalFunctionDetailActivity.navApprovalFunctionDetailActivity(context, name, buildExpressionHtml());
            }
        };
    }

    @Override
    protected void onModelBound(ApprovalOptionsModel newModel) {
        // A bound value may arrive as a raw Map, which is wrapped, or as a ready
        // FunctionResultModel. Any other type leaves the current value untouched.
        if (newModel != null && newModel.getValue() != null) {
            if (newModel.getValue() instanceof Map) {
                setValueAndNotify(new FunctionResultModel((Map)newModel.getValue()), false);
            } else if (newModel.getValue() instanceof FunctionResultModel) {
                setValueAndNotify((FunctionResultModel)newModel.getValue(), false);
            }
        }
    }

    public FunctionResultModel copyResult() {
        // Returns null when there is no value yet, so getValue reports nothing rather than a model
        // with a null result.
        FunctionResultModel returnValue = null;
        if (value != null) {
            returnValue = new FunctionResultModel(((FunctionResultModel) value).getResult());
            returnValue.setExp(buildExpressionHtml());
        }
        return returnValue;
    }

    @Override
    protected void initView() {
        super.initView();
        TextView sumIconView = (TextView) rootView.findViewById(R.id.sum_icon);
        if (sumIconView != null) {
            // The sum icon shows only when this result is itself an operand of another formula.
            sumIconView.setVisibility(model != null && model.propertiesInformula() ? View.VISIBLE : View.GONE);
        }
        ImageView imageView = (ImageView) rootView.findViewById(R.id.element_function_icon);
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }

        // In read-only mode a click shows the expression stored in the value instead of rebuilding
        // it, and does nothing while the value or its expression is null.
        if (!editable) {
            rootView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (value != null && ((FunctionResultModel) value).getExp() != null) {
                        ApprovalFunctionDetailActivity.navApprovalFunctionDetailActivity(context, name,
                                ((FunctionResultModel) value).getExp());
                    }
                }
            });
        }

        if (contentView != null) {
            // Draws the already bound result as soon as the view exists.
            formatResult((TextView) contentView, (FunctionResultModel) value);
        }
    }

    protected TextView createTextView(Context context, LayoutInflater inflater) {
        return createTextView(context);
    }

    protected void setHintText(TextView contentView, String hint) {
        // The hint argument is ignored; the prompt to view the formula is always used.
        contentView.setHint("点击查看公式");
    }

    protected void formatResult(TextView view, FunctionResultModel result) {
        if (result != null && result.getResult() != null) {
            // Only the two zero scales above take this branch; a zero at another scale goes
            // through DecimalFormat.
            if (result.getResult().equals(BigDecimal.ZERO) || result.getResult().equals(zeroValue)) {
                view.setText(String.format("0 %s", unit));
            } else {
                // Groups by thousands with up to 10 decimals rounded half up. For example,
                // 1234567.5 prints as "1,234,567.5" and 2.12345678905 as "2.1234567891", each
                // followed by the unit.
                DecimalFormat decimalFormat = new DecimalFormat(",###.##########");
                decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                view.setText(String.format("%s %s", decimalFormat.format(result.getResult()), unit));
            }
        } else {
            ((TextView) contentView).setText(null);
        }
    }

    @Override
    public boolean isEmpty() {
        // A value holding a null result still counts as empty.
        return value == null || ((FunctionResultModel) value).getResult() == null;
    }

    @Override
    protected boolean isDataValid() {
        // Same test as isEmpty, but a failure also shows a formula error toast so the form can
        // refuse submission.
        boolean hasErrors = value == null || ((FunctionResultModel) value).getResult() == null;
        if (hasErrors) {
            App.showToast("公式计算错误~");
        }
        return !hasErrors;
    }

    public void onEvent(MathEvent event) {
        if (event == null) return;

        if (event.isCreate()) {
            // A create event is handled only by the element whose key it names, and only when it
            // carries the form's element list.
            if (!event.isSelfMsg(key) || event.numList == null) return;

            collectElements(event.numList);
            // When the formula is invalid, the dialog's confirm button closes the host Activity if
            // the context is one. The calculation below still runs while the dialog is open.
            if (!calculator.isValid(elements.values(), sumTermName)) {
                new MaterialDialog.Builder(context)
                        .content("公式错误")
                        .positiveText("确定")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                            }
                        }).build().show();
            }

            boolean declared = model.propertiesDeclare();
            BigDecimal result = calculator.calculate(elements.values(), sumTermName);
            // A declared formula never reports a negative value: -12.5 becomes 0, while 0 and
            // positive results stay unchanged.
            if (declared && BigDecimal.ZERO.compareTo(result) > 0) {
                result = BigDecimal.ZERO;
            }

            // The first result creates the value through setValueAndNotify. Later results update
            // the existing model in place and only redraw the text.
            if (value == null) {
                setValueAndNotify(new FunctionResultModel(result), false);
            } else {
                ((FunctionResultModel) value).setResult(result);
                formatResult((TextView) contentView, (FunctionResultModel) value);
            }
        } else if (!TextUtils.isEmpty(event.getKey()) && elements.keySet().contains(event.getKey())) {
            // This branch runs only when the event's key is the name of a collected operand.
            // Before any create event the map is empty, so nothing is recalculated.
            boolean declared = model.propertiesDeclare();
            BigDecimal result = calculator.calculate(elements.values(), sumTermName);
            if (declared && BigDecimal.ZERO.compareTo(result) > 0) {
                result = BigDecimal.ZERO;
            }

            if (value == null) {
                setValueAndNotify(new FunctionResultModel(result), false);
            } else {
                ((FunctionResultModel) value).setResult(result);
                formatResult((TextView) contentView, (FunctionResultModel) value);
            }

            // Posts this element's position so that a formula using this result can recalculate in
            // turn.
            if (model.propertiesInformula() || model.propertiesInFormulaMore()) {
                EventBus.getDefault().post(new ChildFormSumEvent(model.propertiesPosition()));
            }
        }
    }

    private void collectElements(List<IElement> list) {
        for (IElement element : list) {
            // An element is kept only when it is calculable and the formula refers to it.
            if (BaseFormFactory.isCalculable(element) && calculator.referencesElement(element)) {
                // Keyed by getName(), the same key that later MathEvents are matched against.
                elements.put(element.getName(), element);
            }
        }
    }

    private String buildExpressionHtml() {
        StringBuilder builder = new StringBuilder();
        if (model != null) {
            // A token counts as an operator when it is a substring of the operator list. A number,
            // such as 2 or 1.5, is shown as a literal. Anything else is looked up as an element
            // position.
            for (String exp : model.propertiesExp()) {
                if ("+-*/%^()".contains(exp)) {
                    // Operators are padded with spaces and wrapped in em tags.
                    builder.append(" ");
                    builder.append("<em>");
                    builder.append(exp);
                    builder.append("</em>");
                    builder.append(" ");
                } else {
                    try {
                        // toPlainString avoids exponent notation; for example, the token "1E+2" is
                        // shown as 100.
                        String number = new BigDecimal(exp).toPlainString();
                        builder.append("<em>");
                        builder.append(number);
                        builder.append("</em>");
                    } catch (NumberFormatException e) {
                        // A token that is neither an operator nor a number is treated as an
                        // element position.
                        builder.append(buildElementHtml(exp));
                    }
                }
            }
        }
        return builder.toString();
    }

    private String buildElementHtml(String position) {
        // Searches only the collected operands, so a position with no match adds an empty string.
        Iterator<IElement> iterator = elements.values().iterator();
        StringBuilder builder = new StringBuilder();
        while (iterator.hasNext()) {
            IElement element = iterator.next();
            // The first element whose model position equals the token wins, and the loop stops
            // there.
            if (element.getModel() != null && position.equals(element.getModel().propertiesPosition())) {
                String displayName;
                // Falls back to the model's name when no display name is set.
                if (element.getModel().propertiesDisplayName() == null || TextUtils.isEmpty(element.getModel().propertiesDisplayName())) {
                    displayName = element.getModel().getName();
                } else {
                    displayName = element.getModel().propertiesDisplayName();
                }
                String value = MathCalculator.getElementValue(element, sumTermName);
                if (value != null) {
                    // An empty value is shown as 0, giving for example "Amount <em>0</em>". A null
                    // value shows the name alone.
                    String r = TextUtils.isEmpty(value) ? "0" : value;
                    builder.append(displayName);
                    builder.append(" ");
                    builder.append("<em>");
                    builder.append(r);
                    builder.append("</em>");
                } else {
                    builder.append(displayName);
                }
                break;
            }
        }
        return builder.toString();
    }

    @Override
    protected boolean isArrowVisible() {
        // The arrow always shows, because a tap opens the formula detail.
        return true;
    }
}

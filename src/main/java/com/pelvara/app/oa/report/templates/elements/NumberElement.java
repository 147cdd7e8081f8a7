/*
 * Backs a numeric input row whose typed text is kept in inputValue. On the first createView the
 * layout is inflated, saved model content is copied into inputValue, and bindView shows it.
 * Editable rows attach a watcher that keeps inputValue in step with the field, while read-only
 * rows show the value in a disabled field. toElementModel and isEmpty both read inputValue, so
 * they reflect the latest typing without touching the view.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.lib.sdk.utils.Utils;

/**用于填写数字的文本框*/
public class NumberElement extends AbstractElement {
    /**
     * Null or empty means no number was entered; toElementModel writes out only non-empty text.
     */
    String inputValue;

    /**定向标记  UI 元素视图元素*/
    transient View itemView;
    /**定向标记  输入法类型*/
    int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;

    public NumberElement(EModel model) {
        super(model);
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(inputValue);
    }

    @Override
    public View createView(ViewGroup parent){
        if(itemView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            itemView = inflater.inflate(R.layout.layout_detail_item_text, parent, false);
            loadContent();
            bindView();
        }
        return itemView;
    }

    @Override
    public void shake() {
        if(itemView != null) {
            View titleLayout = itemView.findViewById(R.id.title_layout);
            Utils.shakeView(titleLayout);
        }
    }

    private void loadContent() {
        final String value = model.getSimpleContent();
        // Empty saved content leaves inputValue as it was, which is null for a new element.
        if(!TextUtils.isEmpty(value)) {
            inputValue = value;
        }
    }

    private void bindView(){
        TextView title = (TextView) itemView.findViewById(R.id.element_title);
        title.setText( model.getName() );
        // The unit text goes into the element_notify_hint view, and only when it is non-empty.
        String value = model.getUnitText();
        if( !TextUtils.isEmpty( value ) ) {
            TextView parameter = (TextView) itemView.findViewById(R.id.element_notify_hint);
            parameter.setText( value );
            parameter.setVisibility( View.VISIBLE );
        }
        View requiredView = itemView.findViewById(R.id.tv_asterisk);
        if( model.isRequired() ) {
            requiredView.setVisibility( View.VISIBLE );
        } else {
            requiredView.setVisibility( View.GONE );
        }
        final EditText dataView = (EditText) itemView.findViewById(R.id.et_data);
        dataView.setText(inputValue);
        dataView.setVisibility( View.VISIBLE );

        // Read-only rows put the cursor at the end and disable the field. They return before the
        // hint, input type and watcher are set, so inputValue never changes after binding.
        if(!isEditable()) {
            dataView.setSelection( dataView.length() );
            dataView.setEnabled( false );
            return;
        }
        if(!TextUtils.isEmpty(model.getSimpleProperty())) {
            dataView.setHint( model.getSimpleProperty() );
        }

        // Sets a decimal number input type. afterTextChanged still stores whatever text the field
        // ends up holding, without parsing it as a number.
        dataView.setInputType( inputType );
        dataView.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cleared text becomes null, not "", so isEmpty and toElementModel treat it as
                // blank.
                if( TextUtils.isEmpty( s.toString() ) ) {
                    NumberElement.this.inputValue = null;
                } else {
                    NumberElement.this.inputValue = s.toString();
                }
            }
        } );
    }

    @Override
    public ElementModel toElementModel() {
        final ElementModel elementModel = new ElementModel();
        elementModel.templateNodeId = model.getId();
        // When nothing was entered, simpleContent keeps the ElementModel's own default rather than
        // being set to an empty string.
        if(!TextUtils.isEmpty(inputValue)) {
            elementModel.simpleContent = inputValue;
        }
        return elementModel;
    }
}

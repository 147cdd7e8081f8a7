/*
 * Backs a single-line title input with an optional icon and an optional set-as-default checkbox.
 * The constructor sets the inherited editable flag, and createView builds and binds the row once.
 * After that, a watcher keeps value in step with the field, and value is what isEmpty, the default
 * checkbox and onDataChanged read. A default title fetched by the settings helper fills value only
 * while it is still empty.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.MaxLengthInputFilter;
import com.pelvara.app.oa.core.util.DefaultSettingUtil;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;

import org.json.JSONObject;

/**标题 输入框*/
public class TitleElement extends AbstractElement implements DefaultSettingUtil.Observer {
    /**
     * Starts as an empty string, never null, and the watcher writes "" back when the field is
     * cleared.
     */
    String value = "";
    /**
     * Integer.MAX_VALUE leaves the length filter no practical limit unless setLengthLimit lowers
     * it.
     */
    int maxLength = Integer.MAX_VALUE;
    String overLengthHint = "标题长度太长";
    /**
     * Zero, the default, means no icon is set; only positive ids reach the image view.
     */
    int iconRes;
    transient View itemView;
    transient EditText editText;
    transient CheckBox defaultCheckBox;

    public TitleElement(EModel model) {
        super(model);
        // Sets the inherited editable flag to true for every title element.
        editable = true;
    }

    public void setLengthLimit(int maxLength, String overLengthHint) {
        this.maxLength = maxLength;
        this.overLengthHint = overLengthHint;
    }

    public String getValue() {
        return value;
    }

    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(value);
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public View createView(ViewGroup parent) {
        if(itemView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            itemView = inflater.inflate(R.layout.layout_detail_item_title, parent, false);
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
        final String content = model.getSimpleContent();
        // Empty saved content keeps value as it is, which is "" for a new element.
        if(!TextUtils.isEmpty(content)) {
            value = content;
        }
    }

    void bindView() {
        if( iconRes > 0 ) {
            ImageView titleIv = (ImageView) itemView.findViewById(R.id.item_img);
            titleIv.setImageResource( iconRes );
        }
        TextView elementTitle = (TextView) itemView.findViewById(R.id.item_title);
        elementTitle.setText( model.getName() );
        editText = (EditText) itemView.findViewById(R.id.item_detail);
        editText.setText(value);
        // A read-only field is disabled with its whole text selected.
        if(isEditable()) {
            bindEditText();
        } else {
            editText.setEnabled( false );
            editText.setSelection(0, editText.length());
            editText.setVisibility( View.VISIBLE );
        }

        if(settingUtil != null){
            defaultCheckBox = (CheckBox) itemView.findViewById(R.id.btn_set_default);
            defaultCheckBox.setVisibility(View.VISIBLE);
            defaultCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckChangeListener(){
                @Override
                public void onCheckChanged(CheckBox checkBox, boolean isChecked) {
                    // Checking the box saves the current value under settingKey, and unchecking
                    // saves an empty string; SimpleCallBack receives the checkbox.
                    settingUtil.updateField(settingKey , isChecked ? value : "", new DefaultSettingUtil.SimpleCallBack(checkBox));
                }
            });
        }

        View requiredView = itemView.findViewById(R.id.tv_asterisk);
        if( model.isRequired() ) {
            requiredView.setVisibility( View.VISIBLE );
        } else {
            requiredView.setVisibility( View.GONE );
        }
    }

    private void bindEditText() {
        if(!TextUtils.isEmpty(model.getSimpleProperty())) {
            editText.setHint( model.getSimpleProperty() );
        }
        // The watcher copies the field's text into value on every change, storing "" for a cleared
        // field.
        editText.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    TitleElement.this.value = s.toString();
                } else {
                    TitleElement.this.value = "";
                }
            }
        } );
        // The filter gets maxLength and overLengthHint as they stand at bind time, so a
        // setLengthLimit call after the first createView does not reach it.
        editText.setFilters( new InputFilter[]{new MaxLengthInputFilter(maxLength, overLengthHint)} );
        editText.setVisibility( View.VISIBLE );
    }

    @Override
    public void onDataChanged(JSONObject values) {
        if(!TextUtils.isEmpty(value)) return;
        String title = JsonHelp.getString(values, settingKey);
        if(!TextUtils.isEmpty(title)){
            value = title;
            if(editText != null){
                editText.setText(value);
                editText.setSelection(value.length());
            }
            if(defaultCheckBox != null){
                defaultCheckBox.setChecked(true);
            }
        }
    }
}

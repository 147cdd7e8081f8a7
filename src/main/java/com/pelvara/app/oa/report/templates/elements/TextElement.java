/*
 * Backs a long-text field that can be edited, or shown read-only with selectable linked text, and
 * can optionally be saved as a user default. The entered text lives in textValue: the first bind
 * seeds it from model content, an edit watcher keeps it current, onDataChanged can fill it from a
 * fetched default, and toElementModel writes it out as it stands. createView may run many times
 * over one inflated view, so bindView is built to repeat, swapping its watcher and rebinding its
 * listeners each time. Title color, title visibility and minimum lines come from setters that take
 * effect on the next bind.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.MaxLengthInputFilter;
import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.app.oa.core.util.DefaultSettingUtil;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 长文本元素控件 */
public class TextElement extends AbstractElement implements DefaultSettingUtil.Observer {

    /**定义外部需要的数据返回 字段 */
    String textValue;
    /** 默认的文本框的行数*/
    int minLines = 1;
    /** 控制是否显示标题*/
    boolean showTitle = true;
    /**定向标记  标题是否使用较深的颜色*/
    boolean highlighted = false;
    /**定向标记  UI 元素视图元素*/
    transient View itemView;
    /**定向标记  输入文字的控件*/
    transient EditText editText;
    /**定向标记  输入框上的文本监听*/
    transient TextWatcher textWatcher;
    /**定向标记  显示文字的控件*/
    transient TextView textView;
    /**定向标记  设为默认值的复选框*/
    transient CheckBox defaultCheckBox;

    public TextElement(EModel model) {
        super(model);
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty( textValue );
    }

    /**
     * Sets the value only; the field is not updated. Non-empty model content replaces it when the
     * view is first bound.
     */
    public void setValue(String value) {
        this.textValue = value;
    }

    public String getValue() { return textValue; }
    public void setMinLines(int minLines) {
        this.minLines = minLines;
    }
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * getEditText and getTextView return null until the first createView binds the view.
     */
    public EditText getEditText() {
        return editText;
    }
    public TextView getTextView() {
        return textView;
    }

    @Override
    public View createView(ViewGroup parent) {
        if(itemView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            itemView = inflater.inflate(R.layout.layout_detail_item_text, parent, false);
        }
        // Runs on every call, even with the cached view. Model content is applied only on the first
        // call, and each call replaces the previous text watcher.
        bindView();
        return itemView;
    }

    void bindView() {
        TextView title = (TextView) itemView.findViewById(R.id.element_title);
        // Highlighting only picks the darker of two title colors. When showTitle is false, the
        // title view is hidden and its text is never set.
        if(highlighted) {
            title.setTextColor( title.getResources().getColor(R.color.color_666666) );
        } else {
            title.setTextColor( title.getResources().getColor(R.color.color_999999) );
        }
        if(showTitle) {
            title.setText( model.getName() );
        } else {
            title.setVisibility( View.GONE );
        }

        String describe = model.getDescribe();
        if( !TextUtils.isEmpty( describe ) ) {
            TextView describeTv = (TextView) itemView.findViewById(R.id.element_notify_hint);
            describeTv.setText( describe );
            describeTv.setVisibility( View.VISIBLE );
        }
        View requiredView = itemView.findViewById(R.id.tv_asterisk);
        if( model.isRequired() ) {
            requiredView.setVisibility( View.VISIBLE );
        } else {
            requiredView.setVisibility( View.GONE );
        }
        // The default checkbox appears only when a settings helper is attached. Checking it saves
        // the current textValue under settingKey and the getAtTo list under "atTo"; unchecking
        // saves an empty string and an empty array.
        if(settingUtil != null){
            defaultCheckBox = (CheckBox) itemView.findViewById(R.id.btn_set_default);
            defaultCheckBox.setVisibility(View.VISIBLE);
            defaultCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckChangeListener(){
                @Override
                public void onCheckChanged(CheckBox checkBox, boolean isChecked) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put(settingKey, isChecked ? textValue : "");
                    params.put("atTo", isChecked ? new JSONArray(getAtTo()) : new JSONArray());
                    settingUtil.updateFields(params, new DefaultSettingUtil.SimpleCallBack(checkBox));
                }
            });
        }

        // On the first bind, non-empty model content overrides any value set through setValue.
        if(editText == null && !TextUtils.isEmpty(model.getSimpleContent())){
            this.textValue = model.getSimpleContent();
        }

        // These lookups run on every bind. editText still being null before this point is what
        // marks the first bind for the content check above.
        editText = (EditText) itemView.findViewById(R.id.et_data);
        textView = (TextView) itemView.findViewById(R.id.tv_data);
        editText.setText(textValue);
        editText.setMinLines(minLines);
        if(isEditable()) {
            if(!TextUtils.isEmpty(model.getSimpleProperty())) {
                editText.setHint( model.getSimpleProperty() );
            }
            // Caps input at 5000 characters, passing the too_much_words string to the filter.
            editText.setFilters(new InputFilter[]{new MaxLengthInputFilter(5000, editText.getResources().getString(R.string.too_much_words))});
            // Removing the previous watcher first keeps repeated binds from stacking watchers on
            // the same field; on the first bind textWatcher is still null.
            editText.removeTextChangedListener(textWatcher);
            editText.addTextChangedListener( textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Cleared text becomes "", not null; isEmpty treats both as empty.
                    if (s != null && !TextUtils.isEmpty(s.toString())) {
                        setValue(s.toString());
                    } else {
                        setValue("");
                    }
                }
            });
            editText.setVisibility( View.VISIBLE );
        } else {
            // Read-only mode shows the model's saved content, not textValue, in the text view with
            // links applied. With no saved content, this branch changes no view's visibility.
            if (!TextUtils.isEmpty(model.getSimpleContent())) {
                editText.setVisibility(View.GONE);
                textView.setText(model.getSimpleContent());
                textView.setTextIsSelectable( true);
                CommonFunc.applyLinks(textView, textView.getContext());
                textView.setVisibility( View.VISIBLE );
            }
        }
    }

    @Override
    public void shake() {
        if(itemView != null) {
            View titleLayout = itemView.findViewById(R.id.title_layout);
            Utils.shakeView(titleLayout);

        }
    }

    @Override
    public ElementModel toElementModel() {
        final ElementModel elementModel = new ElementModel();
        elementModel.templateNodeId = model.getId();
        // textValue goes out unchanged: a field the user cleared is sent as an empty string, and
        // an untouched field with no saved content as null.
        elementModel.simpleContent = textValue;
        return elementModel;
    }

    @Override
    public void onDataChanged(JSONObject values) {
        if(!TextUtils.isEmpty(textValue)) return;
        String v = JsonHelp.getString(values, settingKey);
        if(!TextUtils.isEmpty(v)){
            textValue = v;
            if(editText != null){
                editText.setText(textValue);
                editText.setSelection(textValue.length());
            }
            if(defaultCheckBox != null){
                defaultCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Returns a new empty list, which fills the "atTo" entry when the default is saved. The method
     * is public and not final, so a subclass can supply ids.
     */
    public List<Long> getAtTo(){ return new ArrayList<>(); }
}

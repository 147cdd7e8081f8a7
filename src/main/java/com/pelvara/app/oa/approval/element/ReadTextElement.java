/*
 * Read-only text block in an approval form that implements IElement directly rather than through
 * BaseElement. It registers on EventBus as soon as it is built and stays registered until reset,
 * and it builds its view only on the first getView. Its text is replaced whenever a LinkageEvent
 * targets it. It takes no input: getValue always returns an empty string, the element is never
 * empty and always valid, and it never notifies a change listener.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;

import de.greenrobot.event.EventBus;

/**
 * 阅读文本框控件
 */

public final class ReadTextElement implements IElement {
    private ApprovalOptionsModel model;
    private TextView textView;

    private String elementId;
    private View rootView;
    private Context context;

    @Override
    public Object getValue() {
        return getDefaultText();
    }

    public ReadTextElement(Context context, ApprovalOptionsModel model) {
        // Copied once, so a later setModel does not change what getName returns.
        this.elementId = model.getId();
        this.context = context;
        setModel(model);
        // Registration happens at construction, so reset must be called to unregister.
        register();
    }

    /**
     * Built lazily on first getView. Inflating without a parent means the layout params, with
     * their bottom margin, must be set here.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.approval_readonly_layout, null);

        textView = (TextView) rootView.findViewById(R.id.text);
        textView.setTextIsSelectable(true);// 设置textview文本可以复制

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Adds the approval_10dp_ dimension as a bottom margin below the text.
        layoutParams.setMargins(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.approval_10dp_));

        // The model's preset text, if non-empty, is the initial content; linkage events may
        // replace it later.
        if (model != null && model.propertiesValue() != null && !TextUtils.isEmpty(model.propertiesValue())) {
            textView.setText(model.propertiesValue());
        }

        rootView.setLayoutParams(layoutParams);
    }

    @Override
    public String getType() {
        // Returns an empty type when no model is set.
        return model == null ? "" : model.getType();
    }

    @Override
    public String getName() {
        return elementId;
    }

    @Override
    public ApprovalOptionsModel getModel() {
        return model;
    }

    public void setModel(ApprovalOptionsModel model) {
        this.model = model;
    }


    @Override
    public boolean isEmpty() {
        // Never empty and always reported valid, whatever the model says.
        return false;
    }

    @Override
    public boolean checkValid() {
        return true;
    }

    @Override
    public void setOnDataChangedListener(OnDataChangedListener listener) {

    }

    @Override
    public View getView() {
        if (rootView == null) {
            initView();
        }
        return rootView;
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void reset() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(LinkageEvent event) {
        // Applies when the event value equals this element's position, or when the value is
        // "linkage_key_from_position" and the label equals the model's position. Extras that are
        // not Strings are ignored.
        if (event.getValue().equals(getPosition()) ||
                (event.getValue().equals("linkage_key_from_position") && event.getLabel().equals(model.propertiesPosition()))) {
            Object obj = event.getExtra();
            if (obj instanceof String) {

                // An event can arrive before the view has been shown, so this builds the view
                // first and textView is never null here.
                getView();
                textView.setText((String) obj);
            }
        }
    }

    @Override
    public String getPosition() {
        // Falls back to the object's toString() when the model id is empty, so every instance
        // still has some position.
        return TextUtils.isEmpty(model.getId()) ? toString() : model.getId();
    }

    // 默认词条为空
    public String getDefaultText(){
        // getValue always returns this, so the displayed text is never submitted as the element's
        // value.
        return "";
    }

}

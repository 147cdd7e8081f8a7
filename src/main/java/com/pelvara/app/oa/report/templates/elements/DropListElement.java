/*
 * Single-choice row backed by the model's composite properties, whose BasicSelectable selected
 * flags are the element's state. createView inflates once, then on every call copies the model's
 * stored composite content into those flags and binds the title, hint and current value. In edit
 * mode, a tap opens one cached wheel dialog listing every property value; its result clears all
 * flags and selects the chosen index. isEmpty, getSelectedValue and toElementModel all read back
 * the first selected property.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.dialog.ApprovalWheelPickDialog;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.app.oa.report.model.SelectItemModel;
import com.pelvara.app.oa.report.templates.model.BasicSelectable;
import com.pelvara.app.oa.report.templates.model.ISelectable;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class DropListElement extends AbstractElement {
    transient Context context;
    transient ApprovalWheelPickDialog dialog;
    transient View view;
    transient TextView valueView;

    public DropListElement(EModel model) {
        super(model);
    }

    @Override
    public boolean isEmpty() {
        // Empty when no property is flagged selected.
        return getSelectedItem() == null;
    }

    @Override
    public ElementModel toElementModel() {
        ElementModel elementModel = new ElementModel();
        elementModel.templateNodeId = model.getId();
        // Sends only the index of the first selected property; with none selected, the model
        // carries no selected items.
        if (getSelectedIndex() != -1) {
            SelectItemModel selectItemModel = new SelectItemModel();
            selectItemModel.selectedItem = getSelectedIndex();
            elementModel.addSeletedItem(selectItemModel);
        }
        return elementModel;
    }

    @Override
    public View createView(ViewGroup container) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_detail_item_text, container, false);
            context = container.getContext();
        }
        // bindOptions runs first so that bindView shows the value taken from stored content.
        bindOptions();
        bindView();
        return view;
    }

    @Override
    public void shake() {
        if(view != null){
            Utils.shakeView(view.findViewById(R.id.title_layout));
        }
    }

    private void bindOptions(){
        // With no stored content the current flags are kept; otherwise they are reset and rebuilt
        // from it, which on a rebind overrides a choice made in the dialog.
        if(model.getCompositeContent() == null) return;
        clearSelection();
        List<BasicSelectable> compositeProperties = model.getCompositeProperties();
        for(SelectItemModel selector : model.getCompositeContent()){
            // selectedItem is an index into the properties, e.g. 2 selects the third option and
            // attaches that entry's addContent.
            BasicSelectable selectable = compositeProperties.get(selector.selectedItem);
            selectable.setSelected(true);
            selectable.setAddContent(selector.addContent);
        }
    }

    private void bindView() {
        // element title
        TextView titleView = (TextView) view.findViewById(R.id.element_title);
        titleView.setText(model.getName());
        // element notify hint describe
        String describe = model.getDescribe();
        if (!TextUtils.isEmpty(describe)) {
            TextView describeView = (TextView) view.findViewById(R.id.element_notify_hint);
            describeView.setText(describe);
            describeView.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.element_arrow).setVisibility(editable?View.VISIBLE:View.GONE);
        valueView = (TextView) view.findViewById(R.id.tv_data);
        valueView.setText(getSelectedValue());
        valueView.setVisibility(View.VISIBLE);

        View asteriskView = view.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            asteriskView.setVisibility(View.VISIBLE);
        } else {
            asteriskView.setVisibility(View.GONE);
        }

        if (isEditable()) {
            if (!TextUtils.isEmpty(model.getSimpleProperty())) {
                valueView.setHint(model.getSimpleProperty());
            }

            ImageView arrowIcon = (ImageView) view.findViewById(R.id.element_arrow);
            arrowIcon.setImageResource(R.drawable.down_arrow_icon);
            arrowIcon.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicker();
                }
            });
        }else{
            view.findViewById(R.id.element_arrow).setVisibility(View.GONE);
        }
    }

    String getSelectedValue(){
        BasicSelectable item = getSelectedItem();
        if(item == null){
            return "";
        }
        return item.getValue();
    }

    private void showPicker() {
        // The dialog is built once, with the values and start index current at that moment, and
        // reused afterwards.
        if (dialog != null) {
            dialog.show();
            return;
        }

        int index = 0;
        String[] values = new String[model.getCompositeProperties().size()];
        List<BasicSelectable> compositeProperties = model.getCompositeProperties();
        for (int i = 0; i < compositeProperties.size(); i++) {
            values[i] = compositeProperties.get(i).getValue();
        }
        // Starts at the selected index, or at the first option when nothing is selected.
        dialog = new ApprovalWheelPickDialog(context, values, getSelectedIndex() >= 0 ? getSelectedIndex() : index);
        dialog.setOnItemSetListener(new ApprovalWheelPickDialog.OnItemSetListener() {
            @Override
            public void onItemSet(String selectedItem) {
                // Selection is cleared before parsing, so an empty result leaves no option
                // selected.
                clearSelection();
                if (!TextUtils.isEmpty(selectedItem)) {
                    // The returned string is parsed as the option index, e.g. "1" selects the
                    // second option and shows its value.
                    int selected = StringUtils.toInt(selectedItem);
                    final List<BasicSelectable> compositeProperties = model.getCompositeProperties();
                    if (selected <= compositeProperties.size()) {
                        compositeProperties.get(selected).setSelected(true);
                        valueView.setText(compositeProperties.get(selected).getValue());
                    }
                }
            }
        });
        dialog.show();
    }

    void clearSelection() {
        List<? extends ISelectable> iSelectables = model.getCompositeProperties();
        for (ISelectable isSelectable : iSelectables) {
            isSelectable.setSelected(false);
        }
    }

    /**
     * Returns the first selected index, or -1 when none is selected; used by toElementModel and as
     * the dialog's start position.
     */
    int getSelectedIndex(){
        final List<BasicSelectable> compositeProperties = model.getCompositeProperties();
        for(int i=0; i<model.getCompositeProperties().size(); i++){
            if(compositeProperties.get(i).isSelected()){
                return i;
            }
        }
        return -1;
    }

    private BasicSelectable getSelectedItem() {
        for (BasicSelectable selectable : model.getCompositeProperties()) {
            if (selectable.isSelected()) {
                return selectable;
            }
        }
        return null;
    }
}

/*
 * Shows a choice field as one row whose text lists the chosen options, and opens a selection
 * screen to change them. Selection state lives in the selected flags of the model's composite
 * property list. restoreSelection loads those flags from saved content when the view is first
 * created, the screen and the row text read them, and toElementModel writes them back out as
 * option positions. The view is inflated and bound once, then reused. A subclass only switches the
 * selection screen to single choice through isSingleChoice.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.app.oa.report.model.SelectItemModel;
import com.pelvara.app.oa.report.templates.SelectItemActivity;
import com.pelvara.app.oa.report.templates.model.BasicSelectable;
import com.pelvara.app.oa.report.templates.model.ISelectCallback;
import com.pelvara.app.oa.report.templates.model.ISelectable;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceElement extends AbstractElement {

    /**定向标记  UI 元素视图元素*/
    transient View itemView;

    public MultiChoiceElement(EModel model) {
        super(model);
    }

    /**
     * Empty means no option in the composite property list is currently flagged as selected.
     */
    @Override
    public boolean isEmpty() {
        final List<BasicSelectable> models = getSelectedItems();
        return models.isEmpty();
    }

    @Override
    public View createView(ViewGroup parent){
        // Restoring must come before binding, because bindView reads the selected flags to build
        // the row text.
        if( itemView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            itemView = inflater.inflate(R.layout.layout_detail_item_text, parent, false);
            restoreSelection();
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

    private void bindView() {
        TextView title = (TextView) itemView.findViewById(R.id.element_title);
        title.setText( model.getName() );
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
        final TextView dataView = (TextView) itemView.findViewById(R.id.tv_data);
        dataView.setText( Html.fromHtml(buildSelectedText()) );
        dataView.setVisibility( View.VISIBLE );

        View arrowView = itemView.findViewById( R.id.element_arrow );
        // The arrow and the click handler exist only for editable elements, so a read-only row
        // shows its selection but cannot open the selection screen.
        arrowView.setVisibility( isEditable() ? View.VISIBLE : View.GONE );
        if(isEditable()) {
            if(!TextUtils.isEmpty(model.getSimpleProperty())) {
                dataView.setHint(model.getSimpleProperty());
            }
            itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectItemActivity.selectItems(itemView.getContext(), model.getName(), model.getCompositeProperties(), new ISelectCallback() {
                        @Override
                        public void onSelect(List<ISelectable> selectables) {
                            // The list passed back is not used; the row text is rebuilt from the
                            // selected flags on the model's own items.
                            dataView.setText(Html.fromHtml( buildSelectedText()));
                        }
                    }, isSingleChoice(), isEditable());
                }
            } );
        }
    }

    /**
     * Joins the selected option values with HTML line breaks. An option that takes extra input and
     * has non-empty added content gets that content underlined, followed by its add-input text.
     * Example: selected "A" and "B", where B carries added content "x" and add-input text "kg",
     * gives "A<br/>B<u>x</u>kg".
     */
    String buildSelectedText() {
        final StringBuilder builder = new StringBuilder();
        final List<BasicSelectable> models = getSelectedItems();
        for (int i = 0; i < models.size(); i++) {
            final BasicSelectable selectable = models.get(i);
            if(i > 0) {
                builder.append("<br/>");
            }
            builder.append(selectable.getValue());
            if(selectable.isAddInput() && !TextUtils.isEmpty(selectable.getAddContent())) {
                builder.append("<u>");
                builder.append(selectable.getAddContent());
                builder.append("</u>");
                builder.append(selectable.getAddInputText());
            }
        }
        return builder.toString();
    }

    @Override
    public ElementModel toElementModel() {
        // Each saved entry records the option by its index in the composite property list, so the
        // list order must stay the same for restoreSelection to map entries back to the right
        // options.
        ElementModel elementModel = new ElementModel();
        elementModel.templateNodeId = model.getId();
        List<BasicSelectable> models = model.getCompositeProperties();
        for (int i = 0; i < models.size(); i++) {
            final BasicSelectable selectable = models.get(i);
            if(selectable.isSelected()){
                final SelectItemModel selectItemModel = new SelectItemModel();
                selectItemModel.selectedItem = i;
                selectItemModel.addContent = selectable.getAddContent();
                elementModel.addSeletedItem(selectItemModel);
            }
        }
        return elementModel;
    }

    void clearSelection() {
        final List<BasicSelectable> models = model.getCompositeProperties();
        for (ISelectable selectable : models) {
            selectable.setSelected(false);
        }
    }

    List<BasicSelectable> getSelectedItems() {
        final List<BasicSelectable> items = new ArrayList<>();
        final List<BasicSelectable> models = model.getCompositeProperties();
        for (BasicSelectable selectable : models) {
            if (selectable.isSelected()) {
                items.add(selectable);
            }
        }
        return items;
    }

    protected boolean isSingleChoice() {
        return false;
    }

    /**
     * A null saved list leaves the current flags untouched. Otherwise every flag is cleared first,
     * then only the saved indices are selected, each getting its saved added content. An index
     * outside the composite property list makes List.get throw.
     */
    private void restoreSelection() {
        final List<SelectItemModel> contentList = model.getCompositeContent();
        if(contentList == null) {
            return;
        }
        clearSelection();
        final List<BasicSelectable> models = model.getCompositeProperties();
        for (SelectItemModel itemModel : contentList) {
            final BasicSelectable selectable = models.get(itemModel.selectedItem);
            selectable.setSelected(true);
            selectable.setAddContent(itemModel.addContent);
        }
    }
}

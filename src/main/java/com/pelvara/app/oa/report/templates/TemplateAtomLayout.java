/*
 * Builds a vertical form from a list of element models, one view per model, and keeps the created
 * elements in templateAtoms in the order they were added. Each model goes through
 * ElementUtil.createElement, and the element makes its own view; models that give no element are
 * skipped and are not tracked. The tracked elements are then used to check required fields, to
 * turn the form back into ElementModel objects, and to find the single text field used for
 * @mention highlighting.
 */
package com.pelvara.app.oa.report.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.app.oa.report.templates.elements.AbstractElement;
import com.pelvara.app.oa.report.templates.elements.ElementUtil;
import com.pelvara.app.oa.report.templates.elements.TextElement;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class TemplateAtomLayout extends LinearLayout {
    public TemplateAtomLayout(Context context) {
        super(context);
    }

    public TemplateAtomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateAtomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only read when an item is added, so it must be set before adding items for it to take
     * effect.
     */
    private boolean needDivider = false;

    public void setNeedDivider(boolean flag) {
        needDivider = flag;
    }

    public TemplateAtomLayout(Context context, List<EModel> elementModels, boolean editable) {
        // Only this constructor sets vertical orientation; the others keep LinearLayout's default.
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        // needDivider is still false while this constructor runs, so these items get no divider
        // margin.
        addTemplateItem(elementModels, editable);
    }

    /**
     * Elements in the same order as their views, cleared together with them by clear.
     */
    List<AbstractElement> templateAtoms = new ArrayList<>();

    public void addTemplateItem(EModel model, boolean editable) {
        // With dividers on, every item after the first gets a 1-pixel top margin, leaving a gap
        // between neighbours; the first item never gets one.
        if (needDivider && templateAtoms.size() > 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 1, 0, 0);
            addTemplateItem(model, editable, layoutParams);
        } else {
            addTemplateItem(model, editable, null);
        }
    }

    public void addTemplateItem(EModel model, boolean editable, LinearLayout.LayoutParams layoutParams) {
        AbstractElement element = ElementUtil.createElement(model);
        // A model that ElementUtil cannot turn into an element adds neither a view nor an entry in
        // templateAtoms.
        if (element == null)
            return;
        element.setEditable(editable);
        templateAtoms.add(element);
        if (layoutParams == null) {
            addView(element.createView(this));
        } else {
            addView(element.createView(this), layoutParams);
        }
    }

    public void addTemplateItem(List<EModel> models, boolean editable) {
        // A null list adds nothing; each model goes through the single-item overload so the
        // divider rule applies to each one.
        if (models == null)
            return;
        for (int i = 0; i < models.size(); i++) {
            addTemplateItem(models.get(i), editable);
        }
    }

    public TextView findFirstEditText() {
        if (templateAtoms.isEmpty())
            return null;
        // Despite the name, a view is returned only when the form has exactly one text element:
        // its edit text if editable, otherwise its plain text view. With zero or two or more text
        // elements the result is null.
        int count = 0;
        TextView textView = null;
        for (AbstractElement element : templateAtoms) {
            if (element instanceof TextElement) {
                count++;
                if (element.isEditable()) {
                    textView = ((TextElement) element).getEditText();
                } else {
                    textView = ((TextElement) element).getTextView();
                }
            }
        }
        if (count == 1) {
            return textView;
        } else {
            return null;
        }
    }

    public EditText findFocusedTextView() {
        if (templateAtoms.isEmpty())
            return null;
        // Asks each text element for its edit text, editable or not, and returns the first one
        // that has focus, or null if none does.
        for (AbstractElement element : templateAtoms) {
            if (element instanceof TextElement) {
                TextElement textElement = ((TextElement) element);
                if (textElement.getEditText().isFocused())
                    return textElement.getEditText();
            }

        }
        return null;
    }

    public void clear() {
        templateAtoms.clear();
        removeAllViews();
    }

    /**
     * Elements whose toElementModel returns null are left out, so the result can be shorter than
     * templateAtoms.
     */
    public List<ElementModel> toModel() {
        List<ElementModel> elementModels = new ArrayList<>();
        for (AbstractElement element :
                templateAtoms) {
            ElementModel item = element.toElementModel();
            if (item != null) {
                elementModels.add(item);
            }
        }
        return elementModels;
    }

    /**
     * 判断该模板为空
     */
    public boolean isEmpty() {
        // A form with no elements counts as empty.
        boolean isEmpty = true;
        for (AbstractElement element : templateAtoms) {
            if (!element.isEmpty()) {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }

    /**
     * 必填项校验
     *
     * @return true 通过
     */
    public boolean checkValid() {
        // Stops at the first required element that is empty; later ones are not reported.
        for (AbstractElement element : templateAtoms) {
            if (element.getModel().isRequired() && element.isEmpty()) {
                Toast.makeText(getContext(), element.getModel().getName() + "是必填项!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 必填项校验
     *
     * @param scrollView Scroll View 用于滚动到错误项
     * @return true 通过
     */
    public boolean checkValidAndScroll(ScrollView scrollView) {
        for (AbstractElement element : templateAtoms) {
            if (element.getModel().isRequired() && element.isEmpty()) {
                // The view returned by createView supplies the top offset used for scrolling,
                // while shake flags the element itself.
                View createdView = element.createView(this);
                element.shake();
                scrollView.scrollTo(0, createdView.getTop());
                Toast.makeText(getContext(), element.getModel().getName() + "是必填项!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    public void markAtString(List<UserMeta> atList, List<UserMeta> removedUsers) {
        // Highlighting needs the single text field found by findFirstEditText; with none, or with
        // more than one text element, nothing is marked.
        TextView view = findFirstEditText();
        if (view == null)
            return;
        Context context = getContext();
        AtUtils.setHighlightedText(context, view, context.getResources().getColor(R.color.replay_to_color), view.getText().toString(), atList, removedUsers);
    }
}

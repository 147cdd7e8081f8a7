/*
 * Hosts the reimbursement modules of a composite form as a vertical, animated list of
 * ReimburseChildFormElement views, kept in insertion order by name. onCreate builds elements from
 * the options through BaseFormFactory and snapshots the initial data into oldData. getFormData
 * walks each module and its item children to build a FormDataModel tree whose root amount is the
 * sum of the module amounts, and checkChanged compares that tree against the snapshot. setRelate
 * pushes an associated-record selection into the relate model of every item, and onDestroy resets
 * and drops all modules.
 */
package com.pelvara.app.oa.approval.form;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseFormFactory;
import com.pelvara.app.oa.approval.core.ElementExistException;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.core.IForm;
import com.pelvara.app.oa.approval.core.IFormSubmitListener;
import com.pelvara.app.oa.approval.element.ReimburseChildFormElement;
import com.pelvara.app.oa.approval.element.ReimburseChildItemElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.RelateModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 报销单复合表单
 */
public class MultiForm extends LinearLayout implements IForm {

    /**
     * A LinkedHashMap, so views, getAllElements and getFormData all follow insertion order; the
     * key is the element name and must be unique.
     */
    private Map<String, ReimburseChildFormElement> mElememtMap = new LinkedHashMap<String, ReimburseChildFormElement>();
    /**
     * Baseline for checkChanged, either set through setOldData or captured at the end of onCreate.
     */
    private FormDataModel oldData;
    private ApprovalOptionsModel mOptions;
    /**
     * 当前上下文
     */
    private Context mContext;
    private FormEmptyListener formEmptyListener;

    /**
     * Receives true when no module is stored after an add or a remove.
     */
    public interface FormEmptyListener {
        void empty(boolean empty);
    }

    public void setFormEmptyListener(FormEmptyListener fl) {
        this.formEmptyListener = fl;
    }

    public MultiForm(Context context) {
        super(context);
        mContext = context;
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.reimburse_form_color));
        //加上动画
        LayoutTransition layoutTransition = new LayoutTransition();
        // Animates module views as they are added or removed.
        setLayoutTransition(layoutTransition);
    }

    /**
     * 添加模块
     */
    public void addElement(IElement element, int curNum, int totalNum) throws ElementExistException {
        // 元素为 null
        if (element == null) {
            return;
        }

        // A second element with the same name is rejected; onCreate catches this and skips the
        // duplicate.
        if (mElememtMap.containsKey(element.getName())) {
            throw new ElementExistException(element.getName());
        }

        // Only reimbursement modules are stored and shown; any other element is dropped, though
        // the empty listener is still notified.
        if (element instanceof ReimburseChildFormElement) {
            mElememtMap.put(element.getName(), (ReimburseChildFormElement) element);
            // -1 is MATCH_PARENT for both width and height.
            LayoutParams layoutParams = new LayoutParams(-1, -1);
            View view = element.getView();
            view.setLayoutParams(layoutParams);
            addView(view);
        }


        if (formEmptyListener != null) {
            formEmptyListener.empty(mElememtMap.isEmpty());
        }
    }

    public List<IElement> getAllElements() {
        List<IElement> list = new ArrayList<IElement>();
        for (Map.Entry<String, ReimburseChildFormElement> entry : mElememtMap.entrySet()) {
            IElement element = entry.getValue();
            if (element != null) {
                list.add(element);
            }
        }
        return list;
    }

    /**
     * Matches the element type exactly, so type must not be null.
     */
    public List<IElement> getElementByType(String type) {
        List<IElement> list = new ArrayList<IElement>();
        for (Map.Entry<String, ReimburseChildFormElement> entry : mElememtMap.entrySet()) {
            IElement element = entry.getValue();
            if (element != null) {
                if (type.equals(element.getType())) {
                    list.add(element);
                }
            }
        }
        return list;
    }

    /**
     * Returns null when no module has that name.
     */
    public IElement getElementByKey(String key) {
        if (mElememtMap.containsKey(key)) {
            return mElememtMap.get(key);
        }
        return null;
    }

    public void removeElementByKey(String key) {
        // The key must be present, because the module is reset before it is removed. All views are
        // then removed and re-added from the map, which keeps the remaining modules in their
        // original order.
        mElememtMap.get(key).reset();
        mElememtMap.remove(key);
        removeAllViews();
        for (Map.Entry<String, ReimburseChildFormElement> entry : mElememtMap.entrySet()) {
            addView(entry.getValue().getView());
        }
        if (formEmptyListener != null) {
            formEmptyListener.empty(mElememtMap.isEmpty());
        }
    }

    public boolean containsKey(String key) {
        return mElememtMap.containsKey(key);
    }

    public int getCount() {
        return mElememtMap.size();
    }

    @Override
    public void setCalculateMinHeight(int height) {

    }

    public boolean isEmpty() {
        // True only when every module reports empty, and also when there are no modules.
        for (Map.Entry<String, ReimburseChildFormElement> entry : mElememtMap.entrySet()) {
            IElement element = entry.getValue();
            if (!element.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public void setOldData(FormDataModel model) {
        oldData = model;
    }

    /**
     * 数据是否改变
     */
    public boolean checkChanged() {
        // getFormData builds a fresh tree on each call, so a change is detected only through
        // FormDataModel.equals against the baseline.
        FormDataModel newData = getFormData();
        if ((newData == null && oldData == null)
                || (newData != null && newData.equals(oldData))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 直接回调表单数据，不做校验
     */
    public void submit(IFormSubmitListener listener, boolean shouldCheck) {
        if (listener != null) {
            // The first argument is always null, and shouldCheck is not consulted.
            listener.onSubmit(null, getFormData());
        }
    }

    /**
     * 获取多层级表单中的数据
     */
    public FormDataModel getFormData() {
        FormDataModel newFormDataModel = new FormDataModel();
        // The root id is empty when no options were set.
        newFormDataModel.setId(mOptions == null ? "" : mOptions.getId());
        BigDecimal amount = new BigDecimal("0");
        //获取所有报销模块中数据
        for (Map.Entry<String, ReimburseChildFormElement> entry : mElememtMap.entrySet()) {
            ReimburseChildFormElement element = entry.getValue();
            if (element == null) {
                continue;
            }
            FormDataModel formDataModel = new FormDataModel();
            formDataModel.setId(element.getName());
            //获取当前报销模块的上方数据
            formDataModel.setAmount(element.getModel().getAmount());
            formDataModel.setName(element.getModel().getName());
            // Each module amount must be a decimal string, or the BigDecimal constructor throws.
            // Example: modules with "12.50" and "7.5" sum to 20.00, and toPlainString writes the
            // total without an exponent.
            BigDecimal bigDecimal = new BigDecimal(formDataModel.amount);
            amount = amount.add(bigDecimal);
            //获取当前报销模块下面数据
            Map<String, IElement<ApprovalOptionsModel>> map = element.getChildren();
            for (Map.Entry<String, IElement<ApprovalOptionsModel>> entry1 : map.entrySet()) {
                FormDataModel newFormDataModel1 = new FormDataModel();
                ReimburseChildItemElement innerElement;
                // A child that is not an item element still adds an empty FormDataModel to the
                // module's children.
                if (entry1.getValue() instanceof ReimburseChildItemElement) {
                    innerElement = (ReimburseChildItemElement) entry1.getValue();
                } else {
                    innerElement = null;
                }
                if (innerElement != null) {
                    newFormDataModel1.setId(innerElement.getName());
                    newFormDataModel1.setAmount(innerElement.getModel().getAmount());
                    ApprovalOptionsModel model = innerElement.getItemModel();
                    // Only the part of the item id before the first dash is kept, so "abc-2" is
                    // sent as "abc". The id and amount set from the element just above are
                    // overwritten by the item model's values.
                    String[] ids = model.getId().split("-");
                    String renameId = ids[0];
                    newFormDataModel1.setAmount(model.getAmount());
                    newFormDataModel1.setId(renameId);
                    newFormDataModel1.setRelate(model.getRelateModel());
                    newFormDataModel1.setTypeExpense(model.getTypeExpense());
                    newFormDataModel1.setName(model.getName());
                    List<ApprovalOptionsModel> children = model.getChildren();
                    if (children != null) {
                        for (ApprovalOptionsModel child : children) {
                            // The _@amount_pre_add child is excluded, and a value that is null,
                            // the text "null" or "[]" is sent as an empty string.
                            if (!"_@amount_pre_add".equals(child.getId())) {
                                if (child.getValue() == null || "null".equals(child.getValue()) || "[]".equals(child.getValue())) {
                                    newFormDataModel1.properties.put(child.getId(), "");
                                } else {
                                    newFormDataModel1.properties.put(child.getId(), child.getValue());
                                }
                            }
                        }
                    }
                }
                formDataModel.children.add(newFormDataModel1);
            }

            newFormDataModel.children.add(formDataModel);
        }
        newFormDataModel.setAmount(amount.toPlainString());
        return newFormDataModel;
    }

    /**
     * 重置关联的数据
     */
    public void setRelate(AssociateType associateType) {
        //遍历报销大模块
        for (Map.Entry<String, ReimburseChildFormElement> entry : mElememtMap.entrySet()) {
            ReimburseChildFormElement element = entry.getValue();
            if (element == null) {
                continue;
            }
            //遍历报销小模块
            Map<String, IElement<ApprovalOptionsModel>> map = element.getChildren();
            for (Map.Entry<String, IElement<ApprovalOptionsModel>> entry1 : map.entrySet()) {
                ReimburseChildItemElement innerElement;
                if (entry1.getValue() instanceof ReimburseChildItemElement) {
                    innerElement = (ReimburseChildItemElement) entry1.getValue();
                } else {
                    innerElement = null;
                }
                if (innerElement == null) {
                    continue;
                }
                ApprovalOptionsModel model = innerElement.getItemModel();
                // A missing relate model is created and attached to the item, so later reads see
                // the selection.
                RelateModel relateModel = model.getRelateModel();
                if (relateModel == null) {
                    relateModel = new RelateModel();
                    model.setRelate(relateModel);
                }
                // Empty selection data clears the removable items of that type; otherwise the
                // first selected record is merged in.
                if (associateType.data == null || associateType.data.isEmpty()) {
                    removeSelectItems(associateType, relateModel);
                } else {
                    addSelectItems(associateType, relateModel);
                }
            }
        }
    }

    /**
     * Uses only the first entry of associateType.data. Removable items of the type are dropped,
     * and every kept item loses its isFromControl flag except a match by id, which takes the new
     * flag. The new item is appended unless the match was kept. Example: for old [A removable, B
     * fixed], selecting A drops A and appends the new A, giving [B, A]; selecting B keeps B and
     * drops A, giving [B].
     */
    private void addSelectItems(AssociateType associateType, RelateModel relate) {
        List<AssociateData> oldItems = relate.getData(associateType.type);
        if (oldItems == null) {
            oldItems = new ArrayList<AssociateData>();
            oldItems.add(associateType.data.get(0));
            relate.setData(associateType.type, oldItems);
        } else {
            AssociateData newItem = associateType.data.get(0);
            Iterator<AssociateData> it = oldItems.iterator();
            boolean hasAdd = false;
            while (it.hasNext()) {
                AssociateData oldItem = it.next();
                oldItem.isFromControl = false;
                if (oldItem.id.equals(newItem.id)) {
                    oldItem.isFromControl = newItem.isFromControl;
                    hasAdd = !oldItem.isCanDelete;
                }
                if (oldItem.isCanDelete) {
                    it.remove();
                }
            }

            if (!hasAdd) {
                oldItems.add(newItem);
            }
        }
    }

    /**
     * Fixed items stay with their isFromControl flag cleared, and removable items of the type are
     * removed; nothing happens when the type has no list.
     */
    private void removeSelectItems(AssociateType associateType, RelateModel relate) {
        List<AssociateData> oldItems = relate.getData(associateType.type);
        if (oldItems == null) {
            return;
        }

        Iterator<AssociateData> it = oldItems.iterator();
        while (it.hasNext()) {
            AssociateData next = it.next();
            next.isFromControl = false;
            if (next.isCanDelete) {
                it.remove();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Each module is reset before the map and the views are cleared, leaving the form ready
        // for onCreate to rebuild it.
        for (Map.Entry<String, ReimburseChildFormElement> map : mElememtMap.entrySet()) {
            if (map.getValue() != null) {
                map.getValue().reset();
            }
        }
        mElememtMap.clear();
        removeAllViews();
    }

    /**
     * 根据表单数据创建元素
     */
    public void onCreate(ApprovalOptionsModel options, boolean mEditable) {
        // Existing modules are torn down first, so a rebuild does not throw ElementExistException
        // for names already present.
        if (!mElememtMap.isEmpty()) {
            onDestroy();
        }

        mOptions = options;
        int curNum = 0;

        // 根据配置可以为空
        if (mOptions != null && mOptions.getChildren() != null) {
            for (ApprovalOptionsModel optionsModel : mOptions.getChildren()) {
                try {
                    IElement element = BaseFormFactory.createElement(mContext, optionsModel, mEditable);
                    if (element == null) {
                        continue;
                    }
                    // Reimbursement modules also get the editable flag set explicitly, in addition
                    // to the factory argument.
                    if ("reimbursechildform".equals(element.getType())) {
                        ((ReimburseChildFormElement) element).setEditable(mEditable);
                    }
                    addElement(element, curNum++, mOptions.getChildren().size());
                } catch (ElementExistException e) {
                    e.printStackTrace();
                }
            }
        }

        // A baseline given through setOldData is kept; otherwise the freshly built state becomes
        // the baseline, so checkChanged starts out false.
        if (oldData == null) {
            oldData = getFormData();
        }
    }

    /**
     * Only replaces the options without rebuilding any elements, though getFormData uses the new
     * id for the root.
     */
    public void setOptions(ApprovalOptionsModel options) {
        mOptions = options;
    }
}

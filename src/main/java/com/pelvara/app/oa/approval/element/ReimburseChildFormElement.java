/*
 * Holds a list of reimbursement line items and shows them in a container under a title and a
 * running total. Each item is wrapped in a ReimburseChildItemElement and stored under a generated
 * id. Items are loaded from the model's children when the view is first built. They can also be
 * added, removed or edited through ChildItemAddEvent, MultiDelEvent and MultiEditEvent, posted on
 * the default EventBus with a key equal to this element's id. Every change recomputes the total
 * and writes it into the model's amount, and removals and edits also post a
 * ReimburseDataChangeEvent. The container and amount views come from getView, and adding,
 * removing, editing and totalling all touch them.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.AmountSimplification;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.event.ChildItemAddEvent;
import com.pelvara.app.oa.approval.event.MultiDelEvent;
import com.pelvara.app.oa.approval.event.MultiEditEvent;
import com.pelvara.app.oa.approval.event.ReimburseDataChangeEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ReimburseChildFormElement implements IElement {
    private Context context;
    private String elementId, elementName;
    private String title;
    private ApprovalOptionsModel model;
    private View rootView;
    private boolean editable;//是否可点击
    private LayoutInflater inflater;
    private TextView titleText;
    private TextView titleAmount;
    private LinearLayout container;
    /**
     * Suffix appended to each added item's id so map keys stay distinct; only reset() sets it back
     * to 0.
     */
    private int itemIndex = 0;
    /**
     * Insertion order is kept, so refreshChildViews re-adds rows in the order the items were
     * added.
     */
    private Map<String, IElement<ApprovalOptionsModel>> children = new LinkedHashMap<>();
    private boolean canAdd = true;
    /**
     * When true, refreshView keeps the existing children instead of rebuilding them from the
     * model.
     */
    private boolean reuseChildren = false;
    /**
     * One instance is shared by every child item, which uses it to inflate and bind its row view.
     */
    private AmountSimplification amountSimplification;

    public ReimburseChildFormElement(Context context, ApprovalOptionsModel model, boolean canAdd) {
        this.context = context;
        this.model = model;
        this.elementId = model.getId();
        this.elementName = model.getName();
        this.canAdd = canAdd;
        // A forbidden model disables adding whatever canAdd was passed in.
        if (model.propertiesForbidden()) this.canAdd = false;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Events are received from construction onward until reset() unregisters this element.
        registerEventBus();
        this.amountSimplification = new AmountSimplification();
    }

    public ReimburseChildFormElement(Context context, ApprovalOptionsModel model, boolean canAdd, boolean reuseChildren) {
        this(context, model, canAdd);
        this.reuseChildren = reuseChildren;
    }

    /**
     * 刷新总数并添加子View
     */
    private void addChildView(View view) {
        // From addChildItem the new item is already in the map, so the total includes it.
        updateTotal();
        container.addView(view);
    }

    @Override
    public void setOnDataChangedListener(OnDataChangedListener listener) {

    }

    @Override
    public String getPosition() {
        // Falls back to the object's identity string when the model has no id.
        if (TextUtils.isEmpty(model.getId())) {
            return toString();
        }
        return model.getId();
    }

    /**
     * 创建布局
     */
    private View createLayout(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.reimburse_multiform_layout, null);
        container = (LinearLayout) view.findViewById(R.id.container);
        titleText = (TextView) view.findViewById(R.id.title_text);
        titleAmount = (TextView) view.findViewById(R.id.title_amount);
        return view;
    }

    @Override
    public String getName() {
        return elementId;
    }

    @Override
    public String getType() {
        return "reimbursechildform";
    }

    @Override
    public boolean isEmpty() {
        // Reports empty only when adding is allowed, so a non-addable element with no items counts
        // as filled.
        return canAdd && (children == null || children.isEmpty());
    }

    @Override
    public boolean checkValid() {
        if (model != null) {
            // A required element with zero items shows a toast naming the title and fails
            // validation.
            if (model.propertiesRequird() && children.size() <= 0) {
                String content = "\"" + title + "\"" + context.getString(R.string.eleent_required_msg);
                Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public View getView() {
        // The layout is built and refreshView runs only on the first call; later calls return the
        // cached view.
        if (null == rootView) {
            rootView = createLayout(inflater);
            refreshView();
        }
        return rootView;
    }

    @Override
    public Object getValue() {
        // Returns the live map the element mutates, not a copy.
        return getChildren();
    }

    /**
     * 刷新界面上的子View
     */
    private void refreshChildViews() {
        // Rebuilds every row instead of removing a single one, calling reset on each item before
        // re-adding its view.
        updateTotal();
        container.removeAllViews();
        for (Map.Entry<String, IElement<ApprovalOptionsModel>> entry : children.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().reset();
                View view = entry.getValue().getView();
                container.addView(view);
            }
        }
    }

    /**
     * 刷新总数
     */
    private void refreshTotal() {
        updateTotal();
    }

    /**
     * 清空界面上的子View
     */
    private void clearViews() {
        container.removeAllViews();
    }

    /**
     * 初始化子元素
     */
    private void loadChildren() {
        // An empty or missing child list leaves the map untouched; refreshView has already cleared
        // it unless reuseChildren is set.
        if (model != null && model.getChildren() != null && model.getChildren().size() > 0) {
            if (children != null) {
                children.clear();
            }
            for (ApprovalOptionsModel child : model.getChildren()) {
                // Each child model gets its id suffixed with the running index, e.g. children "a"
                // and "b" become keys "a-0" and "b-1".
                addChild(child);
            }
        }
    }

    /**
     * 刷新视图
     */
    private void refreshView() {
        // 清除元素和view
        if (!reuseChildren) {
            children.clear();
        }
        clearViews();
        if (model != null && !reuseChildren) {
            loadChildren();
        }
        // children is kept above when reuseChildren is set, so this loop re-adds the existing
        // entries.
        if (children != null && !children.isEmpty() && reuseChildren) {
            // Each re-added view triggers another total update through addChildView.
            for (Map.Entry<String, IElement<ApprovalOptionsModel>> entry : children.entrySet()) {
                entry.getValue().reset();
                addChildView(entry.getValue().getView());
            }
        }

        if (null != model) {
            title = model.getName();
            setTitle(title);
        }

        // Also runs with no children, so the model amount is set to "0".
        updateTotal();
    }

    protected void setTitle(String title) {
        titleText.setText(title);
    }


    public Map<String, IElement<ApprovalOptionsModel>> getChildren() {
        return children;
    }

    @Override
    public ApprovalOptionsModel getModel() {
        return model;
    }

    /**
     * 注册事件
     */
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void reset() {
        this.itemIndex = 0;
        EventBus.getDefault().unregister(this);
    }

    /**
     * 计算报销金额总数
     */
    private void updateTotal() {
        // Sums the amount string of each child whose value is an ApprovalOptionsModel and skips
        // empty amounts, e.g. "12.50" and "3" give 15.50; a non-numeric amount makes the
        // BigDecimal constructor throw NumberFormatException.
        BigDecimal total = new BigDecimal(0);
        for (Map.Entry<String, IElement<ApprovalOptionsModel>> entry : children.entrySet()) {
            IElement<ApprovalOptionsModel> element = entry.getValue();
            if (element != null) {
                // For item elements this call also stamps the current time into the item model's
                // date.
                Object valueTemp = element.getValue();
                if (valueTemp instanceof ApprovalOptionsModel) {
                    ApprovalOptionsModel value = (ApprovalOptionsModel) valueTemp;
                    if (!TextUtils.isEmpty(value.getAmount())) {
                        total = total.add(new BigDecimal(value.getAmount()));
                    }
                }
            }
        }
        // Stores the sum on this element's own model so it travels with the form data.
        model.setAmount(total.toPlainString());
        titleAmount.setText(StringUtils.formatMoney(total, true));
    }

    /**
     * 添加子项
     */
    public void addChild(ApprovalOptionsModel model) {
        addChildItem(model);
    }

    /**
     * 获取子项数量
     */
    public int getChildCount() {
        return children.size();
    }

    /**
     * 设置点击能力
     */
    public void setEditable(boolean editable) {
        // Only items created after this call see the new flag, since it is passed to each item's
        // constructor.
        this.editable = editable;
    }

    /**
     * 订阅新增子项点击事件
     */
    public void onEvent(ChildItemAddEvent event) {
        // Events for other child forms are ignored by comparing the key with this element's id.
        if (elementId.equals(event.key)) {
            addChildItem(event.data);
        }
    }

    /**
     * 订阅子项删除点击事件
     */
    public void onEvent(MultiDelEvent event) {
        if (elementId.equals(event.key)) {
            removeChild(event.data);
        }
    }

    /**
     * 订阅子项编辑点击事件
     */
    public void onEvent(MultiEditEvent event) {
        if (elementId.equals(event.key)) {
            editChild(event.data);
        }
    }

    /**
     * 添加一条报销子项
     */
    private void addChildItem(ApprovalOptionsModel model) {
        if (model == null) {
            return;
        }
        // Mutates the passed model, e.g. id "exp" with itemIndex 2 becomes "exp-2"; a null id
        // becomes "null-2".
        model.setId(model.getId() + "-" + itemIndex);// 生成唯一id
        IElement<ApprovalOptionsModel> item = new ReimburseChildItemElement(context, amountSimplification, model, elementName, elementId, editable);
        children.put(model.getId(), item);
        addChildView(item.getView());
        itemIndex++;
    }

    /**
     * 删除一条报销子项
     */
    private void removeChild(ApprovalOptionsModel model) {
        if (model == null) {
            return;
        }
        // The event's model must carry the generated id, such as "exp-2", or nothing is removed.
        if (children.containsKey(model.getId())) {
            children.remove(model.getId());
            refreshChildViews();
            EventBus.getDefault().post(new ReimburseDataChangeEvent(elementId));
        }
    }

    /**
     * 编辑一条报销子项
     */
    private void editChild(ApprovalOptionsModel model) {
        if (model == null) {
            return;
        }
        if (children.containsKey(model.getId())) {
            ((ReimburseChildItemElement) children.get(model.getId())).bindModel(model);
            refreshTotal();
            EventBus.getDefault().post(new ReimburseDataChangeEvent(elementId));
        }
    }
}

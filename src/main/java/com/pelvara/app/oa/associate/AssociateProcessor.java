/*
 * Holds the set of relatable record types for one editing screen, keyed by type name, and keeps a
 * selection view and a detail view in step with their data. A Builder fills the map, and build()
 * registers the instance on the default EventBus and draws the detail rows. After that,
 * AssociateEvent posts arrive in onEvent, which merges or replaces a type's data and redraws.
 * applyRelateModel loads saved data, toRelateModel turns the map back into a RelateModel, and
 * setControlModel pushes per-type control values. build() leaves the instance registered, so the
 * owner must call unregister when done.
 */
package com.pelvara.app.oa.associate;

import android.content.Context;

import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.RelateControlModel;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.associate.view.AssociateDetailViewImpl;
import com.pelvara.app.oa.associate.view.AssociateSelectViewImpl;
import com.pelvara.app.oa.associate.view.IAssociateDetailView;
import com.pelvara.app.oa.associate.view.IAssociateSelectView;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AssociateProcessor {

    /**
     * Insertion-ordered, so the order in which types were added is the order in which rows are
     * drawn and offered for selection.
     */
    private Map<String, AssociateType> typeMap;
    /**
     * Set only by addTypes; when non-null it restricts and orders what showSelectView offers.
     */
    private String[] typeNames;
    private Context context;

    // 视图
    private IAssociateSelectView selectView;
    private IAssociateDetailView detailView;

    /**
     * When false, the selection view is not shown and incoming events are ignored; the value is
     * also handed to each type's detail row.
     */
    private boolean enabled = true;

    /**
     * Kept for reference; within this class it is only assigned.
     */
    private RelateControlModel controlModel;

    /**
     * Private so that instances come only from Builder, which also registers and refreshes them.
     */
    private AssociateProcessor(Context context) {
        this.context = context;
        typeMap = new LinkedHashMap<>();
        selectView = new AssociateSelectViewImpl(context);
        detailView = new AssociateDetailViewImpl(context);
    }

    public void register() {
        // EventBus throws when the same subscriber is registered twice, so this check turns a
        // repeat call into a no-op.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 是否所有数据都为空
     */
    public boolean isAllDataEmpty() {
        // Also returns true for an empty map; any type with at least one entry makes it false.
        Collection<AssociateType> associateTypes = typeMap.values();
        for (AssociateType associateType : associateTypes) {
            if (!associateType.data.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * 校验是否为空
     */
    public boolean isTypeEmpty(String type) {
        AssociateType associateType = typeMap.get(type);
        // An unknown type name counts as empty rather than failing.
        if (associateType == null) {
            return true;
        }
        return associateType.data.isEmpty();
    }

    /**
     * 显示类型选择视图
     */
    public void showSelectView() {
        if (selectView != null && enabled) {
            // With addTypes used, only those names are offered, in that order;
            // addTypes("task","customer") shows task before customer even if other types were
            // added.
            if (typeNames == null) {
                selectView.showAssociateTypes(typeMap);
            } else {
                showSelectedTypes(typeNames);
            }
        }
    }

    public void showSelectedTypes(String... selectTypes) {
        Map<String, AssociateType> selectedTypes = new LinkedHashMap<>();
        for (String type : selectTypes) {
            // Names with no entry in the map are skipped, so unknown names shrink the list instead
            // of adding nulls.
            if (typeMap.get(type) != null) {
                selectedTypes.put(type, typeMap.get(type));
            }
        }

        if (selectView != null && enabled) {
            selectView.showAssociateTypes(selectedTypes);
        }
    }

    /**
     * 点击类型
     *
     * @param type
     */
    public void onTypeClick(String type) {
        AssociateType associateType = typeMap.get(type);
        if (associateType != null) {
            // Always passes true, so the type opens its editable selection screen whatever the
            // enabled flag holds.
            associateType.onClick(context, associateType, true);
        }
    }

    public IAssociateDetailView getDetailView() {
        return detailView;
    }

    public AssociateType getType(String type) {
        return typeMap.get(type);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Redraws so that every detail row is updated with the new flag.
        refreshViews();
    }

    public static class Builder {

        private AssociateProcessor processor;

        public Builder(Context context) {
            processor = new AssociateProcessor(context);
        }

        public Builder setEnabled(boolean enabled) {
            // Sets the field directly without a redraw; build() redraws once at the end.
            processor.enabled = enabled;
            return this;
        }

        public Builder addType(AssociateType type) {
            // With false, the incoming object replaces any entry of the same name, so addType
            // after addTypes overrides the default created for that name.
            processor.replaceType(type, false);
            return this;
        }

        public Builder addTypes(String... types) {
            // Creates defaults only for missing names, so types added earlier with addType are
            // kept.
            processor.initTypes(types);
            return this;
        }

        public AssociateProcessor build() {
            // Registration happens here, so events posted before build() are not received.
            processor.register();
            processor.refreshViews();
            return processor;
        }
    }

    /**
     * 填充初始关联类型
     */
    private void initTypes(String... initTypes) {
        // Remembered for showSelectView as well as used to seed the map.
        this.typeNames = initTypes;
        for (String type : typeNames) {
            if (typeMap.get(type) == null) {
                typeMap.put(type, RelateModel.createType(type));
            }
        }
    }

    /**
     * 移除可删除的数据，并重置来源标记
     *
     * @param type
     */
    private void removeDeletableData(AssociateType type) {
        AssociateType toUpdate = typeMap.get(type.type);
        if (toUpdate == null) {
            return;
        }

        // Every remaining entry loses its control mark, and only entries flagged deletable are
        // dropped; for example, [A deletable, B fixed] becomes [B].
        Iterator<AssociateData> iterator = toUpdate.data.iterator();
        while (iterator.hasNext()) {
            AssociateData data = iterator.next();
            data.isFromControl = false;
            if (data.isCanDelete) {
                iterator.remove();
            }
        }
    }

    /**
     * 合并数据
     *
     * @param type
     * @param deleteNotInNew
     */
    private void mergeData(AssociateType type, boolean deleteNotInNew) {
        // Only the first incoming entry is merged. With old [X deletable, Y fixed] and new Y, X is
        // removed, Y keeps its place with the new control mark, and nothing is appended. With new
        // Z instead, X is removed and Z is appended after Y. A deletable old entry with the new id
        // is removed, and the new one is appended at the end.
        AssociateType toUpdate = typeMap.get(type.type);
        // 如果存在
        if (toUpdate != null && deleteNotInNew) {
            AssociateData newData = type.data.get(0);
            boolean isIn = false;
            Iterator<AssociateData> oldIterator = toUpdate.data.iterator();
            while (oldIterator.hasNext()) {
                AssociateData oldData = oldIterator.next();
                oldData.isFromControl = false;
                if (oldData.id.equals(newData.id)) {
                    isIn = true;
                    oldData.isFromControl = newData.isFromControl;
                    if (oldData.isCanDelete) {
                        isIn = false;
                    }
                }
                if (oldData.isCanDelete) {
                    oldIterator.remove();
                }
            }
            if (!isIn) {
                toUpdate.data.add(newData);
            }
        } else {
            // When there is no existing entry, or merging was not requested, the incoming type
            // object becomes the entry as it is.
            typeMap.put(type.type, type);
        }
    }

    /**
     * 添加单一类型
     *
     * @param type
     */
    private void replaceType(AssociateType type, boolean deleteNotInNew) {
        AssociateType toUpdate = typeMap.get(type.type);
        // When an entry exists and deleteNotInNew is true, the existing object is kept so its
        // generated row view survives, and only its list is swapped; otherwise the incoming object
        // is stored.
        if (toUpdate == null || !deleteNotInNew) {
            toUpdate = type;
        }
        // The list reference is shared, so later changes made through either type object show in
        // both.
        toUpdate.data = type.data;
        typeMap.put(toUpdate.type, toUpdate);
    }

    /**
     * 保存数据
     */
    public RelateModel toRelateModel() {
        RelateModel createModel = RelateModel.MapToRelatedModel(typeMap);
        // Same result as toRelateModel(false).
        return createModel.buildCreateJson(false);
    }

    public RelateModel toRelateModel(boolean isCreate) {
        RelateModel createModel = RelateModel.MapToRelatedModel(typeMap);
        return createModel.buildCreateJson(isCreate);
    }

    /**
     * 关联model转关联类型
     *
     * @param relateModel
     */
    public void applyRelateModel(RelateModel relateModel) {
        // Clearing first empties types the model does not mention; types it does mention are
        // replaced by the objects RelatedModelToMap returns.
        clearAllData();
        typeMap.putAll(RelateModel.RelatedModelToMap(this, relateModel));
        refreshViews();
    }

    /**
     * 设置新建数据关联权限
     *
     * @param controlModel 权限类
     */
   public void setControlModel(RelateControlModel controlModel) {
        // A null model is ignored and leaves the previous control values in place.
        if (controlModel == null) {
            return;
        }

        this.controlModel = controlModel;
        // Only these seven names receive control values, and only when they are present in the
        // map.
        setControlType("approval", controlModel.getApproval());
        setControlType("contract", controlModel.getContract());
        setControlType("customer", controlModel.getCustomer());
        setControlType("outdoor", controlModel.getOutdoor());
        setControlType("project", controlModel.getProject());
        setControlType("report", controlModel.getReport());
        setControlType("task", controlModel.getTask());

        refreshViews();
    }

    private void setControlType(String type, int controlType) {
        AssociateType associateType = getType(type);
        if (associateType != null) {
            associateType.setControlType(controlType);
        }
    }

    private void clearAllData() {
        Collection<AssociateType> associateTypes = typeMap.values();
        for (AssociateType type : associateTypes) {
            type.data.clear();
        }
    }

    /**
     * 更新
     */
    private void refreshViews() {
        // All rows are cleared and re-added in map order; a type's row view is built once and
        // reused on later refreshes.
        detailView.clearAllViews();
        Collection<AssociateType> associateTypes = typeMap.values();
        for (AssociateType type : associateTypes) {
            if (type.detailView == null) {
                type.detailView = type.generateDetailView(context, enabled);
            }
            detailView.updateAssociateType(type, enabled);
        }

    }

    /**
     * 关联事件
     *
     * @param event
     */
    public void onEvent(AssociateEvent event) {

        // While disabled, selections and removals coming from other screens are dropped.
        if (!enabled) {
            return;
        }

        // Selected with data merges the first entry; selected with empty data only drops deletable
        // entries; not selected replaces the list with the event's list.
        AssociateType associateType = event.getType();

        // 关联
        if (event.isSelected()) {
            // 合并数据
            if (associateType.data != null && !associateType.data.isEmpty()) {
                mergeData(associateType, true);
            } else {
                removeDeletableData(associateType);
            }
        } else {
            // 去除关联
            replaceType(associateType, true);
        }

        refreshViews();
    }

    /**
     * 设置数据权限
     *
     * @param typeName 类型名
     * @param showMeta 是否可查看
     */
    public void setShowMeta(String typeName, boolean showMeta) {
        AssociateType type = typeMap.get(typeName);
        if (type != null) {
            // Changes only the flag on each entry; views are not refreshed here.
            Iterator<AssociateData> iterator = type.getData().iterator();
            while (iterator.hasNext()) {
                AssociateData data = iterator.next();
                data.showMeta = showMeta;
            }
        }
    }
}

/*
 * Single-choice field that links an approval form to one project or one task, depending on the
 * model's external type, "projectSelect" or "taskSelect". Its value is a one-item list holding a
 * map with "id" and "name", and an optional field starts with a "无" item whose id is null. Picks
 * arrive as OnSimpleIdNameEvent on EventBus, which is registered in initData and unregistered in
 * reset. A project pick updates a project field or resets a task field, and a task pick updates a
 * task field. Each pick with a non-empty id also fetches the record over REST and posts it as an
 * AssociateEvent, while the change listener opens the list screen to make a new pick.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.ProjectAssociateType;
import com.pelvara.app.oa.associate.model.TaskAssociateType;
import com.pelvara.app.oa.projects.ApprovalSingleListActivity;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关联单选组件
 */
public class ProjectElement extends BaseElement {
    private boolean pendingInit = true;
    /**
     * Set on task fields by project picks and onlyProjectId events. While it is empty, the task
     * picker will not open.
     */
    private String selectedProjectId;

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        return createTextView(context, inflater);
    }

    @Override
    protected void bindContent(View contentView, Object value) {
        formatSelection((TextView) contentView, (List) value);
    }

    @Override
    protected void setContentHint(View contentView, String hint) {
        setHintText((TextView) contentView, hint);
    }

    public ProjectElement(Context context, ApprovalOptionsModel model, boolean isEditable) {
        super(context, model, isEditable);
        // An optional field with no value gets the "无" item. That item is non-null, so the field
        // then no longer counts as empty.
        if (isEmpty() && !required) {
            setValue(Collections.singletonList(createNoneItem()));
        }

        if (isEditable) {
            // Only editable fields republish an existing selection as an association.
            loadSelectedAssociate();
        }
    }

    private void loadSelectedAssociate() {
        List<Map> map = (List<Map>) getValue();
        if (map != null && !map.isEmpty()) {
            // Only the first map is read. The "无" item has a null id, so nothing is fetched for
            // it.
            String id = (String) map.get(0).get("id");
            if (TextUtils.isEmpty(id)) return;

            String type = model.propertiesExternalType();
            // Any external type other than the two checked here loads nothing.
            if ("projectSelect".equals(type)) {
                loadProjectAssociate(id);
            } else if ("taskSelect".equals(type)) {
                loadTaskAssociate(id);
            }
        }
    }

    @Override
    protected IChangeDataListener<List<Map>> createChangeListener() {
        return new RadioOnChangeDateListener();
    }

    @Override
    public void initData() {
        super.initData();
        EventBus.getDefault().register(this);
    }

    @Override
    public void reset() {
        super.reset();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(OnSimpleIdNameEvent event) {
        String selfType = this.model.propertiesExternalType();
        String id = event.id;
        if ("projectSelect".equals(event.type)) {
            if ("projectSelect".equals(selfType)) {
                List<Map> list = (List<Map>) getValue();
                // Re-picking the current id is ignored. A null id never matches, so it always goes
                // on to clear the field.
                if (id != null && list != null && !list.isEmpty() && TextUtils.equals(id, (String) list.get(0).get("id"))) {
                    return;
                }
                if (TextUtils.isEmpty(id)) {
                    // With no id there is nothing to fetch, so a fresh ProjectAssociateType with
                    // no data list set is posted instead.
                    EventBus.getDefault().post(new AssociateEvent(new ProjectAssociateType(), true));
                } else {
                    loadProjectAssociate(id);
                }
                // The value changes at once; the fetch only posts its AssociateEvent later when
                // the response comes back.
                selectItem(id, event.name);
            } else if ("taskSelect".equals(selfType)) {
                // On a task field a project pick is a change of scope. Picking the same project
                // again is ignored.
                if (id != null && TextUtils.equals(id, selectedProjectId)) {
                    return;
                }
                EventBus.getDefault().post(new AssociateEvent(new TaskAssociateType(), true));

                // The new project is stored first, then the value is cleared and set to "无", so a
                // task chosen under the old project is dropped.
                selectedProjectId = id;
                setValueAndNotify(null, false);
                setValueAndNotify(Collections.singletonList(createNoneItem()), false);
            }
        } else if ("taskSelect".equals(event.type) && "taskSelect".equals(selfType)) {
            // Same flow as a project pick on a project field, but for a task field receiving a
            // task pick.
            List<Map> list = (List<Map>) getValue();
            if (id != null && list != null && !list.isEmpty() && TextUtils.equals(id, (String) list.get(0).get("id"))) {
                return;
            }

            if (TextUtils.isEmpty(id)) {
                EventBus.getDefault().post(new AssociateEvent(new TaskAssociateType(), true));
            } else {
                loadTaskAssociate(id);
            }
            selectItem(id, event.name);
        } else if ("onlyProjectId".equals(event.type) && "taskSelect".equals(selfType)) {
            // Only records the project, without clearing the current task.
            if (!TextUtils.equals(id, selectedProjectId)) {
                selectedProjectId = id;
            }
        }
    }

    private void selectItem(String id, String name) {
        // The id may be null or empty, for example when a pick is cleared.
        Map info = new HashMap<>(2);
        info.put("id", id);
        info.put("name", name);
        setValueAndNotify(Collections.singletonList(info), false);
    }

    private void loadTaskAssociate(String id) {
        // On success the task becomes one AssociateData marked as coming from this control and
        // deletable, posted in a single-item list. On error only a toast appears and the value
        // stays.
        PelvaraRestClient.getRequest(String.format("api/project/projects/tasks/%s", id))
                .enqueue(new WbgResponseCallback<WbgResponse<TaskListItem>>() {
            @Override
            public void onSuccess(WbgResponse<TaskListItem> response) {
                AssociateData data = response.data.toAssociateData();
                data.isFromControl = true;
                data.isCanDelete = true;

                TaskAssociateType type = new TaskAssociateType();
                List<AssociateData> list = new ArrayList<>();
                list.add(data);
                type.setDataList(list);

                AssociateEvent associateEvent = new AssociateEvent(type, true);
                EventBus.getDefault().post(associateEvent);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                App.showToast(errorMessage);
            }
        });
    }

    private void loadProjectAssociate(String id) {
        // Same flow as loadTaskAssociate, but for a project, converted with
        // ProjectModel.convertAssociate.
        PelvaraRestClient.getRequest(String.format("project/projects/%s", id))
                .enqueue(new WbgResponseCallback<WbgResponse<ProjectModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ProjectModel> response) {
                        AssociateData data = ProjectModel.convertAssociate(response.data);
                        data.isFromControl = true;
                        data.isCanDelete = true;

                        ProjectAssociateType type = new ProjectAssociateType();
                        List<AssociateData> list = new ArrayList<>();
                        list.add(data);
                        type.setDataList(list);

                        AssociateEvent associateEvent = new AssociateEvent(type, true);
                        EventBus.getDefault().post(associateEvent);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        App.showToast(errorMessage);
                    }
                });
    }

    @NonNull
    private Map createNoneItem() {
        // The id is null so that loadSelectedAssociate and the pickers treat this item as no
        // selection, while "无" is still displayed.
        Map<String, String> none = new HashMap<>(2);
        none.put("id", null);
        none.put("name", "无");
        return none;
    }

    @Override
    protected boolean isArrowVisible() {
        // Read-only fields hide the arrow, since tapping them opens no picker.
        return editable;
    }

    protected TextView createTextView(Context context, LayoutInflater inflater) {
        TextView customTextView = createTextView(context);
        // Multi-line, so long project or task names wrap instead of being cut off.
        customTextView.setSingleLine(false);
        return customTextView;
    }

    protected void setHintText(TextView contentView, String hint) {
        // The hint argument is ignored; a fixed prompt is used.
        contentView.setHint("请选择");
    }

    @Override
    public boolean isEmpty() {
        return value == null;
    }

    private class RadioOnChangeDateListener implements IChangeDataListener<List<Map>> {
        @Override
        public void onDataChanged(List<Map> newData) {
            if ("projectSelect".equals(model.propertiesExternalType())) {
                // Opens the picker with the current id, or null when the list is empty. The "无"
                // item also yields null.
                String itemId = CollectionUtils.isNullOrEmptyList(newData) ? null : (String) newData.get(0).get("id");
                ApprovalSingleListActivity.runActivity(context, model.propertiesExternalType(), itemId, null);
            } else if ("taskSelect".equals(model.propertiesExternalType())) {
                // A task can be picked only within a known project. The picker receives the
                // project id and the current task id.
                if (TextUtils.isEmpty(selectedProjectId)) {
                    App.showToast("请先选择一个项目");
                } else {
                    String itemId = CollectionUtils.isNullOrEmptyList(newData) ? null : (String) newData.get(0).get("id");
                    ApprovalSingleListActivity.runActivity(context, model.propertiesExternalType(), selectedProjectId, itemId);
                }
            }
        }
    }

    protected void formatSelection(TextView view, List<Map> values) {
        if (CollectionUtils.isNullOrEmptyList(values)) {
            view.setText(null);
        } else {
            Map map = values.get(0);
            // Text is set only when both keys exist, so the "无" item shows "无". A map missing
            // either key leaves the previous text in place.
            if (map.containsKey("id") && map.containsKey("name")) {
                view.setText((String) map.get("name"));
            }
        }
    }

    @Override
    protected void onModelBound(ApprovalOptionsModel newModel) {
        if (newModel == null) return;

        if (newModel.getValue() != null) {
            if (newModel.getValue() instanceof List) {
                List values = (List) newModel.getValue();
                // Only the first entry is kept, and only if it is a Map; an empty list or a
                // non-map first entry clears the value.
                if (CollectionUtils.isNullOrEmptyList(values) || !(values.get(0) instanceof Map)) {
                    setValueAndNotify(null, false);
                } else {
                    setValueAndNotify(Collections.singletonList((Map) values.get(0)), false);
                }
            }
            // Set whenever the bound value is non-null, even when that value is not a List and was
            // ignored.
            pendingInit = false;
        }
    }
}

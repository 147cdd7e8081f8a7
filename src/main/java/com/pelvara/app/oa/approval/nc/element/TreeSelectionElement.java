/*
 * Lets the user pick entries from a tree, holding the value as a list of maps with "id", "name"
 * and the node's extras, shown as names joined by "、". A LinkageEvent with enabled set delivers
 * the tree options into selectedTrees and clears a value that no longer fits them. One without
 * enabled carries a value to set directly. Tapping opens TreeSelectActivity with the tree and the
 * current ids, and its callback turns the picked ids back into maps through findNodeMap. The
 * element listens on EventBus from initData until reset.
 */
package com.pelvara.app.oa.approval.nc.element;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.activity.TreeSelectActivity;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.nc.model.TreeModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形下拉列表
 */
public class TreeSelectionElement extends BaseElement {
    /**
     * The tree options. This list stays empty until a linkage event supplies them, and both the
     * picker and every id lookup use it.
     */
    private List<TreeModel> selectedTrees = new ArrayList<>();

    /*-----------------------------Override Methods------------------------------------*/

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        return createTextView(context, inflater);
    }

    @Override
    protected void bindContent(View contentView, @Nullable Object o) {
        setTextFromList((TextView) contentView, (List<Map<String, Object>>) o);
    }

    @Override
    protected void setContentHint(View contentView, String hint) {
        setHintText((TextView) contentView, hint);
    }

    public TreeSelectionElement(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void reset() {
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(final LinkageEvent event) {
        // Because && binds tighter than ||, an event matches when its value equals this element's
        // position, or when its value is the marker "linkage_key_from_position" and its label
        // equals this element's position.
        if(event.getValue().equals(getPosition())
                || event.getValue().equals("linkage_key_from_position")
                && event.getLabel().equals(this.model.propertiesPosition())) {
            Object data = event.getExtra();
            // An enabled event replaces the tree. Malformed data leaves the tree empty, and the
            // current value is then checked against the new tree.
            if(event.isEnabled()) {
                try {
                    List<Map> rawData = (List<Map>) data;
                    selectedTrees.clear();
                    for (Map map : rawData) {
                        selectedTrees.add(TreeModel.fromMap(map));
                    }
                } catch (Exception ignored) {
                    selectedTrees.clear();
                }
                clearUnselectedValue();
            } else {
                try {
                    // A list is used as it is, a single map is wrapped in a list, and a String is
                    // taken as a node id in the current tree. Any other type is ignored.
                    if (data instanceof List) {
                        setValueAndNotify((List<Map<String, Object>>) data, false);
                    } else if (data instanceof Map) {
                        List<Map<String, Object>> temp = new ArrayList<>();
                        temp.add((Map<String, Object>) data);
                        setValueAndNotify(temp, false);
                    } else if (data instanceof String) {
                        List<Map<String, Object>> temp = new ArrayList<>();
                        // An id missing from the tree adds an empty map, so the value is not empty
                        // yet shows no name.
                        temp.add(findNodeMap(selectedTrees, (String) data));
                        setValueAndNotify(temp, false);
                    }
                } catch (ClassCastException ignored) {

                }
            }
        }
    }

    @Override
    protected boolean isArrowVisible() {
        return editable;
    }

    @Override
    protected IChangeDataListener<List<Map<String, Object>>> createChangeListener() {
        return new IChangeDataListener<List<Map<String, Object>>>() {
            @Override
            public void onDataChanged(List<Map<String, Object>> newData) {
                // Single choice holds only when the select type is "0". A null type allows
                // multiple choice.
                boolean singleChoice = model != null && model.propertiesSelectType() != null
                        ? "0".equals(model.propertiesSelectType()) : false;
                final TreeSelectActivity.Param param = new TreeSelectActivity.Param();
                param.singleCheck = singleChoice;
                param.title = model.getName();
                // The picker gets the tree list itself, together with the ids of the current
                // value.
                param.models = selectedTrees;
                param.selectedKeys = getSelectedIds();
                param.callback = new TreeSelectActivity.ISelectData() {
                    @Override
                    public boolean onDataSelected(List<String> data) {
                        setValueAndNotify(buildSelectedMaps(data), true);
                        return true;
                    }
                };
                TreeSelectActivity.runActivity(context, param);
            }
        };
    }

    /**
     * create contentView into container
     */
    protected TextView createTextView(Context context, LayoutInflater inflater) {
        return createTextView(context);
    }

    protected void setHintText(TextView textView, String hint) {
        textView.setHint(hint);
    }

    @Override
    public boolean isEmpty() {
        // A list holding only empty maps still counts as filled.
        return value == null || ((List<Map<String, Object>>) value).isEmpty();
    }

    @Override
    protected void onModelBound(ApprovalOptionsModel model) {
        if(model == null) {
            return;
        }
        // A list value keeps only its Map entries and drops the rest. A single map is wrapped in a
        // list. Without either, an existing value is set again, so the view is refreshed without
        // notifying listeners.
        if(model.getValue() != null && model.getValue() instanceof List<?>) {
            // form append from relates
            List<Object> data = (List<Object>) model.getValue();
            List<Map<String, Object>> converted = new ArrayList<>();
            for (Object o : data) {
                if(o instanceof Map)
                    converted.add((Map<String, Object>) o);
            }
            setValueAndNotify(converted, false);
        } else if (model.getValue() instanceof Map) {
            List<Map<String, Object>> temp = new ArrayList<>();
            temp.add((Map<String, Object>)model.getValue());
            setValueAndNotify(temp, false);
        } else if (value != null){
            setValueAndNotify(value, false);
        }
    }

    /*-----------------------------Private Methods------------------------------------*/

    protected void setTextFromList(TextView textView, @Nullable List<Map<String, Object>> list) {
        if(list == null)
            textView.setText("");
        else
            textView.setText(joinNames(list));
    }

    private void clearUnselectedValue() {
        // Keeps the value only when every entry has a String "id" found in the new tree. If the
        // value or the tree is empty, the value is cleared. With no value yet there is nothing to
        // keep or clear.
        if (value == null) {
            return;
        }
        if (!((List<Map<String, Object>>) value).isEmpty() && !selectedTrees.isEmpty()) {
            List<Map<String, Object>> list = (List<Map<String, Object>>) value;
            for (Map<String, Object> map : list) {
                if (map.containsKey("id") && map.get("id") instanceof String
                        && containsNodeId(selectedTrees, (String) map.get("id"))) {
                    continue;
                }
                setValueAndNotify(new ArrayList<Map<String, Object>>(), true);
                return;
            }
        } else {
            setValueAndNotify(new ArrayList<Map<String, Object>>(), true);
        }
    }

    /**
     * Searches depth-first through children and returns at the first node whose id matches.
     */
    private boolean containsNodeId(List<TreeModel> models, String nodeId) {
        for (TreeModel tree : models) {
            if (nodeId.equals(tree.getNodeId())) {
                return true;
            }
            if (tree.hasChildren() && containsNodeId(tree.getChildren(), nodeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips maps without "name". Example: [{name:A}, {id:1}, {name:B}] gives "A、B".
     */
    private String joinNames(List<Map<String, Object>> value) {
        if (value == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        String separator = "";
        for (Map<String, Object> map : value) {
            if (map.containsKey("name")) {
                builder.append(separator);
                builder.append(map.get("name"));
                separator = "、";
            }
        }
        return builder.toString();
    }

    private List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        List<Map<String, Object>> value = (List<Map<String, Object>>) getValue();
        if (value != null) {
            for (Map<String, Object> map : value) {
                if (map.containsKey("id")) {
                    // "id" values are converted to String.
                    Object id = map.get("id");
                    // An entry whose "id" is null still adds a null id to the list.
                    ids.add(id == null ? null : String.valueOf(id));
                }
            }
        }
        return ids;
    }

    /**
     * Builds one map per picked id in the picker's order. An id not in the tree gives an empty
     * map.
     */
    private List<Map<String, Object>> buildSelectedMaps(List<String> ids) {
        List<Map<String, Object>> newValue = new ArrayList<>();
        for (String id : ids) {
            newValue.add(findNodeMap(selectedTrees, id));
        }
        return newValue;
    }

    /**
     * Searches depth-first and stops at the first match. "id" and "name" are set first, and the
     * node's extras are copied after them, so an extra named "id" or "name" overwrites them. An
     * unknown id returns an empty map.
     */
    private Map<String, Object> findNodeMap(List<TreeModel> models, String nodeId) {
        Map<String, Object> resultMap = new HashMap<>();
        for (TreeModel model : models) {
            if (nodeId.equals(model.getNodeId())) {
                resultMap.put("id", model.getNodeId());
                resultMap.put("name", model.getName());
                for (Map.Entry<String, Object> entry : model.getExtras().entrySet()) {
                    resultMap.put(entry.getKey(), entry.getValue());
                }
                break;
            } else if (model.hasChildren()) {
                resultMap = findNodeMap(model.getChildren(), nodeId);
                if (!resultMap.isEmpty()) {
                    break;
                }
            }
        }
        return resultMap;
    }
}

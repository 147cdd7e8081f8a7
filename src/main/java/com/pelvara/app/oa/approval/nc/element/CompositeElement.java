/*
 * Builds one form control out of child elements and runs linkage between those children.
 * initChildren sorts the child option models, seeds them from the composite's saved Map value,
 * creates each child through BaseFormFactory, and records each child's actions and execution
 * actions by child key. When a child with actions reports a change, triggerActions either posts a
 * request built from child values and the action items, or, when there is no URL, reads the
 * trigger child's own value. Both routes end in notifyLinkage, which posts LinkageEvents to the
 * target children and may request a formula calculation. getView lazily stacks the child views
 * vertically.
 */
package com.pelvara.app.oa.approval.nc.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.approval.base.BaseFormFactory;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.event.ChildFormSumEvent;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.nc.model.Actions;
import com.pelvara.app.oa.approval.nc.model.ExecutionAction;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.util.DeathLoginUtil;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompositeElement implements IElement {

    private Context context;

    private ApprovalOptionsModel model;

    /**
     * Keyed by child model key in sorted order, whereas getValues keys by each child's getName().
     */
    private Map<String, IElement> elements = new LinkedHashMap<>();  //子控件
    /**
     * Only children whose actions are not fully empty get an entry here, and only those children
     * get a change listener.
     */
    private Map<String, Actions> actions = new LinkedHashMap<>();   //联动事件
    /**
     * Every child key gets an entry holding whatever propertiesExecutionActions returned for it;
     * triggerActions and notifyLinkage look up target children here.
     */
    private Map<String, List<ExecutionAction>> executionActions = new LinkedHashMap<>(); //子控件init时动作

    private View view;

    private boolean readOnly;

    /**
     * Stays true unless the model arrived with a Map value. When false, notifyLinkage skips
     * setValue events raised by the "control" trigger, so saved values are not replaced.
     */
    private boolean defaultValue = true;    //是否为默认值

    public CompositeElement(Context context,
                            ApprovalOptionsModel model, boolean readOnly) {
        this.context = context;
        this.model = model;
        this.readOnly = readOnly;

        // A forbidden composite is built as editable whatever readOnly was passed, and that flag
        // is also handed to every child.
        if (model.propertiesForbidden()) {
            this.readOnly = false;
        }

        // Children must exist before getView, getValues or checkValid are used, so they are
        // created here in the constructor.
        initChildren();
    }

    //获取值
    @Override
    public Object getValue() {
        return getValues();
    }

    /**
     * Keys are each child's getName(). The order follows the sorted child order because elements
     * is a LinkedHashMap.
     */
    public Map<String, Object> getValues() {
        Map<String, Object> values = new LinkedHashMap<>();
        for (IElement element : elements.values()) {
            values.put(element.getName(), element.getValue());
        }
        return values;
    }

    @Override
    public boolean checkValid() {
        // Any child that fails its check fails the whole composite, before the stock check runs.
        for (IElement e : elements.values()) {
            if (!e.checkValid()) {
                return false;
            }
        }

        // The stock check sees child values keyed by child key, not by child name. Any exception
        // from the check counts as valid.
        if (model.propertiesAssetControl()) {
            Map<String, Object> data = new HashMap<>();
            for (Map.Entry<String, IElement> entry : elements.entrySet()) {
                data.put(entry.getKey(), entry.getValue().getValue());
            }
            try {
                return DeathLoginUtil.checkReceiveStock(data);
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Reports empty only when no child element was created.
        return elements == null || elements.size() == 0;
    }

    @Override
    public String getType() {
        return "control";
    }

    @Override
    public String getName() {
        return model.getId() != null ? model.getId() : "";
    }

    @Override
    public View getView() {
        if (view == null) {
            buildLayout();
        }
        return view;
    }

    @Override
    public ApprovalOptionsModel getModel() {
        return model;
    }

    @Override
    public String getPosition() {
        // Falls back to the object's toString() when the id is null or empty, so a position string
        // is always returned.
        return TextUtils.isEmpty(model.getId()) ? toString() : model.getId();
    }

    /**
     * Child changes are handled by the listeners set in initChildren, so an outside listener is
     * not kept.
     */
    @Override
    public void setOnDataChangedListener(OnDataChangedListener listener) {
    }

    @Override
    public void reset() {
    }

    private void initChildren() {
        // Only String keys of the saved value are kept; for example, a saved value {"amount"=5}
        // later seeds the child whose key is "amount".
        Map<String, Object> inits = new HashMap<>();
        if (model.getValue() instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) model.getValue()).entrySet()) {
                Object key2 = entry.getKey();
                if (key2 instanceof String) {
                    inits.put((String) key2, entry.getValue());
                }
            }
            defaultValue = false;
        }

        List<ApprovalOptionsModel> list = model.propertiesChildren();
        // With no child models the composite stays empty, and the project event and control
        // trigger below do not run.
        if (CollectionUtils.isNullOrEmptyList(list)) {
            return;
        }

        // Sorting first fixes the order of elements, and with it the layout order and the order of
        // getValues.
        DataPreprocessUtil.sortOptions(list);
        // Inside this loop, model is the child model, while this.model is the composite's own
        // model.
        for (ApprovalOptionsModel model : list) {
            // A child with no saved entry gets null as its value.
            model.setValue(inits.get(model.getKey()));
            // In read-only mode a child is marked read-only only when the composite's model says
            // so, while each child's forbidden flag copies the child's own propertiesReadOnly.
            if (readOnly) {
                if (this.model.propertiesReadOnly()) {
                    model.setReadonly(true);
                }
                model.setPropertiesForbidden(model.propertiesReadOnly());
            }
            Actions actions = model.propertiesActions();
            if (!isActionsEmpty(actions)) {
                this.actions.put(model.getKey(), actions);
            }
            executionActions.put(model.getKey(), model.propertiesExecutionActions());

            // A null from the factory skips the child, but its actions and execution actions stay
            // recorded.
            IElement element = BaseFormFactory.createElement(context, model, readOnly);
            if (element == null) {
                continue;
            }
            if (this.actions.containsKey(model.getKey())) {
                element.setOnDataChangedListener(new OnDataChangedListener() {
                    @Override
                    public void onDataChanged(String value) {
                        triggerActions(value, CompositeElement.this.actions.get(value));
                    }
                });
            }
            elements.put(model.getKey(), element);
        }

        // For each saved entry whose key ends in "project", the id and name of the first item in
        // its list are broadcast as an OnSimpleIdNameEvent.
        for (Map.Entry<String, Object> entry : inits.entrySet()) {
            if (entry.getKey().endsWith("project")) {
                LinkedTreeMap<String, ?> origin = (LinkedTreeMap<String, ?>) ((ArrayList<?>) entry.getValue()).get(0);
                EventBus.getDefault().post(new OnSimpleIdNameEvent("onlyProjectId", (String) origin.get("id"), (String) origin.get("name")));
            }
        }

        // In read-only mode, a composite whose own actions have a title runs them once at build
        // time, using "control" (the value of getType) as the trigger name.
        Actions actions = model.propertiesActions();
        if (readOnly && !TextUtils.isEmpty(actions.getTitle())) {
            triggerActions("control", actions);
        }
    }

    /**
     * Called once from getView; children appear in the sorted order of elements.
     */
    private void buildLayout() {
        LinearLayout _ll = new LinearLayout(context);
        _ll.setOrientation(LinearLayout.VERTICAL);
        for (IElement element : elements.values()) {
            _ll.addView(element.getView());
        }
        view = _ll;
    }

    /**
     * 联动控制
     *
     * @param mSetType 联动需求的主动方控件type键
     * @param actions  主动方控件配置的联动请求参数
     */
    private void triggerActions(final String mSetType, final Actions actions) {
        // The URL is the actions' type if set, otherwise "access/func/" plus the title; for
        // example, title "getStock" gives "access/func/getStock". With neither, the local branch
        // below is used.
        String url = "";
        if (!TextUtils.isEmpty(actions.getType())) {
            url = actions.getType();
        } else if (!TextUtils.isEmpty(actions.getTitle())) {
            url = String.format("access/func/%s", actions.getTitle());
        }

        if (!"".equals(url)) {
            Map<String, Object> params = buildRequestParams(mSetType, actions.getActionItems());
            JSONObject requestJson = new JSONObject();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // A null parameter becomes an empty JSON array when asset control is on; otherwise
                // the whole request is dropped and nothing is notified.
                if (value == null){
                    if (model.propertiesAssetControl()){
                        value = new ArrayList<Object>();
                    } else{
                        return;
                    }
                }
                // List values are sent as JSON arrays in which each Map item is replaced by its
                // "id" entry, so [{"id":"7","name":"A"}] is sent as ["7"].
                if (value instanceof List) {
                    JSONArray array = new JSONArray();
                    for (Object o : (List<?>) value) {
                        if (o instanceof Map) {
                            JsonHelp.addObject(array, ((Map<?, ?>) o).get("id"));
                        } else {
                            JsonHelp.addObject(array, o);
                        }
                    }
                    JsonHelp.putObject(requestJson, entry.getKey(), array);
                } else {
                    JsonHelp.putObject(requestJson, entry.getKey(), entry.getValue());
                }
            }

            PelvaraRestClient.postRequest(url)
                    .setTag(context)
                    .setJsonBody(requestJson.toString())
                    .enqueue(new WbgResponseCallback<WbgResponse<Map<String, Object>>>() {
                        @Override
                        public void onSuccess(WbgResponse<Map<String, Object>> response) {
                            super.onSuccess(response);
                            if (response == null || response.data == null) {
                                return;
                            }
                            // Only status "0" counts as success, and its "data" map goes to
                            // notifyLinkage with the action names as targets. Any other status
                            // shows the server's message if one is given.
                            if ("0".equals(response.data.get("status"))) {
                                Map<String, Object> data;
                                try {
                                    data = (Map<String, Object>) response.data.get("data");
                                } catch (ClassCastException e) {
                                    data = new HashMap<>();
                                }
                                notifyLinkage(mSetType, data, actions.getActionNames());
                            } else {
                                if (response.data.containsKey("message")) {
                                    Toast.makeText(context,
                                            (String) response.data.get("message"),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
        } else if (!"".equals(mSetType)) {
            // With no URL, the linkage data is taken from the trigger child's own current value
            // instead of from the server.
            Map<String, Object> linkageData = new HashMap<>();

            Map<?, ?> mSetData;
            for (String actionName : actions.getActionNames()) {
                // For each target, only the first execution action named after the trigger is
                // used, because of the break below.
                for (ExecutionAction action : executionActions.get(actionName)) {
                    if (mSetType.equals(action.getName())) {
                        Map<String, String> params = action.getParams();
                        Object data = elements.get(mSetType).getValue();
                        // From a non-empty list only the first item is read, copying the entries
                        // named by setValue and setData. For example, setValue "name" with value
                        // [{"id":"7","name":"A"}] gives {"name"="A"}, while a String value is
                        // stored under the setValue name.
                        if (data instanceof List && ((List) data).size() != 0) {
                            mSetData = (Map<?, ?>) ((List) data).get(0);
                            for (Map.Entry<?, ?> entry : mSetData.entrySet()) {
                                if (params.containsKey("setValue") && ((String) params.get("setValue")).equals(entry.getKey())) {
                                    linkageData.put(params.get("setValue"), entry.getValue());
                                }
                                if (params.containsKey("setData") && ((String) params.get("setData")).equals(entry.getKey())) {
                                    linkageData.put(params.get("setData"), entry.getValue());
                                }
                            }
                            break;
                        } else if (data instanceof String) {
                            linkageData.put(params.get("setValue"), data);
                        }
                        break;
                    }
                }
            }

            notifyLinkage(mSetType, linkageData, actions.getActionNames());
        }
    }

    /**
     * 动作联动
     *
     * @param mSetType 主动联动组件
     * @param items    动作参数
     * @return 接入网络层的请求参数
     */
    private Map<String, Object> buildRequestParams(String mSetType, List<Object> items) {
        // Null or empty items yield an empty map, so the request body becomes "{}".
        Map<String, Object> requestParams = new HashMap<>();
        if (items == null || items.isEmpty()) {
            return requestParams;
        }

        for (Object item : items) {
            // A String item makes the request carry the current user id and tenant id, and stops
            // reading any remaining items.
            if (item instanceof String) {
                requestParams.put("id", Account.getInstance().getUserId());
                requestParams.put("tenantId", model.propertiesTenantId());
                break;
            } else if (item instanceof Map) {
                Map<?, ?> means = (Map<?, ?>) item;
                // The request key comes from "name", else from "outName", else it stays empty.
                String requestKey = "";
                if (means.containsKey("name")) {
                    requestKey = (String) means.get("name");
                } else if (means.containsKey("outName")) {
                    requestKey = (String) means.get("outName");
                }

                // With "value", the trigger child's value is used: Strings as they are, Long and
                // Integer as strings, a Map through copyMappedValues, and a List by its first
                // item. An empty list adds nothing for this item.
                if (means.containsKey("value")) {
                    Object data = elements.get(mSetType).getValue();
                    String value = (String) means.get("value");
                    if (data instanceof String) {
                        requestParams.put(requestKey, data);
                    } else if (data instanceof Long) {
                        requestParams.put(requestKey, String.valueOf(data));
                    } else if (data instanceof Integer) {
                        requestParams.put(requestKey, String.valueOf(data));
                    } else if (data instanceof Map) {
                        copyMappedValues(requestParams, (Map<?, ?>) data, requestKey, value);
                    } else if (data instanceof List) {
                        List<?> list = (List<?>) data;
                        if (list.isEmpty()) {
                            continue;
                        }
                        Object _tmp = list.get(0);
                        if (_tmp instanceof String) {
                            requestParams.put(requestKey, _tmp);
                        } else if (_tmp instanceof Map) {
                            copyMappedValues(requestParams, (Map<?, ?>) _tmp, requestKey, value);
                        }
                    }
                } else if (means.containsKey("key")) {
                    // With "key", the mapping is applied to all child values keyed by child key.
                    String key = (String) means.get("key");
                    Map<String, Object> data = new HashMap<>();
                    for (Map.Entry<String, IElement> entry : elements.entrySet()) {
                        data.put(entry.getKey(), entry.getValue().getValue());
                    }
                    copyMappedValues(requestParams, data, requestKey, key);
                }
            }
        }

        return requestParams;
    }


    /**
     * 映射表单取值，一对一复制参数
     *
     * @param dest  目标参数表
     * @param data  源请求数据
     * @param key   目标参数表键
     * @param value 映射表单参数列表
     */
    private void copyMappedValues(Map<String, Object> dest, Map<?, ?> data, String key, String value) {
        Map<String, String> mapped = new HashMap<>();

        // Both strings are split on "%" and paired by position; for example, key "a%b", value
        // "x%y" and data {x=1} put only a=1 into dest, since y is absent.
        StringTokenizer keyTokens = new StringTokenizer(key, "%");
        StringTokenizer valueTokens = new StringTokenizer(value, "%");

        // 表单映射数量不一致时不复制
        if (keyTokens.countTokens() != valueTokens.countTokens()) {
            return;
        }

        while (keyTokens.hasMoreElements()) {
            // A repeated key token keeps the last value token paired with it.
            mapped.put(keyTokens.nextToken(), valueTokens.nextToken());
        }

        for (Map.Entry<String, String> map : mapped.entrySet()) {
            if (data.containsKey(map.getValue())) {
                dest.put(map.getKey(), data.get(map.getValue()));
            }
        }
    }


    /**
     * 联动消息通知
     *
     * @param actions 子控件key集合
     * @param data    联动结果数据
     */
    private void notifyLinkage(String byName, Map<String, Object> data, List<String> actions) {
        // Each action is a target child key; keys with no execution actions are skipped.
        for (String action : actions) {
            if (!executionActions.containsKey(action)) {
                continue;
            }
            for (ExecutionAction execution : executionActions.get(action)) {
                // Only execution actions named after the trigger, on children that exist, produce
                // events. A setData event carries flag true and a setValue event carries flag
                // false; each is addressed by the target child's position and carries the result
                // entry named by the param, or null if that entry is absent.
                if (byName.equals(execution.getName()) && elements.containsKey(action)) {
                    Map<String, String> params = execution.getParams();
                    if (params.containsKey("setData")) {
                        Object value = data.get(params.get("setData"));
                        EventBus.getDefault().post(new LinkageEvent(byName, elements.get(action).getPosition(), value, true));
                    }
                    if (params.containsKey("setValue")
                            && (defaultValue || !"control".equals(byName))) {
                        Object value = data.get(params.get("setValue"));
                        EventBus.getDefault().post(new LinkageEvent(byName, elements.get(action).getPosition(), value, false));
                    }
                }
            }
            // 如果action == formulaKey，发起计算请求
            if (action.equals(model.propertiesFormulaKey())) {
                EventBus.getDefault().post(MathEvent.buildCalculate(model.getId()));
                // A ChildFormSumEvent carrying the composite's position is posted only when
                // propertiesInformula is set.
                if (model.propertiesInformula()) {
                    EventBus.getDefault().post(new ChildFormSumEvent(model.propertiesPosition()));
                }
            }
        }
    }

    /**
     * Actions count as empty only when title, type, items and names are all empty; the item and
     * name lists are expected to be non-null.
     */
    private boolean isActionsEmpty(Actions actions) {
        return TextUtils.isEmpty(actions.getTitle()) && TextUtils.isEmpty(actions.getType())
                && actions.getActionItems().isEmpty() && actions.getActionNames().isEmpty();
    }
}

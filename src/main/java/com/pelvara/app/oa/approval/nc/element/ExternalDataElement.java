/*
 * Wraps one concrete form element chosen from the model's external type, and passes value,
 * validation, emptiness, view, position and listener calls on to it. initElement fills a missing
 * key from the id, maps the external type string to a number, and builds the matching element. In
 * read-only mode it then posts to the URL taken from the model's actions. On success, it
 * broadcasts the returned "data" and "value" as LinkageEvents aimed at the wrapped element's
 * position.
 */
package com.pelvara.app.oa.approval.nc.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.element.AmountEditElement;
import com.pelvara.app.oa.approval.element.CheckBoxElement;
import com.pelvara.app.oa.approval.element.ContactSelectElement;
import com.pelvara.app.oa.approval.element.DateTimeElement;
import com.pelvara.app.oa.approval.element.SelectElement;
import com.pelvara.app.oa.approval.element.TextEditElement;
import com.pelvara.app.oa.approval.element.TimeGroupElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.nc.model.Actions;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ExternalDataElement implements IElement<Object> {

    private Context context;

    /**
     * Stays null when the external type maps to -1; getType then returns an empty string.
     */
    private IElement element;
    private View view;

    private ApprovalOptionsModel model;
    private boolean readOnly;
    /**
     * The model id, or the model key when the id is empty; getName returns it, or an empty string
     * if it is null.
     */
    private String key;

    /**
     * Cleared when the model already has a value, so a fetched default is not posted over it.
     */
    private boolean defaultPending = true;      //是否需要获取默认值标记

    public ExternalDataElement(Context context,
                               ApprovalOptionsModel model, boolean readOnly) {
        this.context = context;
        this.model = model;
        this.readOnly = readOnly;
        this.key = TextUtils.isEmpty(model.getId()) ? model.getKey() : model.getId();

        initElement();
    }

    //获取值
    @Override
    public Object getValue() {
        return element.getValue();
    }

    @Override
    public String getType() {
        return element != null ? element.getType() : "";
    }

    @Override
    public boolean checkValid() {
        return element.checkValid();
    }

    @Override
    public boolean isEmpty() {
        return element.isEmpty();
    }

    @Override
    public String getName() {
        return key != null ? key : "";
    }

    @Override
    public View getView() {
        if (view == null) {
            createView();
        }
        return view;
    }

    @Override
    public ApprovalOptionsModel getModel() {
        return model;
    }

    @Override
    public void setOnDataChangedListener(OnDataChangedListener listener) {
        element.setOnDataChangedListener(listener);
    }

    /**
     * 初始化控件
     * 外部数据初始化或只读状态
     */
    private void initElement() {
        // 如果有初始化，则不需要再填充默认选项
        if (model.getValue() != null) {
            defaultPending = false;
        }
        // The key is filled from the id before the element is built, so events that use
        // model.getKey() have a source name.
        if (TextUtils.isEmpty(model.getKey())) {
            model.setKey(model.getId());
        }
        // In read-only mode the forbidden flag copies the model's read-only property.
        if (readOnly) {
            model.setPropertiesForbidden(model.propertiesReadOnly());
        }

        // 外部数据类型转换为控件类型编号
        int key = 0;
        // This local key hides the field. Types map to the numbers 1 to 14; "departmentSelect"
        // keeps 0 and so is built like "contactSelect", "org" and "scopeList", while any other
        // string gives -1 and no element.
        switch (model.propertiesExternalType()) {
            case "amount":
                key = 12;
                break;
            case "number":
                key = 9;
                break;
            case "textarea":
                key = 10;
                break;
            case "period":
                key = 8;
                break;
            case "externalSelect":
                key = 4;
                break;
            case "org":
                key = 2;
                break;
            case "url":
                key = 11;
                break;
            case "date":
                key = 5;
                break;
            case "time":
                key = 6;
                break;
            case "radio":
                key = 13;
                break;
            case "contactSelect":
                key = 1;
                break;
            case "departmentSelect":
                break;
            case "checkbox":
                key = 14;
                break;
            case "datetime":
                key = 7;
                break;
            case "scopeList":
                key = 3;
                break;
            default:
                key = -1;
                break;
        }
        // Numbers 0 to 3 give a TreeSelectionElement when propertiesSelectByTree is set, otherwise
        // a ContactSelectElement, while "externalSelect" (4) always gives a TreeSelectionElement.
        switch (key) {
            case 0:
            case 1:
            case 2:
            case 3: {
                if (this.model.propertiesSelectByTree()) {
                    element = new TreeSelectionElement(context, this.model, this.readOnly);
                } else {
                    element = new ContactSelectElement(context, model, readOnly);
                }
                break;
            }
            case 4:
                element = new TreeSelectionElement(context, model, readOnly);
                break;
            // Date, time and datetime all use DateTimeElement with the same model.
            case 5:
            case 6:
            case 7: {
                element = new DateTimeElement(context, model, readOnly);
                break;
            }
            case 8:
                element = new TimeGroupElement(context, model, readOnly);
                break;
            // "number" (9) passes true as the extra TextEditElement argument, while "textarea" and
            // "url" use the three-argument form.
            case 9:
                element = new TextEditElement(context, model, readOnly, true);
                break;
            case 10:
            case 11: {
                element = new TextEditElement(context, model, readOnly);
                break;
            }
            case 12:
                element = new AmountEditElement(context, model, readOnly);
                break;
            case 13:
                element = new SelectElement(context, model, readOnly);
                break;
            case 14:
                element = new CheckBoxElement(context, model, readOnly);
                break;
            default:
                break;
        }

        // 只读情况下去需求接口
        if (readOnly) {
            // Only read-only elements fetch external data, and the fetch starts after element is
            // assigned, because the callback reads its position.
            fetchExternalData();
        }
    }

    private void createView() {
        // Reuses the wrapped element's view, taken lazily on the first getView call.
        view = element.getView();
    }

    /**
     * 只读状态下的表单请求接口
     */
    private void fetchExternalData() {
        Actions actions = model.propertiesActions();
        // Runs only when the actions have no action names. The URL is the type, else
        // "access/func/" plus the title (title "listUnits" gives "access/func/listUnits"); with
        // neither, nothing is sent.
        if (actions.getActionNames().isEmpty()) {
            String url = "";
            if (!TextUtils.isEmpty(actions.getType())) {
                url = actions.getType();
            } else if (!TextUtils.isEmpty(actions.getTitle())) {
                url = String.format("access/func/%s", actions.getTitle());
            }

            if (!"".equals(url)) {
                PelvaraRestClient.postRequest(url)
                        .setTag(context)
                        .setJsonBody("{}")
                        .enqueue(new WbgResponseCallback<WbgResponse<Map<String, Object>>>() {
                            @Override
                            public void onSuccess(WbgResponse<Map<String, Object>> response) {
                                super.onSuccess(response);
                                if (response == null || response.data == null) {
                                    return;
                                }

                                // Status "0" is success, and a null "data" becomes an empty map,
                                // so applyExternalData then posts nothing. Any other status
                                // briefly shows the server message if one is present.
                                if ("0".equals(response.data.get("status"))) {
                                    Map<String, Object> data;
                                    try {
                                        data = (Map<String, Object>) response.data.get("data");
                                    } catch (ClassCastException e) {
                                        data = new HashMap<>();
                                    }
                                    if (data == null) {
                                        data = new HashMap<>();
                                    }
                                    applyExternalData(data);
                                } else {
                                    if (response.data.containsKey("message")) {
                                        Toast.makeText(context,
                                                (String) response.data.get("message"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * 填充外部请求结果到子控件中
     */
    private void applyExternalData(Map<String, Object> data) {
        // A non-null "data" entry is posted with flag true, sent from the model key to the wrapped
        // element's position.
        if (data.containsKey("data")
                && data.get("data") != null) {
            EventBus.getDefault().post(new LinkageEvent(model.getKey(), element.getPosition(), data.get("data"), true));
        }
        // The "value" entry is posted with flag false only when the model asks for a default and
        // no initial value was given; for example, a null model value with
        // propertiesNeedDefaultValue true lets {"value"="X"} through.
        if (data.containsKey("value")
                && data.get("value") != null
                && model.propertiesNeedDefaultValue()
                && defaultPending) {
            EventBus.getDefault().post(new LinkageEvent(model.getKey(), element.getPosition(), data.get("value"), false));
        }
    }

    @Override
    public String getPosition() {
        return element.getPosition();
    }

    @Override
    public void reset() {
    }
}

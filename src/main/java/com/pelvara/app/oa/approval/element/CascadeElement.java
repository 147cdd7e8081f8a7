/*
 * Lets the user pick a value from a tree of options, shown as one multi-line text and chosen in a
 * dialog that loads the tree one level at a time. The value is a CascadeData chain, where each
 * node's first child is the next level down. Tapping the element builds the dialog once, with this
 * element as its data fetcher; fetchElement loads the children of a level, and fetchSelected loads
 * the options for each level of an existing selection. A choice in the dialog comes back through
 * onSelect and becomes the new value.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.CascadeList;
import com.pelvara.app.oa.approval.view.cascade.CascadeData;
import com.pelvara.app.oa.approval.view.cascade.CascadeDialog;
import com.pelvara.app.oa.approval.view.cascade.CascadeSelectListener;
import com.pelvara.app.oa.approval.view.cascade.ICascadeFetcher;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 层叠选择元素
 */

public class CascadeElement extends BaseElement implements CascadeSelectListener, ICascadeFetcher {
    private static final String TAG = "CascadeElement";
    private CascadeDialog cascadeDialog;
    private FragmentManager fragmentManager;

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        return createTextView(context, inflater);
    }

    @Override
    protected void bindContent(View contentView, Object value) {
        setCascadeText((TextView) contentView, (CascadeData) value);
    }

    @Override
    protected void setContentHint(View contentView, String type) {
        setTextValue((TextView) contentView, type);
    }

    @Override
    public Object getValue() {
        return copyValue();
    }

    public CascadeElement(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
        // The dialog needs a support FragmentManager, which is available only when the host is a
        // BaseActivity.
        if(context instanceof BaseActivity){
            BaseActivity baseActivity = (BaseActivity) context;
            fragmentManager = baseActivity.getSupportFragmentManager();
        }
    }

    /**
     * Keeps only id and display name; null entries are skipped, and a node with no display name
     * keeps whatever name CascadeData starts with.
     */
    private List<CascadeData> toCascadeData(List<ApprovalOptionsModel> optionsModels) {
        List<CascadeData> temp = new ArrayList<>();
        if (optionsModels == null) {
            return temp;
        }
        for (ApprovalOptionsModel modelData : optionsModels) {
            if (modelData == null) {
                continue;
            }
            CascadeData cascadeData = new CascadeData();
            cascadeData.id = modelData.getId();
            if (!TextUtils.isEmpty(modelData.propertiesDisplayName())) {
                cascadeData.name = modelData.propertiesDisplayName();
            }
            temp.add(cascadeData);
        }
        return temp;
    }

    @Override
    protected IChangeDataListener<CascadeData> createChangeListener() {
        return new IChangeDataListener<CascadeData>() {
            @Override
            public void onDataChanged(CascadeData cascadeParentMode) {
                // The dialog is built on the first tap and reused afterwards; each time it is
                // shown, its selection is reset to the current value.
                if (cascadeDialog == null) {
                    String title = "请选择";
                    if (model != null) {
                        title = TextUtils.isEmpty(model.propertiesDisplayName()) ? model.getName() : model.propertiesDisplayName();
                    }
                    cascadeDialog = new CascadeDialog.CascadeDialogBuilder()
                            .withCascadeData(model == null ? "" : model.id)
                            .withTitle(title)
                            .withSelectedData((CascadeData) value)
                            .withEmptyHint("暂无内容～请联系管理员添加")
                            .withFetcher(CascadeElement.this)
                            .build();
                    cascadeDialog.setSelectListener(CascadeElement.this);
                }
                cascadeDialog.setSelectedData((CascadeData) value);
                cascadeDialog.show(fragmentManager, TAG);
            }
        };
    }

    @Override
    public void fetchElement(CascadeData parent, final int parentId, final int level, final ICascadeFetcherCallback callback) {
        String formId = model.getId();
        // Only the part of the form id before the first dash is used, so "abc-2" becomes "abc" for
        // the top level.
        if (formId.contains("-")) {
            formId = formId.substring(0, formId.indexOf("-"));
        }
        // The top level is requested by the element's own id and type; deeper levels use the
        // parent node's id with the fixed type "cascadeElement".
        String id = level == 0 ? formId : parent.id;
        String type = level == 0 ? model.type : "cascadeElement";
        PelvaraRestClient.getRequest(String.format("options/cascadeChildren/%s?elementType=%s", id, type))
                .enqueue(new WbgResponseCallback<WbgResponse<CascadeList>>() {
                    @Override
                    public void onSuccess(WbgResponse<CascadeList> response) {
                        if (response != null && response.data != null) {
                            List<CascadeData> temp = toCascadeData(response.data.data);
                            if (callback != null) {
                                // Reported only on a successful response with data; a response
                                // without data leaves the callback unanswered.
                                callback.onElementFetched(temp, parentId, level, null);
                            }
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        if (callback != null) {
                            // Parent id and level of -1 mark a failed fetch to the dialog.
                            callback.onElementFetched(null, -1, -1, null);
                        }
                    }
                });
    }

    @Override
    public void fetchSelected(CascadeData cascadeData, final ICascadeFetchSelectedCallback callback) {
        if (model == null && callback != null) {
            callback.onSelectedFetched(null);
            return;
        }
        if (cascadeData == null && callback != null) {
            callback.onSelectedFetched(null);
            return;
        }

        // Builds the chain of ids: the model id first, then the id of each selected node down the
        // first-child path.
        JSONArray formIds = new JSONArray();
        if (model != null) {
            JsonHelp.addObject(formIds, model.getId());
        }
        appendIds(formIds, cascadeData);

        JSONArray ids = new JSONArray();
        try {
            // The last id is dropped because the deepest selected node has no children to load;
            // for example, [form, a, b] is sent as [form, a].
            for (int i = 0; i < formIds.length() - 1; i++) {
                JsonHelp.addObject(ids, formIds.get(i));
            }
        } catch (JSONException e) {
            PelvaraLog.error(TAG, e.getMessage());
        }
        JSONObject params = new JSONObject();
        JsonHelp.putObject(params, "elements", ids);

        PelvaraRestClient.postRequest("options/reeditCascade")
                .setTag(context)
                .setJsonBody(params.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<Map<String, List<ApprovalOptionsModel>>>>(){
                    @Override
                    public void onSuccess(WbgResponse<Map<String, List<ApprovalOptionsModel>>> response) {
                        super.onSuccess(response);
                        if (response != null && response.data != null && callback != null) {
                            Map<String, List<CascadeData>> result = new HashMap<>();
                            // Each key's option list is converted separately so the dialog can
                            // fill every level at once.
                            for (String key : response.data.keySet()) {
                                result.put(key, toCascadeData(response.data.get(key)));
                            }
                            callback.onSelectedFetched(result);
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        if (callback != null) {
                            callback.onSelectedFetched(null);
                        }
                    }
                });
    }

    @Override
    public void onSelect(CascadeData cascadeData, List<Integer> positions) {
        // The dialog passes the chosen chain; positions are not used.
        setValueAndNotify(cascadeData, true);
    }

    @Override
    protected void onModelBound(ApprovalOptionsModel optionsModel) {
        // An empty string counts as no value; any other non-null value is passed through JSON and
        // back to turn maps into a CascadeData.
        if (optionsModel != null && optionsModel.getValue() != null &&
                (!(optionsModel.getValue() instanceof String) ||
                        !TextUtils.isEmpty((String) optionsModel.getValue()))) {
            CascadeData data = (CascadeData) Convert.fromJson(Convert.toJson(optionsModel.getValue()), CascadeData.class);
            setValueAndNotify(data, false);
        } else {
            setValueAndNotify(null, false);
        }
    }

    protected TextView createTextView(Context context, LayoutInflater inflater) {
        TextView contentView = createTextView(context);
        contentView.setSingleLine(false);
        return contentView;
    }

    protected void setTextValue(TextView contentView, String hint) {
        contentView.setText(hint);
    }

    protected void setCascadeText(TextView contentView, CascadeData data) {
        if (data != null) {
            contentView.setText(data.getTextString());
        } else {
            contentView.setText("");
        }
    }

    public CascadeData copyValue() {
        return copyData((CascadeData) value);
    }

    /**
     * Recurses through every child; a null source yields an empty node instead of null.
     */
    private CascadeData copyData(CascadeData source) {
        CascadeData target = new CascadeData();
        if (source != null) {
            target.id = source.id;
            target.name = source.name;
            List<CascadeData> children = new ArrayList<>();
            for (CascadeData child: source.children) {
                children.add(copyData(child));
            }
            target.children = children;
        }
        return target;
    }

    @Override
    public boolean isEmpty() {
        // Checks the stored value, not the copy from getValue, which is never null.
        return value == null;
    }

    private void appendIds(JSONArray array, CascadeData data) {
        if (array == null) {
            return;
        }
        if (data == null) {
            return;
        }
        JsonHelp.addObject(array, data.id);
        // Follows only the first child at each level, matching the single-path shape of a
        // selection.
        if (data.children != null && !data.children.isEmpty()) {
            appendIds(array, data.children.get(0));
        }
    }
}

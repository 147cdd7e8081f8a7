/*
 * Builds form rows for custom CRM fields inside one LinearLayout, and turns the server's JSON for
 * field definitions, saved values and field rules into model lists. Each public create method may
 * first set one of two flags, marginPending or hideDivider, and then calls createFieldView. That
 * method picks a text-entry row for types 1 and 4 and a selection row for every other type, adds
 * the row to the container and returns it. The static parsers hold no state: parseCustomFields
 * reads the definitions first and then lays the saved values over them by id, and buildSortList
 * uses its result to offer sorting on type-7 fields.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Sort;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmCustomFieldController {

    /**
     * Read only by createEditText when a row is built, so call setEditable before creating rows;
     * rows that already exist keep their old setting, and selection rows never read it.
     */
    private boolean editable;
    /**
     * One-shot flag: the next row created gets a 30 px top margin, and the flag is then cleared,
     * so only that one row is offset.
     */
    private boolean marginPending;
    /**
     * Unlike marginPending, this flag is never cleared in this class, so once a hidden-divider
     * method is called, every later row from this controller is drawn without its divider.
     */
    private boolean hideDivider;
    private Context context;
    private LinearLayout container;

    public CrmCustomFieldController(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
    }

    /**
     * Use this for the first row of a visual group; the margin goes only to the row built by this
     * call.
     */
    public View createTopMarginView(CrmCustomFieldModel model) {
        marginPending = true;
        return createFieldView(model);
    }

    public View createHiddenDividerView(CrmCustomFieldModel model) {
        hideDivider = true;
        return createFieldView(model);
    }

    public View createTopMarginHiddenDividerView(CrmCustomFieldModel model) {
        marginPending = true;
        hideDivider = true;
        return createFieldView(model);
    }

    public View createView(CrmCustomFieldModel model) {
        return createFieldView(model);
    }

    /**
     * Any type other than 1 or 4, including unknown ones, gets a selection row.
     */
    private View createFieldView(CrmCustomFieldModel model) {
        // 1: 文本输入, 4: 数字输入, 其余为选择项
        switch (model.type) {
            case 1:
            case 4:
                return createEditText(model);
            default:
                return createSelectItemView(model);
        }
    }

    private CrmCustomEditText createEditText(CrmCustomFieldModel model) {
        CrmCustomEditText etField = new CrmCustomEditText(context, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in pixels, so this gap is 30 px on every screen density.
        if (marginPending) {
            params.topMargin = 30;
            marginPending = false;
        }
        etField.setLayoutParams(params);
        if (hideDivider) {
            etField.showDivider(false);
        } else {
            etField.showDivider(true);
        }
        etField.setEditable(editable);
        if (model.hideRightArrow) {
            etField.hideRightArrow();
        }
        etField.setTitle(model.name);
        etField.setText(model.value);
        // Only a value of exactly 1 marks the field as required; 0 or any other number leaves it
        // optional.
        etField.setRequired(model.required == 1);
        // Type 1 accepts up to 5000 characters of multi-line text. Type 4 accepts up to 16
        // characters of decimal digits; because the signed flag is absent, the keyboard gives no
        // minus sign.
        switch (model.type) {
            case 1:
                etField.setMaxLength(5000);
                etField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case 4:
                etField.setMaxLength(16);
                etField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }
        container.addView(etField);
        return etField;
    }

    private CrmCustomSelectItemView createSelectItemView(CrmCustomFieldModel model) {
        CrmCustomSelectItemView itemView = new CrmCustomSelectItemView(context, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (marginPending) {
            params.topMargin = 30;
            marginPending = false;
        }
        itemView.setLayoutParams(params);
        if (hideDivider) {
            itemView.showDivider(false);
        } else {
            itemView.showDivider(true);
        }
        if (model.hideRightArrow) {
            itemView.hideArrow();
        }
        itemView.setTitle(model.name);
        itemView.setRequired(model.required == 1);
        // Type 7 shows its raw value passed through DateUtils.formatDate. Types 10 and 11 list the
        // names of the selected options. Every other type shows no content, even when a value is
        // set.
        if (model.type == 7) {
            itemView.setContent(DateUtils.formatDate(model.value));
        } else if (model.type == 10
                || model.type == 11) {
            if (model.optionList.selectedItemList != null && !model.optionList.selectedItemList.isEmpty()) {
                // Selected names joined with "、", for example A and B give "A、B"; when no item is
                // selected the content is left unset.
                StringBuilder builder = new StringBuilder();
                int length = model.optionList.selectedItemList.size();
                for (int i = 0; i < length; i++) {
                    builder.append(model.optionList.selectedItemList.get(i).getName());
                    builder.append("、");
                }
                // Always true here because of the emptiness check above; it removes the
                // one-character separator left after the last name.
                if (length > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                itemView.setContent(builder.toString());
            }
        }
        container.addView(itemView);
        return itemView;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Returns an empty list when the definition JSON is empty. A JSONException is printed and
     * swallowed, so the caller gets whatever models were built before the failure, which can be a
     * partial list.
     */
    public static ArrayList<CrmCustomFieldModel> parseCustomFields(String customFieldModelJson, String customFieldValueModelJson) {
        ArrayList<CrmCustomFieldModel> models = new ArrayList<>();
        if (TextUtils.isEmpty(customFieldModelJson)) {
            return models;
        }
        try {
            JSONArray array = new JSONArray(customFieldModelJson);
            int count = array.length();
            for (int j = 0; j < count; j++) {
                JSONObject object = array.getJSONObject(j);
                CrmCustomFieldModel model = new CrmCustomFieldModel();
                // A missing id defaults to 0, and a missing orderIndex defaults to the field's
                // position j in the array.
                model.id = object.optInt("id", 0);
                model.type = object.optInt("type");
                model.name = object.optString("name", "");
                // This starting value from the definition is replaced below only when the value
                // JSON has a non-empty entry for the same id.
                model.value = object.optString("content", "");
                model.orderIndex = object.optInt("orderIndex", j);
                model.required = object.optInt("required", 0);
                // Option items are set only when both optionList and its optionItemList exist;
                // otherwise the model keeps whatever option list it was created with.
                JSONObject optionObject = object.optJSONObject("optionList");
                if (optionObject != null) {
                    JSONArray optionArray = optionObject.optJSONArray("optionItemList");
                    if (optionArray != null) {
                        ArrayList<DictItem> optionItems = new ArrayList<>();
                        int optionCount = optionArray.length();
                        for (int n = 0; n < optionCount; n++) {
                            JSONObject optionEntity = optionArray.getJSONObject(n);
                            DictItem item = new DictItem();
                            item.setId(optionEntity.optInt("id"));
                            item.setName(optionEntity.optString("name", ""));
                            item.setOrderIndex(optionEntity.optInt("orderIndex"));
                            optionItems.add(item);
                        }
                        model.optionList.optionItemList = optionItems;
                    }
                }
                models.add(model);
            }
            // The value JSON is an object whose customValueItemList holds {id, value} pairs, and
            // these are matched to the models parsed above.
            if (!TextUtils.isEmpty(customFieldValueModelJson)) {
                JSONObject object = new JSONObject(customFieldValueModelJson);
                JSONArray customValueItemList = object.optJSONArray("customValueItemList");
                if (customValueItemList != null) {
                    int length = customValueItemList.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = customValueItemList.optJSONObject(i);
                        int id = jsonObject.optInt("id");
                        String value = jsonObject.optString("value");
                        // Skipping an empty value keeps the content that came from the definition.
                        if (TextUtils.isEmpty(value)) {
                            continue;
                        }
                        // 查找到对应的CrmCustomFieldModel
                        for (CrmCustomFieldModel model : models) {
                            if (model.id != id) {
                                continue;
                            }
                            // 查找到之后，把value的内容设置进去
                            if (model.type == 1
                                    || model.type == 4
                                    || model.type == 7) {
                                model.value = value;
                            } else {
                                String[] split = value.split(",");
                                List<Integer> ids = new ArrayList<>();
                                for (String s : split) {
                                    // Only pieces made entirely of digits count, so empty pieces,
                                    // pieces with spaces and negative numbers are ignored.
                                    if (s.matches("[0-9]+")) {
                                        ids.add(StringUtils.toInt(s));
                                    }
                                }
                                ArrayList<DictItem> selectedItemList = new ArrayList<>();
                                ArrayList<DictItem> optionItems = model.optionList.optionItemList;
                                for (int id1 : ids) {
                                    for (DictItem item : optionItems) {
                                        if (id1 == item.getId()) {
                                            selectedItemList.add(item);
                                            break;
                                        }
                                    }
                                }
                                model.optionList.selectedItemList = selectedItemList;
                            }
                            // Only the first model with this id gets the value; later models with
                            // the same id keep their definition content.
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * A Gson TypeToken gives the generic List<FieldRule> type for the conversion. Empty input or
     * any exception during conversion returns an empty list, because the rules are added only
     * after conversion succeeds.
     */
    public static ArrayList<FieldRule> parseFieldRules(String fieldRuleListJson) {
        ArrayList<FieldRule> fieldRuleList = new ArrayList<>();
        if (TextUtils.isEmpty(fieldRuleListJson)) {
            return fieldRuleList;
        }
        try {
            Type type = new TypeToken<List<FieldRule>>() { }.getType();
            List<FieldRule> remoteList = (List<FieldRule>) Convert.fromJson(fieldRuleListJson, type);
            if (ArrayUtils.isNotEmpty(remoteList)) {
                fieldRuleList.addAll(remoteList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fieldRuleList;
    }

    /**
     * One Sort entry is built for each type-7 field, in list order. Its orderType has the form
     * "id_type", so a field with id 12 gives "12_7", and its content is the field name followed by
     * "排序". A null or empty input list gives an empty result.
     */
    public static List<Sort> buildSortList(List<CrmCustomFieldModel> models) {
        List<Sort> sortList = new ArrayList<>();
        if (!ArrayUtils.isNotEmpty(models)) {
            return sortList;
        }
        for (CrmCustomFieldModel model : models) {
            if (model.type == 7) {
                Sort sort = new Sort();
                sort.title = model.name;
                sort.content = model.name + "排序";
                sort.orderType = model.id + "_" + model.type;
                sort.isDescFirstSelected = true;
                sort.visibility = 0;
                sortList.add(sort);
            }
        }
        return sortList;
    }
}

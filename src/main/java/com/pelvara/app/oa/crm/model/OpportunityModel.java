/*
 * Holds one sales opportunity as plain fields with getters and setters, plus two conversions
 * between its custom fields and JSON. analysisCustomField parses the customField text and writes
 * values into matching entries of customFieldList. Those field definitions must therefore already
 * be in the list before it runs. buildCreateJson goes the other way, turning the core fields and
 * every filled custom field into a JSONObject. Types 1, 4 and 7 travel as a plain value, and all
 * other types travel as comma-separated ids of the selected option items.
 */
package com.pelvara.app.oa.crm.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpportunityModel extends CrmModel {
    public String name;
    public String description;
    public String levelName;
    public String progressName;
    public String customerName;

    /**
     * Raw JSON text whose customValueItemList array holds {id, value} entries; it is read only by
     * analysisCustomField.
     */
    public String customField;
    /**
     * Field definitions. analysisCustomField fills their value or optionList.selectedItemList, and
     * buildCreateJson reads both back.
     */
    public List<CrmCustomFieldModel> customFieldList = new ArrayList<>();
    public List<String> operations = new ArrayList<>();

    public long customerId;
    /**
     * A value of 0 is treated as unset by buildCreateJson and left out of the JSON.
     */
    public long expectedTime;
    public long id;
    public long createdAt;
    public long updatedAt;
    /**
     * Sent as text rounded to at most two decimals by buildCreateJson.
     */
    public double expectedAmount;

    public int level;
    public int progress;
    public int progressId;
    /**
     * Compared with ProgressStageItem.id by the win and lose checks in Opportunity.
     */
    public int stageId;
    public int changesType;
    public int days;
    public int opportunityScore;

    public UserMeta customerOwnerIdInfo;
    public UserMeta ownerInfo;

    public String stageAmount;


    /**
     * Example: customField {"customValueItemList":[{"id":3,"value":"2,x,5"}]} with a type 2 field
     * of id 3, whose options have ids 2 and 5. That field ends with selectedItemList holding those
     * two options in that order, and "x" is dropped by the digit check.
     */
    public void analysisCustomField() {
        if (TextUtils.isEmpty(customField)) return;
        // Any parse failure, null entry or missing optionList lands in the catch below and stops
        // the remaining entries; fields set before it keep their values.
        try {
            JSONObject jsonObject = new JSONObject(customField);
            JSONArray array = jsonObject.optJSONArray("customValueItemList");
            if (array == null) return;
            for (int j = 0, n = array.length(); j < n; j++) {
                JSONObject obj = array.optJSONObject(j);
                // optInt gives 0 when id is missing, so such an entry can only match a field whose
                // id is 0.
                int id = obj.optInt("id");
                String value = obj.optString("value");
                // An entry with an empty value is skipped, and entries after it are still
                // applied.
                if (TextUtils.isEmpty(value) || customFieldList == null) continue;
                // Only the first field with a matching id is updated, because of the break at the
                // end of this loop.
                for (CrmCustomFieldModel item : customFieldList) {
                    if (item.id != id) continue;
                    // types 1, 4 and 7 carry a plain value; the others hold comma-separated option ids
                    if (!(item.type == 1 || item.type == 4 || item.type == 7)) {
                        String[] strArray = value.split(",");
                        List<Integer> selectedIds = new ArrayList<>();
                        for (String str : strArray) {
                            // Whole-string digit match, so pieces such as " 5" or "-1" are dropped
                            // instead of failing.
                            if (str.matches("[0-9]+"))
                                selectedIds.add(StringUtils.toInt(str));
                        }
                        List<DictItem> selectedItemList = new ArrayList<>();
                        // Candidate options come from optionList.optionItemList; a null optionList
                        // or item list goes to the catch.
                        List<DictItem> itemList = item.optionList.optionItemList;
                        // Output follows the order of ids in the value, not the option order. An
                        // id with no matching option is skipped, and a repeated id adds the same
                        // option twice.
                        for (Integer integer : selectedIds) {
                            int selectedId = integer;
                            for (DictItem i : itemList) {
                                if (selectedId == i.getId()) {
                                    selectedItemList.add(i);
                                    break;
                                }
                            }
                        }
                        // Replaces any earlier selection. The cast succeeds because
                        // selectedItemList was created as an ArrayList above.
                        item.optionList.selectedItemList = (ArrayList<DictItem>) selectedItemList;
                    } else item.value = value;
                    break;
                }
            }
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    /**
     * A null argument yields an empty JSONObject rather than null.
     */
    public static JSONObject buildCreateJson(OpportunityModel opportunity) {
        JSONObject obj = new JSONObject();
        if (opportunity == null) return obj;
        JsonHelp.putObject(obj, "name", opportunity.getName());
        JsonHelp.putLong(obj, "customerId", opportunity.getCustomerId());
        // Formats with at most two decimals and a dot separator whatever the device locale, and
        // sends the amount as a string. For example, 1234.5 becomes "1234.5" and 10.0 becomes
        // "10".
        JsonHelp.putObject(obj, "expectedAmount", new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(opportunity.getExpectedAmount()));
        // 0 counts as no expected time, and the key is left out.
        if (opportunity.getExpectedTime() != 0)
            JsonHelp.putLong(obj, "expectedTime", opportunity.getExpectedTime());
        JsonHelp.putInt(obj, "level", opportunity.getLevel());
        JsonHelp.putInt(obj, "progressId", opportunity.getProgressId());
        JsonHelp.putInt(obj, "stageId", opportunity.getStageId());
        String description = opportunity.getDescription();
        // A null description is replaced by "" before being put.
        JsonHelp.putObject(obj, "description", TextUtils.isEmpty(description) ? "" : description);
        JSONArray jsonArray = new JSONArray();
        if (opportunity.customFieldList != null) {
            for (CrmCustomFieldModel model : opportunity.customFieldList) {
                JSONObject item = new JSONObject();
                // Plain-value types are written only when their value is non-empty; empty fields
                // are left out of the array.
                if (model.type == 1 || model.type == 4 || model.type == 7) {
                    if (!TextUtils.isEmpty(model.value)) {
                        JsonHelp.putInt(item, "id", model.id);
                        JsonHelp.putInt(item, "type", model.type);
                        JsonHelp.putObject(item, "value", model.value);
                        jsonArray.put(item);
                    }
                } else {
                    // Option types are written only when at least one option is selected.
                    if (model.optionList.selectedItemList != null && model.optionList.selectedItemList.size() > 0) {
                        StringBuilder builder = new StringBuilder();
                        for (DictItem dictItem : model.optionList.selectedItemList) {
                            builder.append(dictItem.getId()).append(",");
                        }
                        // Removes the trailing comma. The size check above guarantees at least one
                        // comma, so ids 2 and 5 give "2,5".
                        builder.deleteCharAt(builder.length() - 1);
                        if (!TextUtils.isEmpty(builder.toString())) {
                            JsonHelp.putInt(item, "id", model.id);
                            JsonHelp.putInt(item, "type", model.type);
                            JsonHelp.putObject(item, "value", builder.toString());
                            jsonArray.put(item);
                        }
                    }
                }
            }
        }
        // The array is always wrapped as customValueList.customValueItemList, even when empty; the
        // inner key is the same one analysisCustomField reads.
        JSONObject value = new JSONObject();
        JsonHelp.putObject(value, "customValueItemList", jsonArray);
        JsonHelp.putObject(obj, "customValueList", value);
        return obj;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setExpectedAmount(double expectedAmount) {
        this.expectedAmount = expectedAmount;
    }

    public void setExpectedTime(long time) {
        this.expectedTime = time;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setProgressName(String progressName) {
        this.progressName = progressName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerOwnerIdInfo(UserMeta customerOwnerIdInfo) {
        this.customerOwnerIdInfo = customerOwnerIdInfo;
    }

    public void setOwnerInfo(UserMeta ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    public String getName() {
        return name;
    }

    public long getCustomerId() {
        return customerId;
    }

    public double getExpectedAmount() {
        return expectedAmount;
    }

    public long getExpectedTime() {
        return expectedTime;
    }

    public int getLevel() {
        return level;
    }

    public String getDescription() {
        return description;
    }

    public int getProgress() {
        return progress;
    }

    public long getId() {
        return id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getProgressName() {
        return progressName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public UserMeta getCustomerOwnerIdInfo() {
        return customerOwnerIdInfo;
    }

    public UserMeta getOwnerInfo() {
        return ownerInfo;
    }

    public int getProgressId() {
        return progressId;
    }

    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }

    public int getStageId() {
        return stageId;
    }

    public void setStageId(int stageId) {
        this.stageId = stageId;
    }

    public int getChangesType() {
        return changesType;
    }

    public void setChangesType(int changesType) {
        this.changesType = changesType;
    }

    /**
     * Stores the given list itself in place of the default empty list, so a null argument leaves
     * operations null.
     */
    public void setOperations(List<String> operations) {
        this.operations = operations;
    }

    public List<String> getOperations() {
        return operations;
    }
}

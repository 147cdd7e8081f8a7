/*
 * Represents one approval form element whose loosely typed properties map is read through typed
 * accessors. Each accessor falls back to a default when the map is null, the key is absent or the
 * value has the wrong type. The private helpers propertiesString, propertiesBoolean,
 * propertiesInteger and propertiesStringArray back the simple lookups, while the property setters
 * write flags into the same map, some of them negated. Nested children and items form a tree that
 * copy and copyForIndex clone recursively while sharing property values. Equality and hashing
 * depend on id alone.
 */
package com.pelvara.app.oa.approval.model;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.approval.nc.model.Actions;
import com.pelvara.app.oa.approval.nc.model.ExecutionAction;
import com.pelvara.app.oa.associate.model.RelateControlModel;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class ApprovalOptionsModel implements Serializable {
    /**
     * Key under which setPropertiesForbidden stores its flag inside properties, so the flag
     * travels with the map (copies included) and is read back by propertiesForbidden.
     */
    private static final String FORBIDDEN_KEY = "_forbidden_key";

    /**
     * Read as an int by propertiesWeight and carried over by both copy methods.
     */
    @Expose
    public String weight;
    @Expose
    public String id;
    @Expose
    public String key;
    @Expose
    public String name;
    @Expose
    public String type;
    /**
     * Holds the type a field had before setType replaced it; getTypeExpense fills it lazily, it
     * has no Expose annotation, and neither copy method carries it over.
     */
    public String typeExpense;
    @Expose
    public String amount;
    @Expose
    public String date;
    @Expose
    public String version; // 版本号
    @Expose
    public List<ApprovalOptionsModel> children; // 子表单
    @Expose
    public List<ApprovalOptionsModel> items;    // select框
    /**
     * Read by the properties* accessors, all except propertiesWeight; values may be strings,
     * booleans, lists or nested maps, so each accessor checks the value's type before using it.
     */
    @Expose
    public Map<String, Object> properties;
    /**
     * Held by reference, so copy and copyForIndex share the same object rather than cloning it.
     */
    @Expose
    public Object value;
    @Expose
    public List<HintModel> hints; // 显示的提示语

    @Expose
    public boolean viewable = true;    // 是否可见
    @Expose
    public boolean editable = false;   // 是否可编辑
    @Expose
    public boolean passThrough = false;// 默认不透传
    @Expose
    public RelateModel relate;
    @Expose
    private RelateControlModel relateControl;

    /**
     * Within this class it is only assigned by copy and copyForIndex, which carry it over from the
     * source model.
     */
    private boolean commentAble;    // 是否可以被评论

    /**
     * Starts with an empty insertion-ordered properties map and an empty children list, so
     * accessors and setters work at once; items stays null.
     */
    public ApprovalOptionsModel() {
        properties = new LinkedHashMap<>();
        children = new LinkedList<>();
    }

    /**
     * Leaves properties and children null, so the map-based getters return their defaults and the
     * property setters do nothing until setProperties is called.
     */
    public ApprovalOptionsModel(String id) {
        this.id = id;
    }

    /**
     * Uses the given map itself rather than a copy, so later property setters change the caller's
     * map too; version, amount, value and date get fixed starting values.
     */
    public ApprovalOptionsModel(String id, String name, String type, Map<String, Object> properties) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.version = "1";
        this.amount = "0.0";
        this.value = "";
        this.date = "";
        this.children = new ArrayList<>();
        this.properties = properties;
    }

    /**
     * Builds option entries from the items property, which may be a JSON string array or a list of
     * maps; a missing key or any other value type yields an empty list.
     */
    public List<ElementPropertyItem> propertiesItems() {
        List<ElementPropertyItem> list = new ArrayList<>();
        if (properties == null) {
            return list;
        }

        if (properties.containsKey("items")) {
            Object o = properties.get("items");
            if (o instanceof String) {
                // A string such as ["A","B"] becomes two entries built from those strings; if
                // parsing returns null the list stays empty.
                List<String> result = Convert.fromJson((String) o, new TypeToken<List<String>>() {
                }.getType());
                if (result != null) {
                    list = new ArrayList<>();
                    for (String string : result) {
                        list.add(new ElementPropertyItem(string));
                    }
                }
            } else if (o instanceof List) {
                // Entries that are not maps are skipped; inside a map each known key is cast
                // directly, so a value of another type, such as the string "true" for addInput,
                // throws a ClassCastException that is not caught here.
                for (Object child : (List<Object>) o) {
                    if (child instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) child;
                        ElementPropertyItem item = new ElementPropertyItem();
                        if (map.containsKey("addInput")) {
                            item.setEdit((Boolean) map.get("addInput"));
                        }
                        if (map.containsKey("selected")) {
                            item.setSelected((Boolean) map.get("selected"));
                        }
                        if (map.containsKey("value")) {
                            item.setValue((String) map.get("value"));
                        }
                        if (map.containsKey("addInputText")) {
                            item.setAddInputText((String) map.get("addInputText"));
                        }
                        if (map.containsKey("hrmLeaveType")) {
                            // hrmLeaveType is expected as a string and is converted with
                            // StringUtils.toInt.
                            item.setHrmLeaveType(StringUtils.toInt((String) map.get("hrmLeaveType")));
                        }
                        list.add(item);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Each string accessor like this one returns the property only when it is a String and
     * otherwise an empty string, never null.
     */
    public String propertiesValue() {
        return propertiesString("value");
    }

    public String propertiesDisplayName() {
        return propertiesString("displayName");
    }

    public String propertiesSelectType() {
        return propertiesString("selectType");
    }

    public String propertiesUnit() {
        return propertiesString("unit");
    }

    public String propertiesPlaceholder() {
        return propertiesString("placeholder");
    }

    public String propertiesFieldName() {
        return propertiesString("fieldName");
    }

    public String propertiesLabel1() {
        return propertiesString("label1");
    }

    public String propertiesLabel2() {
        return propertiesString("label2");
    }

    public String propertiesAccuracy() {
        return propertiesString("accuracy");
    }

    public String propertiesFormula() {
        return propertiesString("formula");
    }

    public String propertiesTenantId() {
        return propertiesString("tenantId");
    }

    public String propertiesExternalType() {
        return propertiesString("externalType");
    }

    public String propertiesFormulaKey() {
        return propertiesString("formulaKey");
    }

    public String propertiesSubformFormulaName() {
        return propertiesString("subformFormulaName");
    }

    public String propertiesFormulaMoreName() {
        return propertiesString("inFormulaMoreName");
    }

    public String propertiesDefaultValue() {
        return propertiesString("defaultValue");
    }

    public String propertiesCheckRoleKey() {
        return propertiesString("checkRoleKey");
    }

    /**
     * Joins the string entries of the position list with commas after passing each through
     * StringUtils.toInt, so ["3","5"] gives "3,5"; non-string entries are skipped, and a missing
     * or non-list value gives "".
     */
    public String propertiesPosition() {
        String result = "";
        String position;
        StringBuilder appends = new StringBuilder();

        if (properties == null) {
            return result;
        }
        if (properties.containsKey("position")) {
            Object o = properties.get("position");
            if (o instanceof List) {
                List<?> positions = (List<Object>) o;
                for (Object object :
                        positions) {
                    if (object instanceof String) {
                        position = "";
                        // If the conversion throws NumberFormatException the entry becomes empty
                        // but its comma is still added, so ["3","x","5"] would give "3,,5" in that
                        // case.
                        try {
                            position = String.valueOf(StringUtils.toInt((String) object));
                        } catch (NumberFormatException e) {
                        }
                        appends.append(position).append(",");
                    }
                }
                // Strips the trailing comma; the length check means a lone "," from one entry that
                // became empty leaves the result as "".
                if (appends.toString().endsWith(",") && appends.length() > 1) {
                    result = appends.substring(0, appends.length() - 1);
                }
            }
        }
        return result;
    }

    /**
     * Does nothing when properties is null, like the other property setters here.
     */
    public void setPropertiesForbidden(boolean forbidden) {
        if (properties != null) {
            properties.put(FORBIDDEN_KEY, forbidden);
        }
    }

    /**
     * Stored negated under forbidDelete, which propertiesDeletable negates back, so an element
     * with no entry counts as deletable.
     */
    public void setDeletable(boolean deletable) {
        if (properties != null) {
            properties.put("forbidDelete", !deletable);
        }
    }

    /**
     * Uses the same negated pairing as setDeletable, through forbidAdd and propertiesAddable.
     */
    public void setAddable(boolean addable) {
        if (properties != null) {
            properties.put("forbidAdd", !addable);
        }
    }

    public void setCreateSubformNum(boolean value) {
        if (properties != null) {
            properties.put("createSubformNum", value);
        }
    }


    public void setReadonly(boolean readonly) {
        if (properties != null) {
            properties.put("readonly", readonly);
        }
    }

    /**
     * Boolean accessors accept only real Boolean values; a string such as "true" falls back to the
     * default, which is false unless a different default is passed below.
     */
    public boolean propertiesRequird() {
        return propertiesBoolean("required", false);
    }

    public boolean propertiesEnabled() {
        return propertiesBoolean("enabled", false);
    }

    public boolean propertiesIsAmount() {
        return propertiesBoolean("isAmount", false);
    }

    public boolean propertiesInformula() {
        return propertiesBoolean("inFormula", false);
    }

    public boolean propertiesInFormulaMore() {
        return propertiesBoolean("inFormulaMore", false);
    }

    public boolean propertiesIscaserequired() {
        return propertiesBoolean("isCaseRequired", false);
    }

    public boolean propertiesReasonHidden() {
        return propertiesBoolean("reasonHidden", false);
    }

    /**
     * Does the same lookup as the no-argument form but lets the caller choose the result for when
     * the flag is absent or not a Boolean.
     */
    public boolean propertiesReasonHidden(boolean b) {
        return propertiesBoolean("reasonHidden", b);
    }

    public boolean propertiesForbidden() {
        return propertiesBoolean(FORBIDDEN_KEY, false);
    }

    public boolean propertiesDeletable() {
        return !propertiesBoolean("forbidDelete", false);
    }

    public boolean propertiesAddable() {
        return !propertiesBoolean("forbidAdd", false);
    }

    /**
     * Defaults to true, so an element stays editable unless the map explicitly holds false.
     */
    public boolean propertiesEditable() {
        return propertiesBoolean("editable", true);
    }

    public boolean propertiesReadOnly() {
        return propertiesBoolean("readonly", false);
    }

    public boolean propertiesCreateSubformNum() {
        return propertiesBoolean("createSubformNum", false);
    }

    public boolean propertiesManualAdd() {
        return propertiesBoolean("handAdd", false);
    }

    /**
     * Also defaults to true when fromHand is missing or not a Boolean.
     */
    public boolean propertiesFormHand() {
        return propertiesBoolean("fromHand", true);
    }

    public boolean propertiesNeedDefaultValue() {
        return propertiesBoolean("needDefaultValue", false);
    }


    public boolean propertiesRelationNc() {
        return propertiesBoolean("relationNc", false);
    }

    public boolean propertiesDeclare() {
        return propertiesBoolean("declare", false);
    }

    public boolean propertiesCheckRole() {
        return propertiesBoolean("hasCheckRole", false);
    }

    public boolean propertiesIsThousandth() {
        return propertiesBoolean("isThousandth", false);
    }

    public boolean propertiesAssetControl() {
        return propertiesBoolean("wbg_asset_out", false);
    }

    /**
     * True only when selectWay is exactly the string "tree"; any other value or type gives false.
     */
    public boolean propertiesSelectByTree() {
        if (properties == null) {
            return false;
        }
        if (properties.containsKey("selectWay")) {
            return properties.get("selectWay") instanceof String ? "tree".equals(properties.get("selectWay")) : false;
        } else {
            return false;
        }
    }

    /**
     * Reads the weight field rather than the properties map.
     */
    public int propertiesWeight() {
        return StringUtils.toInt(weight);
    }

    /**
     * Integer accessors parse only String values, so a missing key, a value held as a number or an
     * unparsable string all give 0.
     */
    public int propertiesBackfileType() {
        return propertiesInteger("backfileType");
    }

    public int propertiesRowNumber() {
        return propertiesInteger("rowno");
    }

    /**
     * List accessors keep only the String entries of the named list, in their original order, and
     * return an empty list when the key is absent or not a list.
     */
    public List<String> propertiesExp() {
        return propertiesStringArray("exp");
    }

    public List<String> propertiesRelationMainKeys() {
        return propertiesStringArray("relationMainKey");
    }

    public List<String> propertiesRelationKeys() {
        return propertiesStringArray("relationKey");
    }

    public List<String> propertiesRelationType() {
        return propertiesStringArray("relationType");
    }

    public List<String> propertiesRelationPosition() {
        return propertiesStringArray("relationPosition");
    }

    public List<String> propertiesRelationOpenPosition() {
        return propertiesStringArray("relationOpenPosition");
    }

    public List<String> propertiesRelationEleOpenKey() {
        return propertiesStringArray("relationEleOpenKey");
    }

    public List<String> propertiesRelationEleOpenSubKey() {
        return propertiesStringArray("relationEleOpenSubKey");
    }

    /**
     * Accepts either a numeric string or an Integer; a missing key, an unparsable string or any
     * other type returns 71.
     */
    public int propertiesRelationNcId() {
        if (properties != null && properties.containsKey("relationNcId")) {
            Object o = properties.get("relationNcId");
            if (o instanceof String) {
                try {
                    return Integer.valueOf((String) o);
                } catch (NumberFormatException e) {
                    return 71;
                }
            } else if (o instanceof Integer) {
                return (int) o;
            }
        }
        return 71;
    }

    /**
     * Flattens relationControlElements, a list of maps each holding a string key and a string list
     * elementKey, into pairs; {key:"a", elementKey:["x","y"]} gives (a,x) and (a,y).
     */
    public List<Pair<String, String>> propertiesRelationControlEle() {
        List<Pair<String, String>> list = new LinkedList<>();
        if (properties != null && properties.containsKey("relationControlElements")) {
            // A ClassCastException from an unexpected shape stops the scan, but the pairs
            // collected before it are kept.
            try {
                for (Map ele : (List<Map>) properties.get("relationControlElements")) {
                    if (ele.containsKey("key") && ele.containsKey("elementKey")) {
                        String key = (String) ele.get("key");
                        for (String item : (List<String>) ele.get("elementKey")) {
                            // Pairs with an empty key or element are dropped.
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(item)) {
                                list.add(new Pair<>(key, item));
                            }
                        }
                    }
                }
            } catch (ClassCastException e) {
            }
        }
        return list;
    }

    /**
     * Returns the string entries of the rpn list as a FIFO queue in list order, so a consumer
     * polling it sees them first to last; non-string entries are skipped.
     */
    public LinkedBlockingQueue<String> propertiesFuncFormula() {
        LinkedBlockingQueue<String> formuals = new LinkedBlockingQueue<>();
        if (properties == null) {
            return formuals;
        }

        if (properties.containsKey("rpn")) {
            Object o = properties.get("rpn");
            if (o instanceof List) {
                List<?> list = (List<?>) o;
                for (Object child : list) {
                    if (child instanceof String) {
                        formuals.offer((String) child);
                    }
                }
            }
        }
        return formuals;
    }

    /**
     * Turns each map in the children property into a model through getModelFromMap; this is
     * separate from the children field, which it neither reads nor changes.
     */
    public List<ApprovalOptionsModel> propertiesChildren() {
        List<ApprovalOptionsModel> list = new ArrayList<>();
        if (properties == null) {
            return list;
        }

        if (properties.containsKey("children") && properties.get("children") instanceof List) {
            List<Map> childProperties;
            try {
                childProperties = (List<Map>) properties.get("children");
            } catch (ClassCastException e) {
                childProperties = new ArrayList<>();
            }
            for (Map map : childProperties) {
                list.add(getModelFromMap(map));
            }
        }

        return list;
    }

    /**
     * Always returns an Actions object: url goes to its type, id to its title, and params and
     * toKeys to its item and name lists.
     */
    public Actions propertiesActions() {
        Actions result = new Actions();
        if (properties != null && properties.containsKey("actions") && properties.get("actions") instanceof Map) {
            Map<String, Object> item = (Map<String, Object>) properties.get("actions");
            // A value of the wrong type raises a ClassCastException that is swallowed, leaving
            // whatever was already set on the result.
            try {
                if (item.containsKey("url")) {
                    result.setType((String) item.get("url"));
                }
                if (item.containsKey("id")) {
                    result.setTitle((String) item.get("id"));
                }
                if (item.containsKey("params")) {
                    result.addActionItems((List<Object>) item.get("params"));
                }
                if (item.containsKey("toKeys")) {
                    result.addActionNames((List<String>)item.get("toKeys"));
                }
            } catch (ClassCastException e) {
            }
        }
        return result;
    }

    /**
     * Each map in executionActions becomes one ExecutionAction, with fromId as its name and action
     * as its parameter map; a type mismatch ends the loop but keeps the items already added.
     */
    public List<ExecutionAction> propertiesExecutionActions() {
        List<ExecutionAction> result = new ArrayList<>();
        if (properties != null && properties.containsKey("executionActions")) {
            try {
                for (Map<String, Object> resultItem : (List<Map<String, Object>>) properties.get("executionActions")) {
                    ExecutionAction item = new ExecutionAction();
                    if (resultItem.containsKey("fromId")) {
                        item.setName((String) resultItem.get("fromId"));
                    }
                    if (resultItem.containsKey("action")) {
                        item.setParams((Map<String, String>) resultItem.get("action"));
                    }
                    result.add(item);
                }
            } catch (ClassCastException e) {
            }
        }
        return result;
    }

    /**
     * Returns an empty list when properties is null but null when defaultScope is absent or not a
     * list, so callers must handle both cases.
     */
    public List<Long> propertiesDefaultScope(boolean filter) {
        List<Long> result = new ArrayList<>();
        if (properties == null) {
            return result;
        }
        if (properties.containsKey("defaultScope") && properties.get("defaultScope") instanceof List) {
            for (Object temp : (List<?>) properties.get("defaultScope")) {
                if (temp instanceof String) {
                    // Non-string entries are skipped, and each string id is converted with
                    // StringUtils.toLong.
                    result.add(StringUtils.toLong((String) temp));
                }
            }
            if (filter) {
                List<Long> resultFilter = new ArrayList<>();
                for (long id : result) {
                    // When filter is set, an id whose ContactDoc entry is not a user, department
                    // or group is dropped; a null contact also fails all three instanceof checks
                    // and is dropped.
                    Contact contact = ContactDoc.getInstance().getContact(id);
                    if (contact instanceof UserObj || contact instanceof DepartObj || contact instanceof GroupObj) {
                        resultFilter.add(id);
                    }
                }
                return resultFilter;
            } else {
                return result;
            }
        }
        return null;
    }

    /**
     * Collects the pos string from each map in formulaMore, skipping entries that are not maps or
     * that lack a string pos.
     */
    public List<String> propertiesFormulaMore() {
        List<String> result = new ArrayList<>();
        if (properties == null) {
            return result;
        }

        if (properties.containsKey("formulaMore") && properties.get("formulaMore") instanceof List) {
            for (Object item : (List<?>) properties.get("formulaMore")) {
                if (item instanceof Map) {
                    Map<String, Object> map = (Map<String, Object>) item;
                    if (map.containsKey("pos") && map.get("pos") instanceof String) {
                        result.add((String) map.get("pos"));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Shared by the string accessors and never returns null.
     */
    private String propertiesString(String key) {
        if (properties == null) {
            return "";
        }
        if (properties.containsKey(key)) {
            Object o = properties.get(key);
            if (o instanceof String) {
                return (String) o;
            }
        }

        return "";
    }

    /**
     * A present key holding a non-Boolean value is treated like a missing key.
     */
    private boolean propertiesBoolean(String key, boolean defaultValue) {
        if (properties == null) {
            return defaultValue;
        }
        if (properties.containsKey(key)) {
            Object o = properties.get(key);
            if (o instanceof Boolean) {
                return (Boolean) o;
            }
        }
        return defaultValue;
    }

    /**
     * Swallows NumberFormatException so that bad input reads as 0.
     */
    private int propertiesInteger(String key) {
        int result = 0;
        if (properties != null && properties.containsKey(key)) {
            Object o = properties.get(key);
            if (o instanceof String) {
                try {
                    result = Integer.valueOf((String) o);
                } catch (NumberFormatException e) {
                }
            }
        }
        return result;
    }

    /**
     * Returns a new list on each call, so callers may change it without touching properties.
     */
    private List<String> propertiesStringArray(String key) {
        List<String> list = new LinkedList<>();
        if (properties == null) {
            return list;
        }

        if (properties.containsKey(key)) {
            Object o = properties.get(key);
            if (o instanceof List) {
                List<Object> wait = (List<Object>) o;
                for (Object item : wait) {
                    if (item instanceof String) {
                        list.add((String) item);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Two models are equal when they are the same class and have equal ids, and two null ids count
     * as equal; all other fields are ignored, which matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ApprovalOptionsModel that = (ApprovalOptionsModel) o;
        return !(id != null ? !id.equals(that.id) : that.id != null);
    }

    public void setRelate(RelateModel relate) {
        this.relate = relate;
    }

    public RelateModel getRelateModel() {
        return relate;
    }

    /**
     * Agrees with equals because it is based on id alone, giving 0 for a null id.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public String getId() {
        return id;
    }

    public ApprovalOptionsModel setId(String id) {
        this.id = id;
        return this;
    }

    public String getKey() {
        return key;
    }

    public ApprovalOptionsModel setKey(String key) {
        this.key = key;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public ApprovalOptionsModel setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * A non-empty displayName property takes precedence over the name field, so setName has no
     * visible effect here while displayName is set.
     */
    public String getName() {
        String name = propertiesDisplayName();
        if (TextUtils.isEmpty(name)) return this.name;
        return name;
    }

    public ApprovalOptionsModel setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Only a null type falls back to externalType; an empty type string is returned as it is, and
     * with no externalType the result is "".
     */
    public String getType() {
        // type为空取externalType
        if (type == null) {
            return propertiesExternalType();
        }
        return type;
    }

    /**
     * getTypeExpense runs first so that an empty typeExpense captures the old type before it is
     * overwritten; type "money" followed by setType("text") leaves typeExpense as "money", and
     * later setType calls keep it.
     */
    public ApprovalOptionsModel setType(String type) {
        // 先用原type初始化typeExpense
        getTypeExpense();
        this.type = type;
        return this;
    }

    /**
     * Copies type into typeExpense while typeExpense is null or empty; if type is also null,
     * typeExpense stays null.
     */
    public String getTypeExpense() {
        if (TextUtils.isEmpty(typeExpense)) {
            setTypeExpense(type);
        }
        return typeExpense;
    }

    public void setTypeExpense(String typeExpense) {
        this.typeExpense = typeExpense;
    }

    public String getAmount() {
        return amount;
    }

    public ApprovalOptionsModel setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public Object getValue() {
        return value;
    }

    public ApprovalOptionsModel setValue(Object value) {
        this.value = value;
        return this;
    }

    public ApprovalOptionsModel setDate(String date) {
        this.date = date;
        return this;
    }

    public String getWeight() {
        return weight;
    }

    public ApprovalOptionsModel setWeight(String weight) {
        this.weight = weight;
        return this;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public ApprovalOptionsModel setProperties(Map<String, Object> properties) {
        this.properties = properties;
        return this;
    }

    public List<ApprovalOptionsModel> getChildren() {
        return children;
    }

    public ApprovalOptionsModel setChildren(List<ApprovalOptionsModel> children) {
        this.children = children;
        return this;
    }

    public List<ApprovalOptionsModel> getItems() {
        return items;
    }

    public ApprovalOptionsModel setItems(List<ApprovalOptionsModel> items) {
        this.items = items;
        return this;
    }

    public RelateModel getRelate() {
        return relate;
    }

    /**
     * Returns null for a null or empty list or for an index at or past the end; a negative index
     * still reaches children.get and throws IndexOutOfBoundsException.
     */
    public ApprovalOptionsModel getChildByIndex(int index) {
        if (CollectionUtils.isNullOrEmptyList(children)) {
            return null;
        }
        if (index >= children.size()) {
            return null;
        }
        return children.get(index);
    }


    /**
     * Rebuilds a model from a raw map by casting each known key to String, so a non-string id or
     * name throws ClassCastException; properties keep only string keys, in their original order.
     */
    private static ApprovalOptionsModel getModelFromMap(Map<String, Object> map) {
        ApprovalOptionsModel model = new ApprovalOptionsModel();

        if (map.containsKey("id")) {
            model.setId((String) map.get("id"));
        }
        if (map.containsKey("key")) {
            model.setKey((String) map.get("key"));
        }
        if (map.containsKey("version")) {
            model.setVersion((String) map.get("version"));
        }
        if (map.containsKey("name")) {
            model.setName((String) map.get("name"));
        }
        if (map.containsKey("type")) {
            model.setType((String) map.get("type"));
        }
        if (map.containsKey("amount")) {
            model.setAmount((String) map.get("amount"));
        }
        if (map.containsKey("weight")) {
            model.setWeight((String) map.get("weight"));
        }
        if (map.containsKey("properties") && map.get("properties") instanceof Map) {
            Map<?, ?> tempProperty = (Map<?, ?>) map.get("properties");
            Map<String, Object> properties = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : tempProperty.entrySet()) {
                if (entry.getKey() instanceof String) {
                    properties.put((String) entry.getKey(), entry.getValue());
                }
            }
            model.setProperties(properties);
        }

        return model;
    }

    /**
     * Deep-copies the children and items trees recursively, but the properties copy is one level
     * deep, so the new map holds the same value objects; key, typeExpense and hints are not
     * copied, and null children or items become empty lists.
     */
    public static ApprovalOptionsModel copy(ApprovalOptionsModel model) {
        if (model == null) {
            return null;
        }
        ApprovalOptionsModel copyModel = new ApprovalOptionsModel();
        copyModel.id = model.id;
        copyModel.name = model.name;
        copyModel.type = model.type;
        copyModel.version = model.version;
        copyModel.amount = model.amount;
        copyModel.value = model.value;
        copyModel.date = model.date;
        copyModel.weight = model.weight;
        // 子表单支持
        List<ApprovalOptionsModel> children = new ArrayList<>();
        if (model.children != null && model.children.size() > 0) {
            for (ApprovalOptionsModel child : model.children) {
                children.add(copy(child));
            }
        }
        copyModel.children = children;

        // property
        Map<String, Object> property = new LinkedHashMap<>();
        if (model.properties != null && model.properties.size() > 0) {
            for (Map.Entry<String, Object> entry : model.properties.entrySet()) {
                property.put(entry.getKey(), entry.getValue());
            }
        }
        copyModel.properties = property;
        // select框
        List<ApprovalOptionsModel> items = new ArrayList<>();
        if (model.items != null && model.items.size() > 0) {
            for (ApprovalOptionsModel node : model.items) {
                items.add(copy(node));
            }
        }
        copyModel.items = items;

        // others info
        copyModel.viewable = model.viewable;
        copyModel.editable = model.editable;
        copyModel.passThrough = model.passThrough;
        // relate and relateControl are cloned through their own copy methods rather than shared.
        copyModel.relate = RelateModel.copy(model.relate);
        copyModel.relateControl = RelateControlModel.copy(model.relateControl);
        copyModel.commentAble = model.commentAble;
        return copyModel;
    }

    /**
     * 复制对象，子表单和select框的id加上 "-index" 后缀
     *
     * @param model 需要复制的对象
     * @param index 后缀
     */
    public static ApprovalOptionsModel copyForIndex(ApprovalOptionsModel model, int index) {
        // Only the direct children and items get the suffix, because their subtrees go through
        // plain copy; with index 2, child id "c1" becomes "c1-2" while the model's own id is
        // unchanged, and a null child id becomes "null-2" through string concatenation.
        if (model == null) {
            return null;
        }
        ApprovalOptionsModel copyModel = new ApprovalOptionsModel();
        copyModel.id = model.id;
        copyModel.name = model.name;
        copyModel.type = model.type;
        copyModel.version = model.version;
        copyModel.amount = model.amount;
        copyModel.value = model.value;
        copyModel.date = model.date;
        copyModel.weight = model.weight;

        // 子表单支持
        List<ApprovalOptionsModel> children = new ArrayList<>();
        if (model.children != null && model.children.size() > 0) {
            for (ApprovalOptionsModel child : model.children) {
                ApprovalOptionsModel branch = copy(child);
                branch.id += "-" + index;
                children.add(branch);
            }
        }
        copyModel.children = children;

        // property
        Map<String, Object> property = new LinkedHashMap<>();
        if (model.properties != null && model.properties.size() > 0) {
            for (Map.Entry<String, Object> entry : model.properties.entrySet()) {
                property.put(entry.getKey(), entry.getValue());
            }
        }
        copyModel.properties = property;
        // select框
        List<ApprovalOptionsModel> items = new ArrayList<>();
        if (model.items != null && model.items.size() > 0) {
            for (ApprovalOptionsModel node : model.items) {
                ApprovalOptionsModel item = copy(node);
                item.id += "-" + index;
                items.add(item);
            }
        }
        copyModel.items = items;
        copyModel.items = items;

        // others info
        copyModel.viewable = model.viewable;
        copyModel.editable = model.editable;
        copyModel.passThrough = model.passThrough;
        copyModel.relate = RelateModel.copy(model.relate);
        copyModel.relateControl = RelateControlModel.copy(model.relateControl);
        copyModel.commentAble = model.commentAble;
        return copyModel;
    }


    /**
     * 需要替代id的请手动给id赋值，该方法只考虑name和type
     */
    public static ApprovalOptionsModel buildApprovalOptionModel(String name, String type) {
        // The id is built as type_name, so type "text" and name "reason" give "text_reason";
        // properties and children start empty from the no-argument constructor.
        ApprovalOptionsModel model = new ApprovalOptionsModel();
        model.name = name;
        model.type = type;
        model.id = type + "_" + name;
        return model;
    }

    public RelateControlModel getRelateControl() {
        return relateControl;
    }

    public void setRelateControl(RelateControlModel relateControl) {
        this.relateControl = relateControl;
    }

    public boolean isCommentAble() {
        return commentAble;
    }
}

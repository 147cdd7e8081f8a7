/*
 * Moves values between a stored ProjectFieldValue and the selection state of ProjectTypeModel
 * fields, and formats that state as id strings or display text. Loading goes through
 * applyFieldValues. It turns stored comma-separated id strings into selectData with setSelectedIds
 * or setSelectedContacts, and copies plain values into selectValue. Saving goes the other way in
 * collectFieldValues, which checks each view with validateRequired and writes ids back through
 * joinSelectedIds. Each model's selectData list is the shared state: the setters replace its
 * contents in place, while applyDefaultSelections appends to it.
 */
package com.pelvara.app.oa.projects.utils;

import android.text.TextUtils;

import com.pelvara.app.oa.projects.ProjectActivity;
import com.pelvara.app.oa.projects.model.DictModel;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectFieldValue;
import com.pelvara.app.oa.projects.model.ProjectTypeModel;
import com.pelvara.app.oa.projects.view.ProjectItemView;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProjectTypeUtils {

    /**
     * Top-level project types read their id string from a field keyed by keyName, while custom
     * field items are matched by id against fieldItemList. A null projectFieldValue leaves every
     * model untouched.
     */
    public static void applyFieldValues(ProjectFieldValue projectFieldValue, List<ProjectTypeModel> projectTypes, List<ProjectTypeModel> fieldItems) {
        if (projectFieldValue != null) {
            if (projectTypes != null && projectTypes.size() > 0) {
                for (ProjectTypeModel projectType : projectTypes) {
                    setSelectedIds(String.valueOf(projectFieldValue.getValueByFiledType(projectType.keyName)), projectType);
                }
            }
            if (fieldItems != null && fieldItems.size() > 0) {
                for (ProjectTypeModel fieldItem : fieldItems) {
                    applyItemValues(projectFieldValue.fieldItemList, fieldItem);
                }
            }
        }
    }

    /**
     * Rebuilds fieldItemList in the order of allKeys and returns false at the first required field
     * that is empty. That view is scrolled into sight and animated, and later keys are not
     * processed, so the list holds only the earlier items. Every key must have an entry in
     * viewMap. Level 2 models write into a keyed field, level 0 models become ItemValue entries,
     * and other levels are only validated.
     */
    public static boolean collectFieldValues(ProjectFieldValue projectFieldValue, List<String> allKeys, Map<String, ProjectItemView> viewMap, ProjectActivity projectActivity) {
        boolean validated = true;
        // The list is reused and cleared, so entries from an earlier call never accumulate.
        if (projectFieldValue.fieldItemList == null) {
            projectFieldValue.fieldItemList = new ArrayList<>();
        } else {
            projectFieldValue.fieldItemList.clear();
        }
        for (String key : allKeys) {
            ProjectItemView view = viewMap.get(key);
            ProjectTypeModel model = view.getTypeModel();
            if (model == null) {
                continue;
            }

            //验证必填
            if (!validateRequired(view, model)) {
                projectActivity.scrollView(view);
                view.startAnimator();
                validated = false;
                break;
            }

            // Only the first selected id is stored; with nothing selected the keyed field keeps
            // its previous value.
            if (model.level == 2) {
                if (model.selectData.size() > 0) {
                    projectFieldValue.setValueByFiledType(model.keyName, model.selectData.get(0).id);
                }
            } else if (model.level == 0) {
                ProjectFieldValue.ItemValue itemValue = new ProjectFieldValue.ItemValue();
                itemValue.id = model.id;
                itemValue.type = model.type;
                //文本和数字类型
                if (model.type == ProjectTypeModel.DictType.TEXT.type || model.type == ProjectTypeModel.DictType.NUMBER.type) {
                    itemValue.value = view.getEditContent();
                } else if (model.type == ProjectTypeModel.DictType.DATE.type) {
                    itemValue.value = model.selectValue;
                } else if (model.type == ProjectTypeModel.DictType.SINGLE.type || model.type == ProjectTypeModel.DictType.MUTIL.type || model.type == ProjectTypeModel.DictType.MEMBER.type) {
                    // Selections with ids 3 and 7 are stored as "3,7".
                    itemValue.value = joinSelectedIds(model);
                }
                // An item whose type matches no branch is still added, with its value not set
                // here.
                projectFieldValue.fieldItemList.add(itemValue);
            }
        }
        return validated;
    }

    /**
     * Passes unless the view is marked necessary and its value is empty. Text and number read the
     * edit box, date reads selectValue, and choice or member fields fail on an empty selectData.
     * The toast names the field, and unlisted types always pass.
     */
    public static boolean validateRequired(ProjectItemView view, ProjectTypeModel model) {
        if (view.isNecessary()) {
            if (model.type == ProjectTypeModel.DictType.TEXT.type || model.type == ProjectTypeModel.DictType.NUMBER.type) {
                String text = view.getEditContent();
                if (TextUtils.isEmpty(text)) {
                    App.showToast(model.name + "为必填项,不能为空!");
                    return false;
                }
            } else if (model.type == ProjectTypeModel.DictType.DATE.type) {
                if (TextUtils.isEmpty(model.selectValue)) {
                    App.showToast(model.name + "为必填项,不能为空!");
                    return false;
                }
            } else if (model.type == ProjectTypeModel.DictType.SINGLE.type || model.type == ProjectTypeModel.DictType.MUTIL.type || model.type == ProjectTypeModel.DictType.MEMBER.type) {
                String ids = joinSelectedIds(model);
                if (TextUtils.isEmpty(ids)) {
                    App.showToast(model.name + "为必填项,不能为空!");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Replaces the contents of models with one entry per dict, using the id as a string and the
     * name as the title. If either list is null, nothing changes, not even a clear.
     */
    public static void dictsToSelectModels(List<ProjectTypeModel.ProjectTypeDict> dictList, List<MutiSelectModel> models) {
        if (dictList == null || models == null) {
            return;
        }
        models.clear();
        for (DictModel dictModel : dictList) {
            MutiSelectModel selectModel = new MutiSelectModel();
            selectModel.setId(String.valueOf(dictModel.id));
            selectModel.setTitle(dictModel.name);
            models.add(selectModel);
        }
    }

    /**
     * Each id gets its name through fillDictName, and ids with no name found are dropped. For
     * example, with "3,7" and only id 3 known, selectData ends up holding just 3. An empty or null
     * string clears the selection.
     */
    public static void setSelectedIds(String ids, ProjectTypeModel model) {
        if (TextUtils.isEmpty(ids)) {
            model.selectData.clear();
            return;
        }
        String[] selectIds = ids.split(",");
        List<ProjectTypeModel.ProjectTypeDict> dicts = new ArrayList<>();
        //CHECKSTYLE:OFF
        for (String str : selectIds) {
            ProjectTypeModel.ProjectTypeDict dict = new ProjectTypeModel.ProjectTypeDict();
            dict.id = StringUtils.toLong(str);
            fillDictName(dict, model);
            if (!TextUtils.isEmpty(dict.name)) {
                dicts.add(dict);
            }
        }
        //CHECKSTYLE:ON
        setSelectData(dicts, model);
    }

    /**
     * Gives an empty string when ContactDoc has no contact for the id.
     */
    public static String getContactFullName(String id) {
        Contact contact = ContactDoc.getInstance().getContact(StringUtils.toLong(id));
        return contact != null ? contact.getFullName() : "";
    }

    /**
     * memberIds is cleared first, so it ends up with exactly the selected ids in order, or empty
     * when typeModel is null.
     */
    public static void collectSelectedIds(ProjectTypeModel typeModel, List<Long> memberIds) {
        memberIds.clear();
        if (typeModel != null && typeModel.selectData.size() > 0) {
            for (DictModel model : typeModel.selectData) {
                memberIds.add(model.id);
            }
        }
    }

    /**
     * Unlike setSelectedIds, every id is kept even when no contact matches, in which case its name
     * is empty.
     */
    public static void setSelectedContacts(String ids, ProjectTypeModel model) {
        if (TextUtils.isEmpty(ids)) {
            model.selectData.clear();
            return;
        }
        String[] selectIds = ids.split(",");
        List<ProjectTypeModel.ProjectTypeDict> dicts = new ArrayList<>();
        //CHECKSTYLE:OFF
        for (String str : selectIds) {
            ProjectTypeModel.ProjectTypeDict dict = new ProjectTypeModel.ProjectTypeDict();
            dict.id = StringUtils.toLong(str);
            dict.name = ProjectTypeUtils.getContactFullName(str);
            dicts.add(dict);
        }
        //CHECKSTYLE:ON
        setSelectData(dicts, model);
    }

    /**
     * optionList is consulted only when dictList has no match, and the first match wins. With no
     * match the name stays unset, and setSelectedIds then drops the id.
     */
    private static void fillDictName(DictModel dictModel, ProjectTypeModel model) {
        boolean finded = false;
        if (model.dictList != null) {
            for (ProjectTypeModel.ProjectTypeDict dict : model.dictList) {
                if (dict.id == dictModel.id) {
                    dictModel.name = dict.name;
                    finded = true;
                    break;
                }
            }
        }

        if (!finded && model.optionList != null) {
            for (ProjectTypeModel.ProjectTypeDict dict : model.optionList) {
                if (dict.id == dictModel.id) {
                    dictModel.name = dict.name;
                    break;
                }
            }
        }
    }

    /**
     * Loads every entry whose id equals the model id. Text, number and date copy the raw string
     * into selectValue, choices go through setSelectedIds, and members through
     * setSelectedContacts. The loop doesn't stop at a match, so the last matching entry wins.
     */
    public static void applyItemValues(List<ProjectFieldValue.ItemValue> itemValues, ProjectTypeModel typeModel) {
        if (typeModel == null || itemValues == null || itemValues.size() <= 0) {
            return;
        }
        for (ProjectFieldValue.ItemValue itemValue : itemValues) {
            if (itemValue.id == typeModel.id) {
                if (itemValue.type == ProjectTypeModel.DictType.TEXT.type || itemValue.type == ProjectTypeModel.DictType.NUMBER.type
                        || itemValue.type == ProjectTypeModel.DictType.DATE.type) {
                    typeModel.selectValue = itemValue.value;
                } else if (itemValue.type == ProjectTypeModel.DictType.SINGLE.type) {
                    setSelectedIds(itemValue.value, typeModel);
                } else if (itemValue.type == ProjectTypeModel.DictType.MUTIL.type) {
                    setSelectedIds(itemValue.value, typeModel);
                } else if (itemValue.type == ProjectTypeModel.DictType.MEMBER.type) {
                    setSelectedContacts(itemValue.value, typeModel);
                }
            }
        }
    }

    /**
     * Replaces the contents of selectData, not the list itself, so other holders of the list see
     * the change.
     */
    public static void setSelectData(List<ProjectTypeModel.ProjectTypeDict> dicts, ProjectTypeModel model) {
        if (dicts == null || model == null) {
            return;
        }
        model.selectData.clear();
        model.selectData.addAll(dicts);
    }

    /**
     * Ids 3 and 7 give "3,7", one id 5 gives "5", and an empty selection gives "".
     */
    public static String joinSelectedIds(ProjectTypeModel model) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < model.selectData.size(); i++) {
            builder.append(model.selectData.get(i).id);
            if (i != model.selectData.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Same join as joinSelectedIds, but over names with the 、 separator, for display.
     */
    public static String joinSelectedNames(ProjectTypeModel model) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < model.selectData.size(); i++) {
            builder.append(model.selectData.get(i).name);
            if (i != model.selectData.size() - 1) {
                builder.append("、");
            }
        }
        return builder.toString();
    }

    /**
     * A date that parses to 0 shows as "". Choice and member fields show joined names, text and
     * number return selectValue as is, and other types give "".
     */
    public static String getDisplayText(ProjectTypeModel typeModel) {
        String displayValue = "";
        if (typeModel.type == ProjectTypeModel.DictType.DATE.type) {
            long value = StringUtils.toLong(typeModel.selectValue);
            if (value != 0) {
                displayValue = DateUtils.formatChineseDate(value);
            }
        } else if (typeModel.type == ProjectTypeModel.DictType.SINGLE.type || typeModel.type == ProjectTypeModel.DictType.MUTIL.type || typeModel.type == ProjectTypeModel.DictType.MEMBER.type) {
            displayValue = joinSelectedNames(typeModel);
        } else if (typeModel.type == ProjectTypeModel.DictType.TEXT.type || typeModel.type == ProjectTypeModel.DictType.NUMBER.type) {
            displayValue = typeModel.selectValue;
        }
        return displayValue;
    }

    /**
     * 列表中
     * 转以，号分隔的ids串
     *
     * @param selects
     * @return
     */
    public static String joinIds(List<MutiSelectModel> selects) {
        // A null list gives an empty string.
        StringBuilder builder = new StringBuilder();
        if (selects != null) {
            for (int i = 0; i < selects.size(); i++) {
                builder.append(selects.get(i).getId());
                if (i != selects.size() - 1) {
                    builder.append(",");
                }
            }
        }
        return builder.toString();
    }

    /**
     * The separator is appended after every title and the last character is then deleted, which
     * works because the separator is one char. For example, A and B give "A、B", and null or empty
     * input gives "".
     */
    public static String joinTitles(List<MutiSelectModel> selectModels) {
        StringBuilder builder = new StringBuilder();
        if (!CollectionUtils.isNullOrEmptyList(selectModels)) {
            for (MutiSelectModel selectModel : selectModels) {
                builder.append(selectModel.getTitle());
                builder.append("、");
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    public static String joinContactNames(List<Contact> sales) {
        StringBuilder builder = new StringBuilder();
        if (!CollectionUtils.isNullOrEmptyList(sales)) {
            for (Contact sale : sales) {
                builder.append(sale.getFullName());
                builder.append("、");
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Appends options flagged isDefault == 1 to single and multi choice models: dictList for
     * project types and optionList for field items. Nothing is cleared first, so existing
     * selections stay and a second call adds the defaults again. Both lists must be non-null.
     */
    public static void applyDefaultSelections(List<ProjectTypeModel> projectTypes, List<ProjectTypeModel> fieldItems) {
        for (ProjectTypeModel model : projectTypes) {
            if (model.type == ProjectTypeModel.DictType.SINGLE.type || model.type == ProjectTypeModel.DictType.MUTIL.type) {
                if (CollectionUtils.isNullOrEmptyList(model.dictList)) {
                    continue;
                }
                for (ProjectTypeModel.ProjectTypeDict dict : model.dictList) {
                    if (dict.isDefault == 1) {
                        model.selectData.add(dict);
                    }

                }
            }
        }
        for (ProjectTypeModel model : fieldItems) {
            if (model.type == ProjectTypeModel.DictType.SINGLE.type || model.type == ProjectTypeModel.DictType.MUTIL.type) {
                if (CollectionUtils.isNullOrEmptyList(model.optionList)) {
                    continue;
                }
                for (ProjectTypeModel.ProjectTypeDict dict : model.optionList) {
                    if (dict.isDefault == 1) {
                        model.selectData.add(dict);
                    }

                }
            }
        }
    }

    /**
     * Returns the first match, or a new empty MutiSelectModel when there is none, so callers never
     * get null.
     */
    public static MutiSelectModel findByRoleFlag(List<MutiSelectModel> models, int roleFlag) {
        if (CollectionUtils.isNullOrEmptyList(models)) {
            return new MutiSelectModel();
        }

        for (MutiSelectModel model : models) {
            if (roleFlag == model.getRoleFlag()) {
                return model;
            }
        }
        return new MutiSelectModel();
    }
}

/*
 * Describes one project list filter: its display text, the candidate and selected options, date
 * selections and the field it targets. formatType takes a FORMAT_TYPE value and fieldType a
 * FIELD_TYPE value. The item lists are final-in-practice instances refilled by the setters. copy
 * gives a detached filter whose lists can be edited without changing the original's lists.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ProjectFilter {
    public static final int FORMAT_TYPE_TEXT = 1;       //文本
    public static final int FORMAT_TYPE_NUMBER = 2;     //数字
    public static final int FORMAT_TYPE_DATE = 3;       //时间
    public static final int FORMAT_TYPE_SINGLE = 4;     //单选
    public static final int FORMAT_TYPE_MULTI = 5;      //多选
    public static final int FORMAT_TYPE_MEMBER = 6;
    /**
     * Marker annotation with no members, kept in source only, for tagging formatType values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FormatType {

    }

    public static final int FIELD_TYPE_BASIC = 1;     //基本字段
    public static final int FIELD_TYPE_HALF_CUSTOM = 2; //半定制化
    public static final int FIELD_TYPE_FULL_CUSTOM = 3;  //全定制化
    /**
     * Marker annotation with no members, kept in source only, for tagging fieldType values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FieldType {

    }

    //需要显示给用户
    public String title;
    public String desc;
    public String value; //展示的值
    //关联的数据
    public List<MutiSelectModel> allItems = new ArrayList<>();
    public List<MutiSelectModel> selectedItems = new ArrayList<>();
    public ArrayList<DayInfo> selectDays = new ArrayList<>();
    //过滤条件字段id, stateId, levelId...
    public String id; //filed id
    public int formatType; //过滤条件的类型，比如单选，多选
    public int fieldType; //过滤条件的（字段）类型，基本，半定制化，全定制化
    public Long[] principalIds;
    public String keyName;

    public ProjectFilter() {
    }

    public ProjectFilter(String id, int formatType, int fieldType, String title, String keyName, List<MutiSelectModel> allItems) {
        this.id = id;
        this.formatType = formatType;
        this.fieldType = fieldType;
        this.title = title;
        this.keyName = keyName;
        setAllItems(allItems);
    }

    /**
     * Clears and refills the filter's own list, so the list object this filter holds stays the
     * same and the argument list is never stored.
     */
    public void setAllItems(List<MutiSelectModel> allItems) {
        this.allItems.clear();
        CollectionUtils.addAllNonNull(this.allItems, allItems);
    }

    public void setSelectedItems(List<MutiSelectModel> selectedItems) {
        this.selectedItems.clear();
        CollectionUtils.addAllNonNull(this.selectedItems, selectedItems);
    }

    /**
     * Copies the scalar fields and both item lists into new lists. selectDays and principalIds are
     * not copied, so the copy has an empty selectDays and null principalIds.
     */
    public ProjectFilter copy() {
        ProjectFilter filter = new ProjectFilter();
        filter.formatType = this.formatType;
        filter.fieldType = this.fieldType;
        filter.id = this.id;
        filter.title = this.title;
        filter.keyName = this.keyName;
        filter.desc = this.desc;
        filter.value = this.value;
        filter.setAllItems(this.allItems);
        filter.setSelectedItems(this.selectedItems);
        return filter;
    }
}

/*
 * Holds a typed entry: a name, key, numeric type code, required flag and option lists, plus the
 * options currently selected for it.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProjectTypeModel implements Serializable {
    public long id;
    public String name;

    public int level;
    public String keyName;
//    1 文本 2 数值 3 日期 4 单选 5 多选 6内部成员
    public int type;
    public String selectValue;
    public int required;
    public List<ProjectTypeDict> optionList ;
    public List<ProjectTypeDict> dictList;
    /**
     * Starts as an empty list, unlike optionList and dictList, which stay null until assigned.
     */
    public List<ProjectTypeDict> selectData = new ArrayList<>();
    /**
     * Each constant carries the numeric code that the type field stores.
     */
    public enum DictType{
        TEXT(1), NUMBER(2), DATE(3), SINGLE(4), MUTIL(5), MEMBER(6);

        public int type;
        DictType(int i){
            this.type = i;
        }
    }
    /**
     * Returns true only for codes 4, 5 and 6; the text, number and date codes return false.
     */
    public boolean isShowArrow(){
        return type == DictType.SINGLE.type || type == DictType.MUTIL.type || type == DictType.MEMBER.type;
    }
    public static class ProjectTypeDict extends DictModel{
        public int isDefault;
    }
}

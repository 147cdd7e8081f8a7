/*
 * Serializable selectable filter entry with an id, a content label and a check flag, plus static
 * helpers that turn outdoor type ids into labels.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

public class MutipleFilter implements Serializable {

    public long id;
    public String content;
    public boolean isCheck;

    /**
     * Joins labels with "、", and a null or empty list gives "". An unknown id adds an empty label:
     * [1,3] gives "外勤签到、", while [3,1] gives only "外勤签到".
     */
    public static String getOutdoorTypes(List<Long>longList){
        StringBuilder sb = new StringBuilder();
        if(longList != null && !longList.isEmpty())
        for(long l : longList){
            if(sb.length() > 0)
                sb.append("、");
            sb.append(getOutdoorType(l));
        }
        return sb.toString();
    }
    public static String getOutdoorType(long id){
        if(id == 1)
            return "外勤签到";
        if(id == 2)
            return "签入签出";
        return "";
    }
}

/*
 * Joins the ids of a label list into one string, with the separator only between items; for
 * example, ids 3 and 7 with "#" give "3#7".
 */
package com.pelvara.app.oa.core.elements;

import com.pelvara.app.oa.core.elements.models.LabelModel;

import java.util.List;

public class EUtil {

    public static String joinIds(List<LabelModel> dataList, String params) {

        StringBuilder builder = new StringBuilder();
        for (LabelModel item : dataList) {
            if (builder.length() > 0) {
                builder.append(params);
            }
            builder.append(item.getId());
        }
        return builder.toString();
    }
}

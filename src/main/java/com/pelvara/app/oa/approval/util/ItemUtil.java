/*
 * Turns a field's item properties into selection markers, one for each item flagged as selected.
 */
package com.pelvara.app.oa.approval.util;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.ElementPropertyItem;
import com.pelvara.app.oa.approval.model.SelectData;

import java.util.ArrayList;
import java.util.List;

public class ItemUtil {

    public static List<SelectData> selectedItems(ApprovalOptionsModel optionsModel) {
        List<SelectData> datas = new ArrayList<>();

        if (optionsModel == null || optionsModel.propertiesItems() == null) {
            return datas;
        }

        List<ElementPropertyItem> items = optionsModel.propertiesItems();
        for (int index = 0; index < items.size(); index++) {
            ElementPropertyItem item = items.get(index);
            if (item != null && item.isSelected()) {
                // Each marker stores the item's position in the list, not the item itself. For
                // example, if entries 0 and 2 are selected, the result is SelectData(0) and
                // SelectData(2). Null items are skipped but still count for the indexing.
                datas.add(new SelectData(index));
            }
        }

        return datas;
    }
}

/*
 * Gives search results and report list items one shape for a selection list. Each wrapper holds
 * one of the two sources. Every getter reads the report item first, falls back to the search
 * element, and otherwise returns a default ("", 0, -1 or null). Equality rests only on getId. The
 * static wrap methods turn either kind of list into wrappers.
 */
package com.pelvara.app.oa.report.data;

import android.text.TextUtils;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.report.model.ReportListItem;
import com.pelvara.app.oa.search.model.SearchResultGroupModel;

import java.util.ArrayList;
import java.util.List;

public class SelectDataWrapper {

    private ReportListItem reportItem;
    private SearchResultGroupModel.Elements searchElements;

    public SelectDataWrapper(ReportListItem reportItem) {
        this.reportItem = reportItem;
    }


    public SelectDataWrapper(SearchResultGroupModel.Elements searchElements) {
        this.searchElements = searchElements;
    }

    /**
     * A report id becomes its decimal string and a search element gives its dbId. A wrapper with
     * neither source returns "", so two such wrappers compare equal.
     */
    public String getId() {
        if (reportItem != null) {
            return String.valueOf(reportItem.id);
        }
        if (searchElements != null) {
            return searchElements.dbId;
        }
        return "";
    }

    /**
     * Search elements have no template name, so they always get "".
     */
    public String getTemplateName() {
        if (reportItem != null) {
            return reportItem.templateName;
        }
        return "";
    }

    /**
     * Gives "" when the report item has no creator info and there is no search element with user
     * info.
     */
    public String getCreatorName() {
        if (reportItem != null && reportItem.createdByIdInfo != null) {
            return reportItem.createdByIdInfo.fullname;
        }
        if (searchElements != null && searchElements.userInfo != null) {
            return searchElements.userInfo.fullname;
        }
        return "";
    }

    public long getCreatedAt() {
        if (reportItem != null) {
            return reportItem.createdAt;
        }
        if (searchElements != null) {
            return Long.valueOf(searchElements.createAt);
        }
        return 0;
    }

    public String getTitle() {
        if (reportItem != null) {
            return reportItem.title;
        }
        if (searchElements != null) {
            return searchElements.title;
        }
        return "";
    }

    /**
     * Search elements and empty wrappers return -1, because only report items carry a type.
     */
    public long getType() {
        if (reportItem != null) {
            return reportItem.type;
        }
        return -1;
    }

    /**
     * Compares ids as strings, so a report with id 42 equals a search element whose dbId is "42".
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SelectDataWrapper)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        return TextUtils.equals(((SelectDataWrapper)o).getId(), getId());
    }

    /**
     * For search elements only id and title are copied and type stays unset. With no source the
     * method returns null.
     */
    public AssociateData toAssociateData() {
        if (reportItem != null) {
            return reportItem.toAssociate();
        }
        if (searchElements != null) {
            AssociateData data = new AssociateData();
            data.id = getId();
            data.title = getTitle();
            return data;
        }
        return null;
    }

    /**
     * A null input gives an empty list, not null. The same holds for wrapSearchElements.
     */
    public static List<SelectDataWrapper> wrapReportItems(List<ReportListItem> items) {
        List<SelectDataWrapper> datas = new ArrayList<>();
        if (items == null) {
            return datas;
        }
        for (ReportListItem item : items) {
            datas.add(new SelectDataWrapper(item));
        }
        return datas;
    }

    public static List<SelectDataWrapper> wrapSearchElements(List<SearchResultGroupModel.Elements> items) {
        List<SelectDataWrapper> datas = new ArrayList<>();
        if (items == null) {
            return datas;
        }

        for (SearchResultGroupModel.Elements item : items) {
            datas.add(new SelectDataWrapper(item));
        }
        return datas;
    }
}

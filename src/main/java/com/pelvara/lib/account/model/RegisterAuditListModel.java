package com.pelvara.lib.account.model;

import java.util.List;

/**
 * The join requests "user/pending" returns for one status: {"items":[...],"total":n}.
 */
public class RegisterAuditListModel {
    private List<RegisterAuditItemModel> items;
    private int total;

    public List<RegisterAuditItemModel> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }
}

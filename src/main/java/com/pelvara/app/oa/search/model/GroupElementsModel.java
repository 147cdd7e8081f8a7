package com.pelvara.app.oa.search.model;

import java.util.List;

/**
 * A search answer grouped by kind (messages, contacts, documents, projects...), as
 * "search/v1.8/group" and "searchmsg/global" return it: {"groupElements":[{group}, ...]}.
 */
public class GroupElementsModel {
    public List<SearchResultGroupModel> groupElements;
}

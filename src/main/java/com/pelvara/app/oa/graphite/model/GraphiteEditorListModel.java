/*
 * JSON-mapped reply for the paged editor lists: the items of one reply plus a total count.
 */
package com.pelvara.app.oa.graphite.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

@JsonSerializable
public class GraphiteEditorListModel implements Serializable {
    public List<GraphiteEditorModel> items;
    public int total;
}

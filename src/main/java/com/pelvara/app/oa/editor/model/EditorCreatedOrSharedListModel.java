/*
 * Holds one page of editor documents in items, plus an integer total read from the same JSON
 * object.
 */
package com.pelvara.app.oa.editor.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

@JsonSerializable
public class EditorCreatedOrSharedListModel implements Serializable {

    public List<EditorModel> items;
    public int total;
}

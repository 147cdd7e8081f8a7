package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

/**
 * One row of the task bottom dialog: an optional icon (0 for none), a title and the state the
 * row stands for.
 */
public class BottomDialogModel implements Serializable {
    public int imgId;
    public String title;
    public int state;

    public static BottomDialogModel newInstance(int imgId, String title, int state) {
        BottomDialogModel model = new BottomDialogModel();
        model.imgId = imgId;
        model.title = title;
        model.state = state;
        return model;
    }
}

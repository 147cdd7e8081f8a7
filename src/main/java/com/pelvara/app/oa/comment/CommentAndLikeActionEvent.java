/*
 * Carries the details of one comment or like action in public fields. Only actionType is set by
 * the constructor, liked starts false, and every other field keeps the Java default until the
 * caller assigns it.
 */
package com.pelvara.app.oa.comment;

import com.pelvara.app.oa.core.elements.models.LabelModel;

import java.util.List;

public class CommentAndLikeActionEvent {

    public int actionType;
    public String content;
    public List<LabelModel> labels;
    public boolean liked = false;
    public int type;
    public long objectId;
    public long timestamp;
    public long userId;

    public CommentAndLikeActionEvent(int actionType) {
        this.actionType = actionType;
    }
}

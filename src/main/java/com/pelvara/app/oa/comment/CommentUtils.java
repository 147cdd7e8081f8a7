/*
 * Indexes comments by id in a HashMap for lookup. The build step is timed with TimingLogger, which
 * prints only when verbose logging is enabled for the tag.
 */
package com.pelvara.app.oa.comment;

import android.text.TextUtils;
import android.util.TimingLogger;

import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.HashMap;
import java.util.List;

public class CommentUtils {

    public static final String TAG = "CommentUtils";

    private CommentUtils() {
    }

    public static HashMap<String, Comment> buildCommentMap(List<Comment> commentList) {
        TimingLogger timings = new TimingLogger(TAG, "build comment map");
        HashMap<String, Comment> commentMap = new HashMap<>();
        // A null or empty list yields an empty map; when ids repeat, the later comment replaces
        // the earlier one.
        if (!CollectionUtils.isNullOrEmptyList(commentList)) {
            for (Comment comment : commentList) {
                commentMap.put(comment.id, comment);
            }
        }
        timings.addSplit("finished");
        timings.dumpToLog();
        return commentMap;
    }

    public static Comment findComment(HashMap<String, Comment> commentMap, String commentId) {
        // Returns null when the map is null or the id is empty, and otherwise whatever the map
        // holds, which may also be null.
        return commentMap != null && !TextUtils.isEmpty(commentId) ? commentMap.get(commentId) : null;
    }
}

/*
 * Keeps a detail text and a comment string for each item in the workdetails table, keyed by the
 * pair detail_id and detail_type. The inherited DAO base calls getContentValues and
 * parseCursorToBean to convert between rows and ActivitiesDetail objects, and both delegate to the
 * model's static converters. The find, save, delete and updateComments methods all use that id and
 * type pair as their WHERE key. One lazily created singleton is shared, and unInit clears it so
 * the next getInstance builds a new one.
 */
package com.pelvara.app.oa.core.db;

import android.content.ContentValues;

import com.pelvara.app.oa.core.model.ActivitiesDetail;
import com.tencent.wcdb.Cursor;

public class ActivitiesDetailManager extends AppDaoManager {

    private static volatile ActivitiesDetailManager instance;

    @Override
    public ContentValues getContentValues(Object value) {
        return toContentValues((ActivitiesDetail) value);
    }

    @Override
    public Object parseCursorToBean(Cursor cursor) {
        return fromCursor(cursor);
    }

    private ActivitiesDetailManager() {
        super();
    }

    public static ActivitiesDetailManager getInstance() {
        // Double-checked locking: the field is volatile, so a thread that skips the synchronized
        // block still sees a fully constructed manager.
        if (instance == null) {
            synchronized (ActivitiesDetailManager.class) {
                if (instance == null) {
                    instance = new ActivitiesDetailManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "workdetails";
    }

    @Override
    public void unInit() {
        instance = null;
    }

    public ActivitiesDetail fromCursor(Cursor cursor) {
        return ActivitiesDetail.builder(cursor);
    }

    public ContentValues toContentValues(ActivitiesDetail activitiesDetail) {
        return ActivitiesDetail.change2ContentValues(activitiesDetail);
    }

    public ActivitiesDetail findDetail(String detailId, String detailType) {
        ActivitiesDetail detail = (ActivitiesDetail) queryOne("detail_id=? AND detail_type=?", new String[]{detailId, detailType});
        // Returns a new empty ActivitiesDetail instead of null when no row matches, so callers can
        // use the result without a null check.
        return detail == null ? new ActivitiesDetail() : detail;
    }

    public void deleteDetail(String detailId, String detailType) {
        delete("detail_id = ? AND detail_type = ?", new String[]{detailId, detailType});
    }

    public void saveDetail(String id, String type, String detailStr) {
        ActivitiesDetail detail = new ActivitiesDetail();
        detail.detail_id = id == null ? "" : id;
        detail.detail_type = type == null ? "" : type;
        detail.detail = detailStr == null ? "" : detailStr;
        // Comments are written as an empty string on every save, so saving replaces any comment
        // stored for this pair; updateComments is the only method here that writes a non-empty
        // comment.
        detail.comments = "";
        replace(detail);
    }

    public void updateComments(String id, String type, String comments) {
        ContentValues cv = new ContentValues();
        // Only the comments column goes into the values, so the detail text of the matching row is
        // left as it is.
        cv.put("comments", comments == null ? "" : comments);
        update(cv, "detail_id=? AND detail_type=?", new String[]{id, type});
    }
}

/*
 * Runs queries on the uploadfiles table, converting rows to UploadFiles and back through that
 * model's own methods. Type and status are TEXT columns, so the filters compare quoted string
 * values.
 */
package com.pelvara.app.oa.file.db;

import android.content.ContentValues;

import com.pelvara.app.oa.file.model.UploadFiles;
import com.tencent.wcdb.Cursor;

import java.util.List;

/**
 * 负责上传文件表的数据库操作
 * <p>
 */
public class UploadFileManager extends FileBaseManager<UploadFiles> {

    private UploadFileManager() {
    }


    private static volatile UploadFileManager instance;

    public static UploadFileManager getInstance() {
        if (instance == null) {
            synchronized (UploadFileManager.class) {
                if (instance == null) {
                    instance = new UploadFileManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void release() {
        instance = null;
    }

    @Override
    public String getTableName() {
        return "uploadfiles";
    }

    public UploadFiles fromCursor(Cursor cursor) {
        return UploadFiles.builder(cursor);
    }

    public ContentValues toContentValues(UploadFiles file) {
        return UploadFiles.change2ContentValues(file);
    }

    public List<UploadFiles> listPending() {
        // Type "1" rows with status "0" through "5", oldest CreateTime first.
        return query(null, "type = \"1\" AND status IN (\"0\",\"1\",\"2\",\"3\",\"4\",\"5\")", null, null, null, "CreateTime ASC", null);
    }

    public List<UploadFiles> listFinished() {
        // Type "1" rows with status "7", oldest CreateTime first.
        return query(null, "type = \"1\" AND status = \"7\"", null, null, null, "CreateTime ASC", null);
    }

    public void deleteById(long id) {
        // The long id is passed as a text argument to the id filter.
        delete("id = ?", new String[]{String.valueOf(id)});
    }
}

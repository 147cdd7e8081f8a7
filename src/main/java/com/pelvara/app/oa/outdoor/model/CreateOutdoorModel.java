/*
 * Holds the data for creating an outdoor record, on top of the fields inherited from
 * BasicCreateModel, and moves it in and out of a database row. change2ContentValues copies userId,
 * startAt, endAt and outdoorTag into their own columns and also stores the whole model as JSON
 * under "object". builder restores every field from that JSON alone, so the separate columns are
 * never read back here.
 */
package com.pelvara.app.oa.outdoor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.gson.JsonSerializable;

import java.util.List;

@JsonSerializable
public class CreateOutdoorModel extends BasicCreateModel {

    public String startAt;
    public String endAt;
    public String userId;
    public int outdoorTag;

    public String leaveCoordinate;
    public String leavePlace;
    /**
     * Starts at 0, so a model built without this value still serializes it as 0.
     */
    public int leaveException = 0;
    public String leaveExceptionDistance;

    public String uuid;

    public String receiptRequired;
    public List<LabelModel> tagList;
    public List<CommonFileModel> mAttachFiles;
    public List<LocalFileWrapper> mPictures;
    public List<ODOffsetInfo> offsets;
    public List<String> picUrls;

    /**
     * Stored as the string "1" even though FieldStay keeps the same setting as an int.
     */
    public String mapServiceVendor = String.valueOf(1);

    public List<Long> reportToIds;

    public String rootStatus;

    public String allowRoot;

    public String coordinate;  //坐标
    public String district;   //地区
    public String place;      //所在地
    public String city;       //城市
    public String province;//省
    public String poi;


    /**
     * Every field, including the four that get their own columns, also goes into the "object"
     * JSON, so the row holds those four values twice.
     */
    public static ContentValues change2ContentValues(CreateOutdoorModel model) {
        ContentValues values = new ContentValues();
        values.put("userId", model.userId);
        values.put("startAt", model.startAt);
        values.put("endAt", model.endAt);
        values.put("outdoorTag", model.outdoorTag);
        values.put("object", Convert.toJson(model));
        return values;
    }

    public static CreateOutdoorModel builder(Cursor cursor) {
        // A null or closed cursor gives null instead of throwing. Otherwise the cursor must
        // already sit on a row that has an "object" column.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        return Convert.fromJson(cursor.getString(cursor.getColumnIndex("object")), CreateOutdoorModel.class);
    }

}

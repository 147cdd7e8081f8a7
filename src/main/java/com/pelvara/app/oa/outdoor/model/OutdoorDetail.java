/*
 * Detail model of a single record, covering times, location, leave point, root status and device
 * state, marked for JSON serialization, plus converters to and from AssociateData. Converting to
 * AssociateData stores the whole object as JSON in meta with the id and title alongside.
 * Converting back parses meta and then writes the id and title from the AssociateData over it, so
 * those two values win. The list versions map each element in order and return an empty list for
 * null input.
 */
package com.pelvara.app.oa.outdoor.model;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.lanritor.gson.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class OutdoorDetail extends BasicDetailModel {
    public String startToEnd;        //起始地点

    public long startAt;            //开始时间
    public long endAt;              //结束时间
    public int outdoorType;         //外勤类型
    public String mapServiceVendor;
    public String coordinate;
    public String place;            //地址
    public String poi;              //地址
    public String leavePlace;       //离开地址
    public String leaveCoordinate;  //离开坐标
    public String leaveExceptionDistance;//离开异常距离
    public String uuid;

    /**
     * root 状态
     */
    public int rootStatus;
    public int leaveException; //是否开启离开异常
    /**
     * Starts as true for any instance built with the constructor.
     */
    public boolean deviceAvailable = true; //设备状态 默认可用状态

    /**
     * 关联外勤 实体 转化为AssociateData
     *
     * @return AssociateData
     */
    public static AssociateData convertAssociate(OutdoorDetail detail) {
        AssociateData data = new AssociateData();
        data.id = String.valueOf(detail.id);
        data.title = detail.title;
        data.meta = Convert.toJson(detail);
        return data;
    }

    /**
     * 从AssociateData的解析关联的外勤 实体
     *
     * @return OutdoorDetail
     */
    public static OutdoorDetail convertAssociate(AssociateData data) {
        OutdoorDetail detail = new OutdoorDetail();
        if (data == null) {
            return detail;
        }
        // With null meta, the result is an empty detail carrying only the id and title.
        if (data.meta != null) {
            detail = Convert.fromJson(data.meta, OutdoorDetail.class);
        }
        detail.id = data.id;
        detail.title = data.title;
        return detail;
    }

    /**
     * 关联外勤 实体列表 转化为 AssociateData 列表
     */
    public static List<AssociateData> convertAssociate(List<OutdoorDetail> source) {
        List<AssociateData> dataList = new ArrayList<>();
        if (source != null) {
            for (OutdoorDetail detail : source) {
                dataList.add(convertAssociate(detail));
            }
        }
        return dataList;
    }

    /**
     * 从AssociateData列表解析关联的外勤实体列表
     *
     * @param source AssociateData列表
     */
    public static List<OutdoorDetail> convertAssociate2(List<AssociateData> source) {
        // This needs its own name because a second convertAssociate taking a List would have the
        // same erasure as the one above and would not compile.
        List<OutdoorDetail> outdoors = new ArrayList<>();
        if (source != null) {
            for (AssociateData data : source) {
                outdoors.add(convertAssociate(data));
            }
        }
        return outdoors;
    }

}

/*
 * Holds the code string of a request result and classifies it: "0" counts as success, and "1089"
 * is what isDuplicate matches.
 */
package com.pelvara.app.oa.attendance.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * 请求结果实体
 */
@JsonSerializable
public class SimpleResult implements Serializable {
    public String code;
    /**
     * Shared preset result whose code is set to "-2" once, when the class loads.
     */
    public static SimpleResult ERROR_RESULT = new SimpleResult();
    static {
        ERROR_RESULT.code = "-2";
    }

    public SimpleResult(){}

    public SimpleResult(String code){
        this.code = code;
    }

    public boolean isSuccess(){
        return "0".equals(code);
    }

    public boolean isDuplicate() {
        return "1089".equals(code);
    }
}

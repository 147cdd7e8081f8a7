/*
 * Base for models, keeping the Context passed in for subclasses to use.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.content.Context;

/**
 * 服务数据接口
 */
public class BaseModel {

    protected Context context;

    public BaseModel(Context context){
        this.context = context;
    }

}

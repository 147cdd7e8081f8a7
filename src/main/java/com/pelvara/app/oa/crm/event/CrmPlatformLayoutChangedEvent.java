/*
 * Carries a layout model and an integer operation flag, both set by the constructor and read
 * through public fields.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CrmPlatformLayoutApi;

/**
 * 开放海\客户详情编辑布局设置修改时回调
 *
 */

public class CrmPlatformLayoutChangedEvent {
    public CrmPlatformLayoutApi.CrmPlatformLayoutModel layoutModel;
    public int operateFlag;
    public CrmPlatformLayoutChangedEvent(CrmPlatformLayoutApi.CrmPlatformLayoutModel layoutModel,int operateFlag) {
        this.layoutModel = layoutModel;
        this.operateFlag = operateFlag;
    }

}

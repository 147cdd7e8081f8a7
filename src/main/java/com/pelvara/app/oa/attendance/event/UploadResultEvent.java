/*
 * Event object carrying whether an upload succeeded, set once through the constructor.
 */
package com.pelvara.app.oa.attendance.event;

import com.facebook.common.internal.DoNotStrip;

/**
 * 上传结果事件
 */
@DoNotStrip
public class UploadResultEvent {
    public boolean result;

    public UploadResultEvent(boolean result) {
        this.result = result;
    }
}

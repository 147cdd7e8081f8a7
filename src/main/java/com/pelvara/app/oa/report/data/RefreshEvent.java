/*
 * Event object that carries a refresh request code, 111 by default.
 */
package com.pelvara.app.oa.report.data;

public class RefreshEvent {

    //刷新请求码
    public int requestCode = 111;
}

package com.pelvara.app.oa.projects.event;

/**
 *
 *   微信事件 
 */

public class WeiXinEvent {




}

package com.pelvara.app.oa.mail.activity;

/**
 * 通知好友列表发生变化，需要刷新
 */
public class MailContactBookChanged {
}

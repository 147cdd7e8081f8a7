/*
 * Event object whose public message field carries a fixed profile-update confirmation text.
 */
package com.pelvara.lib.account.evevtbus;

//更新用户信息事件
public class EventUpdateProfile {
	public String message = "update profile successfully";
}

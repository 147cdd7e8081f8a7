/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.pelvara.app.oa.work;

public class NotificationEvent {
}

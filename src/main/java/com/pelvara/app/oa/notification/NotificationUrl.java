/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.pelvara.app.oa.notification;

public class NotificationUrl {

}

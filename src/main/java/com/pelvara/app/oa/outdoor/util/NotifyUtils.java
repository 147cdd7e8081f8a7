/*
 * Declares NotifyUtils, a public class with no fields or methods.
 */
package com.pelvara.app.oa.outdoor.util;

public class NotifyUtils {
}

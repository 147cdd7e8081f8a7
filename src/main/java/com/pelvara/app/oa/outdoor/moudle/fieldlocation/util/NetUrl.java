/*
 * Declares a class with no fields or methods.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.util;

public class NetUrl {
}

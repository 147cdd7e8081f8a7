/*
 * Declares an empty public class with no fields, methods or constructors of its own.
 */
package com.pelvara.app.oa.networkdisk.utils;

public class NetUrl {
}

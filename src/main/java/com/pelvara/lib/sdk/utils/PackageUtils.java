/*
 * Declares a public class with no fields or methods.
 */
package com.pelvara.lib.sdk.utils;

public class PackageUtils {
}

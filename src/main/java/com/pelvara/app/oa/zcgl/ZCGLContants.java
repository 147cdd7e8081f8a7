/*
 * Declares a public class that has no fields, constants or methods.
 */
package com.pelvara.app.oa.zcgl;

public class ZCGLContants {
}

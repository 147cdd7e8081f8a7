/*
 * Declares an empty class with no fields or methods.
 */
package com.pelvara.app.oa.runtimepermission;

public class PermissionConst {
}

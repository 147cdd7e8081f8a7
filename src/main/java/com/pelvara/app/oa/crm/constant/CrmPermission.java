/*
 * Declares an empty class with no constants, fields or methods.
 */
package com.pelvara.app.oa.crm.constant;

public class CrmPermission {
}

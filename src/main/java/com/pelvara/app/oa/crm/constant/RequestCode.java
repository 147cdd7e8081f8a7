/*
 * Declares a final class with no fields, methods or constructors of its own.
 */
package com.pelvara.app.oa.crm.constant;

public final class RequestCode {
}

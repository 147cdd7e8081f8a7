/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.pelvara.app.oa.report.templates.elements;

public abstract class IElementControl {

}

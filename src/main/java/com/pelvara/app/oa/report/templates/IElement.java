/*
 * An empty marker interface that declares no methods for implementers.
 */
package com.pelvara.app.oa.report.templates;

public interface IElement {
}

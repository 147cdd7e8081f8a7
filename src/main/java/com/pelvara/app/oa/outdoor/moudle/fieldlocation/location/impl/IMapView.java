/*
 * Empty marker interface with no methods, so implementing it adds no behavior.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl;

public interface IMapView {

}

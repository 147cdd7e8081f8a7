/*
 * Declares OutdoorState, an empty class with no fields or methods.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

public class OutdoorState {

}

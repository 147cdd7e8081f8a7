/*
 * Lifecycle contract for a location provider: start, stop, reset, release and one fix listener.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl;

public interface ILocation {

    void start();

    void setListener(OnMapLocationListener listener);

    void reset();

    void stop();

    void release();
}

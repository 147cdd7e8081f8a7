/*
 * Declares a single method that returns a String tag for implementing types.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

public interface Tag {

    String getTag();

}

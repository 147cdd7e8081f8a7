/*
 * Contract for a menu action: execute performs it on the object that BaseAccess passes as its
 * stored target.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

public interface IAccess{

    void execute(Object object);

}

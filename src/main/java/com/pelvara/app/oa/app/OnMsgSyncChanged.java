/*
 * Holds an isPullingMsg flag, shared through one lazily created instance.
 */
package com.pelvara.app.oa.app;

public class OnMsgSyncChanged {

    public OnMsgSyncChanged() {
    }

    private static OnMsgSyncChanged inst;

    public static OnMsgSyncChanged getInst() {
        if (null == inst) {
            inst = new OnMsgSyncChanged();
        }
        return inst;
    }


    public OnMsgSyncChanged(boolean  msg) {
        this.isPullingMsg = msg;

    }

    /**
     * Shares its static slot with getInst, so the flag argument takes effect only when no instance
     * exists yet; later calls return the existing object unchanged.
     */
    public static OnMsgSyncChanged getInstMsg(boolean  msg) {
        if (null == inst) {
            inst = new OnMsgSyncChanged( msg);
        }
        return inst;
    }

    public boolean isPullingMsg;
}

package com.pelvara.app.oa.app;

/**
 * Posted on EventBus when the messages of a chat changed (for example after a forward), so chat
 * screens reload. One shared instance, like OnMsgSyncChanged.
 */
public class OnMsgChanged {

    private static OnMsgChanged inst;

    public static OnMsgChanged getInst() {
        if (null == inst) {
            inst = new OnMsgChanged();
        }
        return inst;
    }
}

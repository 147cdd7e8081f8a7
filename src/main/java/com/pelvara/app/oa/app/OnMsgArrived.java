package com.pelvara.app.oa.app;

import com.pelvara.app.oa.chat.model.ChatMessage;

/**
 * Posted on EventBus when a chat message was received or replaced, so open chat screens can show it.
 */
public class OnMsgArrived {
    public ChatMessage msg;
}

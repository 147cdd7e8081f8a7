package com.lanritor.module.event;

/**
 * Posted on the EventBus when the chat list changed (a chat was set on top, muted, left, created...), so
 * that the chat list reloads.
 */
public class OnChatlistChanged {

    private static final OnChatlistChanged INSTANCE = new OnChatlistChanged();

    public static OnChatlistChanged getInstance() {
        return INSTANCE;
    }

    private OnChatlistChanged() {
    }
}

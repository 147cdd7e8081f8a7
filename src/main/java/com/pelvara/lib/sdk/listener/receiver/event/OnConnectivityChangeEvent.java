/*
 * Mutable value holder pairing a connected flag with an integer network type code.
 */
package com.pelvara.lib.sdk.listener.receiver.event;

public class OnConnectivityChangeEvent {
    public boolean connected;
    public int type;


    public OnConnectivityChangeEvent(boolean connected, int type) {
        this.connected = connected;
        this.type = type;
    }
}

/*
 * One-method contract a handler uses to send its NativeResponse back to the calling page.
 */
package com.pelvara.app.oa.hybrid.bridge;

public interface JSCallback {
    void respond(NativeResponse response);
}

/*
 * Carries one file path; the no-argument constructor leaves path null.
 */
package com.pelvara.app.oa.approval.event;

public class CameraEvent {
    public String path;

    public CameraEvent() {
    }

    public CameraEvent(String filePath) {
        this.path = filePath;
    }
}

/*
 * Holds one file path, set at construction and only readable afterwards.
 */
package com.pelvara.app.oa.networkdisk.client.event;

public class UploadSuccessEvent {

    private String filePath;

    public UploadSuccessEvent(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}

/*
 * Holds a preview path; ready, paths and originChecked start false or null, are set directly, and
 * isReady reads ready.
 */
package com.lanritor.file.event;

import java.util.List;

public class PreviewEvent {

    /*预览文件的路径*/
    public String path;
    /*现在可以预览*/
    public boolean ready;
    public List<String> paths;
    /*是否勾选了原图*/
    public boolean originChecked;

    public PreviewEvent(String path) {
        this.path = path;
    }

    public boolean isReady() {
        return ready;
    }
}

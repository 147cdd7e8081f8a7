/*
 * Holds a list of background picture entries; each entry has a type code, middle and small image
 * URLs, and a client color string.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.List;

public class PicModel implements Serializable {
    public List<PicBean> bgInfos;

    public static class PicBean implements Serializable {
        public int bgType;
        public String bgMiddleUrl;
        public String clientColor;
        public String bgSmallUrl;
    }
}

/*
 * Result of an attachment upload, with one item per file holding its identifiers and file name.
 */
package com.pelvara.app.oa.mail.model;

import java.util.List;

public class UploadAttachResult {
    public List<Item> files;

    public static class Item {
        public String attachEdentity;
        public String attachFileId;
        public String attachFileName;
    }
}

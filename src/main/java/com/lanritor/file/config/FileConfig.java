/*
 * Holds one app-wide Previewer in a static field, so callers reach the image and file preview
 * implementation through this class; getPreviewer returns null until setPreviewer is called, and a
 * later call replaces the earlier one.
 */
package com.lanritor.file.config;

import android.content.Context;

import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;

import java.util.List;

public class FileConfig {

    private static Previewer previewer;

    public static void setPreviewer(Previewer previewer) {
        FileConfig.previewer = previewer;
    }

    public static Previewer getPreviewer() {
        return previewer;
    }

    public interface Previewer {
        void previewImages(Context context, List<String> photoUrls, List<ImageInfo> imageInfos, int startIndex, int previewMode, String title, FileSource source, boolean downloadEnable, boolean astralSaveEnable);

        void previewFile(CommonFileModel file, FileSource source);
    }
}

/*
 * Fluent parameter set for a preview: files are added, the start index and mode chosen, then read
 * back through getters. setPreviewMode reads files and startIndex, so call it after setting them.
 */
package com.lanritor.file.model;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PreviewParam {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScanImageMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FilePreviewMode {
    }

    /**
     * scanMode starts at 1, the flags at false and title at null.
     */
    public static final class ScanImageParam {
        public int scanMode = 1;
        public boolean showIndicator;
        public boolean showSaveButton;
        public String title;

        public static ScanImageParam create() {
            return new ScanImageParam();
        }
    }

    public FileSource source = FileSource.NORMAL;
    public ArrayList<CommonFileModel> files;
    /*开始预览的角标*/
    public int startIndex;
    public ScanImageParam scanImageParam;
    public String title;
    public int previewMode = 0;
    public boolean allowDownload;

    public static PreviewParam create() {
        return new PreviewParam();
    }

    /**
     * Creates the list on first use and adds the file only when isValid() is true; addFiles adds a
     * whole collection without that check.
     */
    public PreviewParam addFile(CommonFileModel file) {
        if (files == null)
            files = new ArrayList<>();

        if (file.isValid())
            files.add(file);

        return this;
    }

    public PreviewParam addFiles(Collection<CommonFileModel> files) {
        if (this.files == null)
            this.files = new ArrayList<>();

        this.files.addAll(files);

        return this;
    }

    public PreviewParam setSource(FileSource source) {
        this.source = source;
        return this;
    }

    public PreviewParam setTitle(String title) {
        this.title = title;
        return this;
    }

    public PreviewParam setStartIndex(int index) {
        this.startIndex = index;
        return this;
    }

    public PreviewParam setPreviewMode(int previewMode) {
        //判断模式
        if (previewMode == 1 && files != null
                && !TextUtils.isEmpty(files.get(startIndex).url)
                && (files.get(startIndex).url.startsWith("https://") || files.get(startIndex).url.startsWith("http://")))
            this.previewMode = previewMode;

        return this;
    }


    public List<CommonFileModel> getFiles() {
        return files;
    }

    public FileSource getSource() {
        return source;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getPreviewMode() {
        return previewMode;
    }

    /**
     * An unset scanImageParam yields a fresh default on each call, so changes to that object are
     * not kept.
     */
    public ScanImageParam getScanImageParam() {
        return scanImageParam == null ? ScanImageParam.create() : scanImageParam;
    }

}

/*
 * Describes a remote or local file by its url plus string metadata, and offers static helpers that
 * sort mixed lists into local and remote entries. A model counts as local when it is a
 * LocalFileWrapper or when FileUtils.isLocalFilePath accepts its url. Models come from the
 * constructors, the Builder, fromConfusePath or fromMap.
 */
package com.lanritor.file.model;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 公共的文件模型
 */
public class CommonFileModel implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 8869683371279245059L;

    @Expose
    public String id;
    @Expose
    public String name;
    @Expose
    public String type;
    @Expose
    public String length;
    @Expose
    public String createdAt;
    @Expose
    public String url;
    @Expose
    public FileUserMeta sourceIdInfo;
    @Expose
    public boolean editable;

    public CommonFileModel() {
        super();
    }

    public CommonFileModel(String url) {
        this.url = url;
    }

    private CommonFileModel(Builder builder) {
        id = builder.id;
        name = builder.name;
        type = builder.type;
        length = builder.length;
        createdAt = builder.createdAt;
        url = builder.url;
        editable = builder.editable;
    }

    public String getPath() {
        return url;
    }

    public boolean isLocalFile() {
        return FileUtils.isLocalFilePath(url);
    }

    /**
     * Always true here; PreviewParam.addFile skips models for which this returns false.
     */
    public boolean isValid() {
        return true;
    }

    /**
     * Null, empty or non-numeric text such as "12KB" gives 0, while "2048" gives 2048.
     */
    public long length() {
        if (length == null || "".equals(length)) {
            return 0;
        }
        try {
            return Long.valueOf(length);
        } catch (Exception e) {
            return 0;
        }
    }

    public static LocalFileWrapper fromLocalPath(String path) {
        return new LocalFileWrapper(path);
    }

    /**
     * The value is first normalised by FileUtils.toFileUrl; a local result yields a
     * LocalFileWrapper built from the original path, and anything else a remote model whose id is
     * the file name taken from the url.
     */
    public static CommonFileModel fromConfusePath(String path) {

        String url = FileUtils.toFileUrl(path);
        if (FileUtils.isLocalFilePath(url)) {
            return fromLocalPath(path);
        }
        return CommonFileModel.newBuilder()
                .id(ImageUtil.getFileName(url))
                .url(url)
                .build();
    }

    /**
     * Existing wrappers are reused, other models with a local url get a new wrapper built from
     * that url, and remote models are dropped; fileList must not be null.
     */
    public static List<LocalFileWrapper> filterLocalFileWrapper(
            Collection<CommonFileModel> fileList) {

        List<LocalFileWrapper> fileWrappers = new ArrayList<>();

        for (CommonFileModel file : fileList) {

            if (file instanceof LocalFileWrapper) {
                fileWrappers.add((LocalFileWrapper) file);
            } else if (FileUtils.isLocalFilePath(file.url)) {
                fileWrappers.add(new LocalFileWrapper(file.url));
            }
        }

        return fileWrappers;
    }

    /**
     * Keeps only remote models in their input order, iterating over a copy of files.
     */
    public static List<CommonFileModel> filterUploadedFileModel(List<CommonFileModel> files) {
        List<CommonFileModel> filesCopy = new ArrayList<>(files);
        List<CommonFileModel> result = new ArrayList<>();
        for (CommonFileModel fileModel : filesCopy) {
            if (fileModel instanceof LocalFileWrapper
                    || FileUtils.isLocalFilePath(fileModel.url)) {

                continue;
            }
            result.add(fileModel);
        }

        return result;
    }

    /**
     * Remote models are skipped, so indices in the result need not match fileList.
     */
    public static List<String> convert2PathList(Collection<CommonFileModel> fileList) {

        List<String> pathList = new ArrayList<>();

        for (CommonFileModel file : fileList) {

            if (file instanceof LocalFileWrapper) {
                pathList.add(file.getPath());
            } else if (FileUtils.isLocalFilePath(file.url)) {
                // Parsing strips the scheme so the list holds filesystem paths rather than urls.
                pathList.add(Uri.parse(file.url).getPath());
            }
        }

        return pathList;
    }

    /**
     * Same filtering as convert2PathList, but wrappers contribute the File they hold.
     */
    public static List<File> convert2FileList(Collection<CommonFileModel> fileList) {

        List<File> fileFileList = new ArrayList<>();

        for (CommonFileModel file : fileList) {

            if (file instanceof LocalFileWrapper) {
                fileFileList.add(((LocalFileWrapper) file).get());
            } else if (FileUtils.isLocalFilePath(file.url)) {
                fileFileList.add(new File(Uri.parse(file.url).getPath()));
            }
        }

        return fileFileList;
    }

    /**
     * Keeps remote urls unchanged; a null collection gives an empty list.
     */
    public static List<String> convert2UrlList(Collection<CommonFileModel> fileList) {

        List<String> urls = new ArrayList<>();
        if (fileList == null) {
            return urls;
        }

        for (CommonFileModel file : fileList) {
            if (!FileUtils.isLocalFilePath(file.url)) {
                urls.add(file.url);
            }
        }

        return urls;
    }

    /**
     * Keeps every entry, so the result matches fileList in size and order.
     */
    public static List<String> convert2URIList(Collection<CommonFileModel> fileList) {

        List<String> urls = new ArrayList<>();

        if (fileList == null) {
            return urls;
        }

        for (CommonFileModel file : fileList) {
            urls.add(FileUtils.toFileUrl(file.url));
        }

        return urls;
    }


    public static Builder newBuilder() {
        return new Builder();
    }


    /**
     * Only id and url have setters, so built models keep name, type, length and createdAt null and
     * editable false.
     */
    public static final class Builder {
        private String id;
        private String name;
        private String type;
        private String length;
        private String createdAt;
        private String url;
        private boolean editable;

        private Builder() {
        }


        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public CommonFileModel build() {
            return new CommonFileModel(this);
        }
    }

    /**
     * Null-safe comparison of id, name, type, length, createdAt and url; editable and sourceIdInfo
     * are ignored, and the exact-class test means a LocalFileWrapper never equals a plain
     * CommonFileModel.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommonFileModel that = (CommonFileModel) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (length != null ? !length.equals(that.length) : that.length != null) return false;
        if (createdAt != null ? !createdAt.equals(that.createdAt) : that.createdAt != null)
            return false;
        return url != null ? url.equals(that.url) : that.url == null;

    }

    /**
     * Uses the same six fields as equals, so equal models hash alike; a field added to one must be
     * added to the other.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (length != null ? length.hashCode() : 0);
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CommonFileModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", length='" + length + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", url='" + url + '\'' +
                '}';
    }


    /**
     * Non-static inner class, so each instance is tied to an enclosing CommonFileModel.
     */
    public class FileUserMeta implements Serializable {
        @Expose
        public String id;
        @Expose
        public String fullname;
        @Expose
        public String avatar;
    }

    /**
     * A missing key leaves the field null and a non-String value throws ClassCastException;
     * editable and sourceIdInfo are never set.
     */
    public static CommonFileModel fromMap(Map map) {
        CommonFileModel commonFileModel = new CommonFileModel();
        commonFileModel.id = (String) map.get("id");
        commonFileModel.name = (String) map.get("name");
        commonFileModel.type = (String) map.get("type");
        commonFileModel.length = (String) map.get("length");
        commonFileModel.url = (String) map.get("url");
        commonFileModel.createdAt = (String) map.get("createdAt");
        return commonFileModel;
    }

}

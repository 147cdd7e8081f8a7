/*
 * Wraps a local file and an integer upload option so a batch of files can be passed through an
 * Intent as a Parcelable list. The service later turns each wrapper into one uploader. When
 * parcelling, the option is written first and the File second, as a Serializable, and the Parcel
 * constructor reads them back in that same order.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFileWrapper implements Parcelable {


    private File file;
    private int option;

    private UploadFileWrapper(File file, int option) {
        this.file = file;
        this.option = option;
    }

    public static UploadFileWrapper create(@NonNull File file) {
        // Without an explicit option, the wrapper defaults to 1.
        return create(file, 1);
    }

    public static UploadFileWrapper create(@NonNull File file, int option) {
        UploadFileWrapper wrapper = new UploadFileWrapper(file, option);
        wrapper.file = file;
        wrapper.option = option;
        return wrapper;
    }


    /**
     * Builds one wrapper per input file, in input order, all with the same option; an empty input
     * list gives an empty result.
     */
    public static List<UploadFileWrapper> createList(@NonNull List<File> files, int option) {
        List<UploadFileWrapper> uploadFileWrappers = new ArrayList<>();
        for (File file : files) {
            uploadFileWrappers.add(create(file,option));
        }
        return uploadFileWrappers;
    }

    public int getOption() {
        return option;
    }

    public File getFile() {
        return file;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.option);
        dest.writeSerializable(this.file);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The reads must follow the order used in writeToParcel: the int first, then the serialized
     * File.
     */
    UploadFileWrapper(Parcel in) {
        this.option = in.readInt();
        this.file = (File) in.readSerializable();
    }

    public static final Parcelable.Creator<UploadFileWrapper> CREATOR = new Parcelable.Creator<UploadFileWrapper>() {
        @Override
        public UploadFileWrapper createFromParcel(Parcel source) {
            return new UploadFileWrapper(source);
        }

        @Override
        public UploadFileWrapper[] newArray(int size) {
            return new UploadFileWrapper[size];
        }
    };
}

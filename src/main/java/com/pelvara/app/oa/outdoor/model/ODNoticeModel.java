/*
 * Parcelable so a notice can travel in an Intent extra or Bundle: writeToParcel writes the four
 * strings and then the Intent, and the Parcel constructor reads them back in that same order
 * through CREATOR.
 */
package com.pelvara.app.oa.outdoor.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice shown as a dialog by NoticeBaseActivity: title, message, the two button texts, and the
 * screen the positive button opens (may be null).
 */
public class ODNoticeModel implements Parcelable {

    private String title;
    private String message;
    private String positionBtn;
    private String negativeBtn;
    private Intent intent;

    public ODNoticeModel() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; a field added to one side only shifts every
     * later read and yields wrong values.
     */
    protected ODNoticeModel(Parcel in) {
        title = in.readString();
        message = in.readString();
        positionBtn = in.readString();
        negativeBtn = in.readString();
        // The Intent's class loader rebuilds the nested Parcelable; a null intent written by
        // writeParcelable comes back as null.
        intent = in.readParcelable(Intent.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR by name when unparcelling, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<ODNoticeModel> CREATOR = new Creator<ODNoticeModel>() {
        @Override
        public ODNoticeModel createFromParcel(Parcel in) {
            return new ODNoticeModel(in);
        }

        @Override
        public ODNoticeModel[] newArray(int size) {
            return new ODNoticeModel[size];
        }
    };

    @Override
    public int describeContents() {
        // None of the fields holds a file descriptor, so no special contents flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(positionBtn);
        dest.writeString(negativeBtn);
        // The flags are passed through so the nested Intent is written under the same write flags
        // as this object.
        dest.writeParcelable(intent, flags);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPositionBtn() {
        return positionBtn;
    }

    public void setPositionBtn(String positionBtn) {
        this.positionBtn = positionBtn;
    }

    public String getNegativeBtn() {
        return negativeBtn;
    }

    public void setNegativeBtn(String negativeBtn) {
        this.negativeBtn = negativeBtn;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}

package com.pelvara.app.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * A recipient in the mail editor's address fields; tapped once it is checked (marked for removal
 * with the delete key), tapped again it shows its address.
 */
public class ContactTextView extends TextView implements Checkable {

    private boolean checked;

    public ContactTextView(Context context) {
        super(context);
    }

    public ContactTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}

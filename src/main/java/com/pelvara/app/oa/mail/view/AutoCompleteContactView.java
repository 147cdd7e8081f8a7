/*
 * An EditText that suggests contacts as the user types and reports each picked contact to a
 * listener. After every text change it clears the suggestion list, searches the contact store by
 * the typed text, and shows or hides a PopupWindow that holds a RecyclerView. If the text ends
 * with a separator and the rest is a valid address, that address is reported as a contact without
 * a search. The adapter reads the shared mContacts list directly, so every change to that list
 * must be followed by notifyDataSetChanged.
 */
package com.pelvara.app.oa.mail.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.app.oa.mail.util.MailContactDoc;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteContactView extends AppCompatEditText {

    /**
     * View the popup drops below; it starts as this view and is replaced through setPopAnchor.
     */
    private View mAnchor;
    private Context mContext;
    private PopupWindow mPopup;
    private ContactAdapter mAdapter;
    private ArrayList<PersonalContact> mContacts;
    /**
     * Mirrors the enabled state so dispatchTouchEvent can block touches while disabled.
     */
    private boolean isEnable = true;

    private DropDownClickListener mItemClickLis;

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.isEnable = enabled;
    }

    public AutoCompleteContactView(Context context) {
        super(context);
        init(context);
    }

    public AutoCompleteContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoCompleteContactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mAnchor = this;
        mContacts = new ArrayList<>();
        mAdapter = new ContactAdapter();

        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setPadding(Utils.dpToPx(16), 0, 0, 0);
        listView.setAdapter(mAdapter);
        // The popup fills the available width and height, and its list is indented 16dp on the
        // left.
        mPopup = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopup.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.mail_list_gray_back)));
        mPopup.setOutsideTouchable(true);
        // INPUT_METHOD_NEEDED keeps the soft keyboard usable while the popup is open, so typing
        // can continue and refine the search.
        mPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                doAfterTextChanged(s.toString());
            }
        });
    }

    /**
     * Reports the chosen row and then clears the text. The setText("") call runs
     * doAfterTextChanged again with an empty key, which also closes the popup.
     */
    private void performItemClick(PersonalContact addr) {
        if (mItemClickLis != null) {
            mItemClickLis.onContactPicked(addr);
        }
        setText("");
        mPopup.dismiss();
    }

    public void setDropDownClickListener(DropDownClickListener listener) {
        mItemClickLis = listener;
    }

    public void setPopAnchor(View anchor) {
        mAnchor = anchor;
    }


    private void doAfterTextChanged(String key) {
        PelvaraLog.error("--->>", "|| " + key);
        mContacts.clear();
        mAdapter.notifyDataSetChanged();
        // No popup is shown while the window is hidden.
        if (getWindowVisibility() == View.GONE) {
            return;
        }

        if (TextUtils.isEmpty(key)) {
            dismissPopup();
            return;
        }

        if (!hasEmail(key)) {
            List<PersonalContact> contacts = MailContactDoc.getInstance().searchContacts(key);
            if (contacts.isEmpty()) {
                dismissPopup();
            } else {
                mContacts.addAll(contacts);
                mAdapter.notifyDataSetChanged();
                showPopup();
            }
        }
    }

    public boolean hasEmail(String s) {
        if (s.endsWith(" ") || s.endsWith(";") || s.endsWith(",") || s.endsWith("；") ||
                s.endsWith("，") || s.endsWith("\n")) {

            s = s.replace(" ", "")
                    .replace(";", "")
                    .replace("；", "")
                    .replace(",", "")
                    .replace("，", "")
                    .replace("\n", "");

            if (StringUtils.isEmail(s)) {
                PersonalContact contact = new PersonalContact(s, s);
                if (mItemClickLis != null) {
                    mItemClickLis.onContactPicked(contact);
                    setText("");
                }
                return true;
            }
        }
        return false;
    }


    private void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
        showPopup();
    }

    public void dismissPopup() {
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    public void showPopup() {
        if (mPopup.isShowing()) return;
        mPopup.showAsDropDown(mAnchor);
    }

    public boolean isPopupShowing() {
        if (mPopup == null) return false;
        return mPopup.isShowing();
    }

    /**
     * Package-private callback, fired once for each contact picked from the list or typed as a
     * full address.
     */
    interface DropDownClickListener {
        void onContactPicked(PersonalContact contact);
    }

    /**
     * A raw Adapter, so onBindViewHolder has to cast to MyViewHolder. The row count is read live
     * from mContacts.
     */
    class ContactAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((MyViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public MyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.mail_associate_item, parent, false));
        }

        public void bindItem(MyViewHolder holder, int position) {
            PelvaraLog.error("-->>", "bind " + position);
            // The contact is captured at bind time, so a tap always reports the row's own entry
            // even after the holder is reused.
            final PersonalContact contact = mContacts.get(position);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(contact);
                }
            });
            holder.nameView.setText(contact.getContactName());
            holder.mailView.setText(contact.getEmailAddr());
        }

        @Override
        public int getItemCount() {
            return mContacts.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            TextView nameView;
            TextView mailView;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                nameView = ((TextView) itemView.findViewById(R.id.tv_name));
                mailView = ((TextView) itemView.findViewById(R.id.tv_mail));
            }
        }
    }

    /**
     * A disabled field swallows every touch without passing it on, so it cannot take focus or show
     * the cursor by touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return isEnable ? super.dispatchTouchEvent(event) : false ;
    }

}

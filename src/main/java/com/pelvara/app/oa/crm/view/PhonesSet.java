/*
 * Edits a variable list of phone numbers as vertically stacked rows inflated from one item layout,
 * keeping a trailing empty row for the next entry while the limit allows. setCreatedPhones stores
 * the non-empty numbers and rebuilds all rows through initView. Typing into the last row appends a
 * new one, clearing a row that is not last removes it with a slide-out animation, and
 * getCreatedPhones joins the live non-empty entries with commas. childViews mirrors the inflated
 * children in order, and refreshTitle renumbers them after changes. A row reacts to typing only
 * after setEditable(true) has run for it, because that call attaches its text watcher; events go
 * to an optional OnPhoneItemEventListener.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.selectitem.EditableView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class PhonesSet extends LinearLayout implements EditableView {
    /**
     * Numbers last passed to setCreatedPhones, with empty entries removed. They are read only when
     * rows are rebuilt and are not updated as the user types.
     */
    private List<String> createdPhones = new ArrayList<>();
    /**
     * Row views in display order, matching the layout's children. indexOf on this list decides
     * whether a row is the trailing entry row.
     */
    private List<View> childViews = new ArrayList<>();
    private boolean isEditable;
    private boolean isRequire;
    private Drawable drawableAdd;
    private Drawable drawableDelete;
    /**
     * Maximum number of rows. The attribute constructor defaults it to -1, which initView and the
     * text watcher treat as unlimited, while the plain constructor keeps Integer.MAX_VALUE.
     */
    private int mPhonesLimit = Integer.MAX_VALUE;
    /**
     * -1 means no input type has been set, so rows keep the type from the item layout.
     */
    private int mInputType = -1;
    private String mDigits;
    private OnPhoneItemEventListener mListener;

    public PhonesSet(Context context) {
        super(context);
        drawableAdd = context.getResources().getDrawable(R.drawable.icon_add_phone);
        drawableDelete = context.getResources().getDrawable(R.drawable.icon_delete_phone);
        init();
    }

    public PhonesSet(Context context, AttributeSet attrs) {
        super(context, attrs);
        //获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CrmPhonesSet);
        // Attributes are read by index: 0 is the required flag and 1 is the phone limit.
        isRequire = typedArray.getBoolean(0, false);
        mPhonesLimit = typedArray.getInt(1, -1);
        drawableAdd = context.getResources().getDrawable(R.drawable.icon_add_phone);
        drawableDelete = context.getResources().getDrawable(R.drawable.icon_delete_phone);
        typedArray.recycle();
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        initView();
    }

    /**
     * Inflates one row per stored number, then one empty row if the limit allows. For example, two
     * stored numbers with limit 3 give three rows, the third titled with number 3. Each call
     * starts from an empty layout, so getChildAt(i) returns the row just inflated.
     */
    private void initView() {
        View newPhoneElement;
        int phonesSize = createdPhones.size();
        for (int i = 0; i < phonesSize; i++) {
            inflate(getContext(), R.layout.contact_phone_item2, this);
            newPhoneElement = getChildAt(i);
            childViews.add(newPhoneElement);
            inputPhone(newPhoneElement, createdPhones.get(i));
        }
        // Titles and the required marker are applied to the filled rows before the empty row is
        // added; the empty row's title is set directly below.
        refreshTitle();
        if (mPhonesLimit > childViews.size() || mPhonesLimit == -1) {
            inflate(getContext(), R.layout.contact_phone_item2, this);
            View addPhoneElement = getChildAt(getChildCount() - 1);
            TextView tvTitle = (TextView) addPhoneElement.findViewById(R.id.edit_title);
            tvTitle.setText("电话" + (childViews.size() + 1));
            childViews.add(addPhoneElement);
        }
        // Re-applies the current editable state to every row, which also attaches the text
        // watchers when editable.
        setEditable(isEditable);
    }

    /**
     * Writes the same number into the row's edit field and into its read-only label.
     */
    public void inputPhone(View view, String phoneNum) {
        ((EditText) view.findViewById(R.id.edit_phone)).setText(phoneNum);
        ((TextView) view.findViewById(R.id.tv_phone)).setText(phoneNum);
    }

    /**
     * Keeps only the first mPhonesLimit stored numbers and rebuilds the rows; for example, five
     * numbers with limit 3 keep the first three.
     */
    public void correctPhones() {
        // a negative limit means no limit
        if (mPhonesLimit >= 0 && createdPhones.size() > mPhonesLimit) {
            List<String> correctPhones = new ArrayList<>(mPhonesLimit);
            for (int i = 0; i < mPhonesLimit; i++) {
                correctPhones.add(createdPhones.get(i));
            }
            setCreatedPhones(correctPhones);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        isEditable = editable;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            setChildEditable(editable, getChildAt(i));
        }
    }

    /**
     * A row with text gets the delete icon and a delete action, while an empty row keeps the icon
     * it already has. Click and long-click listeners are replaced on each call and read the row's
     * current text when the event fires.
     */
    private void setChildEditable(boolean editable, final View child) {
        final EditText edit_phone = (EditText) child.findViewById(R.id.edit_phone);
        if (!TextUtils.isEmpty(edit_phone.getText())) {
            ImageView deleteImg = (ImageView) child.findViewById(R.id.deleteImg);
            deleteImg.setImageDrawable(drawableDelete);
            deleteImg.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    deletePhoneItem(child);
                }
            });
        }
        // Only the edit field's visibility changes here; the tv_phone label is left as it is.
        edit_phone.setVisibility(editable ? View.VISIBLE : View.GONE);
        child.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mListener != null) {
                    mListener.onItemClickListener(v, edit_phone.getText().toString());
                }
            }
        });
        child.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    return mListener.onItemLongClickListener(v, edit_phone.getText().toString());
                }
                return false;
            }
        });
        // An editable row gets its text watcher only once, the first time it is made editable.
        if (editable && edit_phone.getTag(R.id.edit_phone) == null) {
            edit_phone.setTag(R.id.edit_phone, Boolean.TRUE);
            setListenerEvent(child);
        }
    }

    /**
     * Stores the limit only; existing rows are not trimmed or extended until correctPhones or a
     * rebuild.
     */
    public void setPhoneLimit(int phoneLimit) {
        mPhonesLimit = phoneLimit;
    }

    /**
     * Only the first row carries the required marker.
     */
    public void setRequired(boolean required) {
        isRequire = required;
        if (childViews.size() > 0) {
            View view = childViews.get(0);
            View requiredView = view.findViewById(R.id.iv_required);
            requiredView.setVisibility(required ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When this is the only row, it is cleared and turned back into an add row instead of being
     * removed, so at least one row remains. Otherwise the row slides out and is removed.
     */
    private void deletePhoneItem(View convertView) {
        if (getChildCount() == 1) {
            EditText phoneEdit = (EditText) convertView.findViewById(R.id.edit_phone);
            phoneEdit.setText("");
            ImageView deleteImg = (ImageView) convertView.findViewById(R.id.deleteImg);
            deleteImg.setImageDrawable(drawableAdd);
            View requiredView = convertView.findViewById(R.id.iv_required);
            requiredView.setVisibility(isRequire ? VISIBLE : GONE);
            if (mListener != null) {
                mListener.onItemDeleteListener();
            }
        } else {
            removeViewWithAnimation(convertView);
        }
    }

    /**
     * Numbers the titles from 1 in childViews order and shows the required marker on the first row
     * only.
     */
    private void refreshTitle() {
        for (int i = 0, len = childViews.size(); i < len; i++) {
            View view = childViews.get(i);
            TextView textView = (TextView) view.findViewById(R.id.edit_title);
            textView.setText("电话" + (i + 1));
            if (i == 0) {
                View requiredView = view.findViewById(R.id.iv_required);
                requiredView.setVisibility(isRequire ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Slides the row left by its own width over 300 ms, then removes it from both the layout and
     * childViews, renumbers the rest, notifies the listener and may append a new empty row.
     */
    private void removeViewWithAnimation(final View child) {
        ObjectAnimator objectAnimator = ObjectAnimator
                .ofFloat(child, "translationX", 0, -child.getWidth())
                .setDuration(300);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(child);
                childViews.remove(child);
                refreshTitle();
                if (mListener != null) {
                    mListener.onItemDeleteListener();
                }
                checkAfterDelete();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * Appends an empty row when the remaining count is one below the limit and the last row holds
     * text. For example, with limit 3 and three filled rows, deleting one leaves two filled rows,
     * so an entry row is added back. Reads the last row directly, relying on deletions only
     * happening when more than one row exists.
     */
    private void checkAfterDelete() {
        int phoneElementsSize = childViews.size();
        View lastPhoneElement = childViews.get(phoneElementsSize - 1);
        EditText lastPhoneEditText = (EditText) lastPhoneElement.findViewById(R.id.edit_phone);
        if (childViews.size() == mPhonesLimit - 1 && !TextUtils.isEmpty(lastPhoneEditText.getText().toString())) {
            addPhoneElement();
        }
    }

    private void setListenerEvent(final View convertView) {
        ((EditText) convertView.findViewById(R.id.edit_phone)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the trailing row holds text and the limit allows, a new empty row is
                // appended, so one entry row stays available; after that the row is no longer last
                // and this branch stops firing for it.
                if (!TextUtils.isEmpty(s) && childViews.indexOf(convertView) == getChildCount() - 1) {
                    if (mPhonesLimit > childViews.size() || mPhonesLimit == -1) {
                        addPhoneElement();
                    }
                }
                ImageView deleteImg = (ImageView) convertView.findViewById(R.id.deleteImg);
                if (!TextUtils.isEmpty(s)) {
                    TextView textView = (TextView) convertView.findViewById(R.id.tv_phone);
                    textView.setVisibility(GONE);
                    deleteImg.setImageDrawable(drawableDelete);
                    deleteImg.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            deletePhoneItem(convertView);
                        }
                    });
                } else {
                    // Clearing a row that is not last removes it; clearing the last row only
                    // switches its icon back to add.
                    if (childViews.indexOf(convertView) != childViews.size() - 1) {
                        deletePhoneItem(convertView);
                    } else {
                        deleteImg.setImageDrawable(drawableAdd);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Appends a row, applies any stored input type and digits, titles it by its new position and
     * gives it the current editable state, which attaches its watcher when editable.
     */
    private void addPhoneElement() {
        inflate(getContext(), R.layout.contact_phone_item2, PhonesSet.this);
        View lastPhoneElement = getChildAt(getChildCount() - 1);
        TextView textView = (TextView) lastPhoneElement.findViewById(R.id.edit_title);
        EditText editText = (EditText) lastPhoneElement.findViewById(R.id.edit_phone);
        if (mInputType != -1) {
            editText.setInputType(mInputType);
        }
        if (!TextUtils.isEmpty(mDigits)) {
            editText.setKeyListener(DigitsKeyListener.getInstance(mDigits));
        }
        textView.setText("电话" + (childViews.size() + 1));
        childViews.add(lastPhoneElement);
        setChildEditable(isEditable, lastPhoneElement);
    }

    /**
     * Reads the live text of every row rather than createdPhones, trims each entry, skips empties
     * and joins the rest with commas. For example, rows "123", "" and " 456 " give "123,456", and
     * an all-empty set gives an empty string.
     */
    public String getCreatedPhones() {
        StringBuilder stringBuilder = new StringBuilder();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            EditText tv_phone = (EditText) getChildAt(i).findViewById(R.id.edit_phone);
            String phoneNum = tv_phone.getText().toString().trim();
            if (!TextUtils.isEmpty(phoneNum)) {
                stringBuilder.append(phoneNum);
                stringBuilder.append(',');
            }
        }
        if (!TextUtils.isEmpty(stringBuilder.toString()) &&
                stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    /**
     * The caller's list is copied and blank entries are dropped before rebuilding, so a blank
     * number never gets its own filled row.
     */
    public void setCreatedPhones(List<String> phones) {
        createdPhones.clear();
        createdPhones.addAll(phones);
        for (ListIterator<String> iterator = createdPhones.listIterator(); iterator.hasNext(); ) {
            String s = iterator.next();
            if (TextUtils.isEmpty(s)) {
                iterator.remove();
            }
        }
        removeAllViews();
        childViews.clear();
        initView();
        // Rows were rebuilt from the layout, so the stored input type and digits must be applied
        // to them again.
        setInputType(mInputType);
        setDigits(mDigits);
    }

    /**
     * Returns null when the field is not required or any row has text. Otherwise it shows a toast
     * and returns the first row so the caller can point the user to it.
     */
    public View verifyRequired() {
        if (isRequire) {
            int childCount = getChildCount();
            boolean isFullFill = false;
            for (int i = 0; i < childCount; i++) {
                EditText edit_phone = (EditText) getChildAt(i).findViewById(R.id.edit_phone);
                if (!TextUtils.isEmpty(edit_phone.getText())) {
                    isFullFill = true;
                    break;
                }
            }
            if (!isFullFill && childCount > 0) {
                Toast.makeText(getContext(), "电话必填,不能为空", Toast.LENGTH_SHORT).show();
                return getChildAt(0);
            }
        }
        return null;
    }

    /**
     * Returns the first row whose trimmed text is longer than 30 characters, after showing a
     * toast, or null when every row fits.
     */
    public View verifyPhoneLength() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            EditText edit_phone = (EditText) getChildAt(i).findViewById(R.id.edit_phone);
            if (TextUtils.getTrimmedLength(edit_phone.getText()) > 30) {
                Toast.makeText(getContext(), "电话字数不能超过30个字符", Toast.LENGTH_SHORT)
                        .show();
                return getChildAt(i);
            }
        }
        return null;
    }

    public boolean verifyPhoneNum() {
        // An empty set counts as zero numbers.
        String phones = getCreatedPhones();
        int currentPhoneNum = TextUtils.isEmpty(phones) ? 0 : phones.split(",").length;
        // Passes while the count is within the limit, so with limit 3 and three numbers it
        // returns true. Any negative limit always passes.
        if (currentPhoneNum <= mPhonesLimit || mPhonesLimit < 0) {
            return true;
        }
        Toast.makeText(getContext(), String.format("最多只能有%s个电话", mPhonesLimit), Toast
                .LENGTH_SHORT).show();
        return false;
    }

    public void setInputType(int inputType) {
        // Every existing row changes now. Rows added later take the type in addPhoneElement.
        mInputType = inputType;
        if (mInputType != -1) {
            for (View childView : childViews) {
                EditText edit_phone = (EditText) childView.findViewById(R.id.edit_phone);
                edit_phone.setInputType(mInputType);
            }
        }
    }

    /**
     * A null or empty value is ignored and any earlier digits stay in place, so this call cannot
     * lift a previous restriction.
     */
    public void setDigits(String digits) {
        if (!TextUtils.isEmpty(digits)) {
            mDigits = digits;
            for (View childView : childViews) {
                EditText editPhone = (EditText) childView.findViewById(R.id.edit_phone);
                editPhone.setKeyListener(DigitsKeyListener.getInstance(mDigits));
            }
        }
    }

    /**
     * When enabled, every row shows its icon: delete, except an empty last row, which shows add.
     * When disabled, icons are hidden and the label hints are cleared. An empty last row is then
     * shown only while enabled; this step reads the last child, so at least one row must exist.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int childCount = getChildCount();
        for (int j = 0; j < childCount; j++) {
            View childAt = getChildAt(j);
            ImageView deleteImg = (ImageView) childAt.findViewById(R.id.deleteImg);
            TextView tvPhone = (TextView) childAt.findViewById(R.id.tv_phone);
            if (enabled) {
                deleteImg.setVisibility(VISIBLE);
                if (j == childCount - 1) {
                    EditText editPhone = (EditText) childAt.findViewById(R.id.edit_phone);
                    if (TextUtils.isEmpty(editPhone.getText())) {
                        deleteImg.setImageDrawable(drawableAdd);
                    } else {
                        deleteImg.setImageDrawable(drawableDelete);
                    }
                } else {
                    deleteImg.setImageDrawable(drawableDelete);
                }
            } else {
                deleteImg.setVisibility(GONE);
                tvPhone.setHint("");
            }

        }
        View lastView = getChildAt(childCount - 1);
        EditText lastEditPhone = (EditText) lastView.findViewById(R.id.edit_phone);
        if (TextUtils.isEmpty(lastEditPhone.getText())) {
            lastView.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    public void setListener(OnPhoneItemEventListener listener) {
        mListener = listener;
    }

    /**
     * Row events. The long-click result is returned as whether the long click was consumed.
     */
    public interface OnPhoneItemEventListener {
        void onItemClickListener(View v, String phone);

        void onItemDeleteListener();

        boolean onItemLongClickListener(View v, String phone);
    }
}

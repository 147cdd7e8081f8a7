/*
 * Shows a full-width, focusable filter popup with a people row, an OK button and a Reset button.
 * Each tap is passed to the FilterCallBack set by the caller, and the popup stores no filter
 * values of its own. OK calls onOk and then dismisses the popup, while Reset and the people row
 * leave it open. setPeopleName writes the people label, which hides itself whenever its text is
 * empty.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;

public class CommonFilterView extends PopupWindow {
    private Context context;
    @BindView(R.id.mPeopleTV)
    TextView mPeopleTV;
    @BindView(R.id.mPeopleView)
    View mPeopleView;
    @BindView(R.id.mOkBtn)
    TextView mOkBtn;
    @BindView(R.id.mResetBtn)
    TextView mResetBtn;

    public CommonFilterView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // The transparent background drawable, set together with outside touch, lets a touch
        // outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        View contentView = LayoutInflater.from(context).inflate(R.layout.od_common_filter_view, null);
        setContentView(contentView);
        ButterKnife.bind(this, contentView);

        // Each text change on the label re-runs the watcher, so clearing the name hides the label.
        mPeopleTV.addTextChangedListener(new FilterTextWatcher(mPeopleTV));
        mPeopleView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Every button handler checks for a null callback, since setFilterCallBack may
                // never be called.
                if (filterCallBack != null) {
                    filterCallBack.onPeopleClick();
                }
            }
        });

        mOkBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (filterCallBack != null) {
                    filterCallBack.onOk();
                }
                dismiss();
            }
        });

        mResetBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (filterCallBack != null) {
                    filterCallBack.onReset();
                }
            }
        });

    }

    /**
     * Only afterTextChanged acts: it sets the label GONE for empty text and VISIBLE otherwise.
     */
    private static class FilterTextWatcher implements TextWatcher {

        private TextView textView;

        public FilterTextWatcher(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            textView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A null or empty name becomes "", and the watcher then hides the label. requestLayout makes
     * the WRAP_CONTENT popup measure again for the shown or hidden label.
     */
    public void setPeopleName(String name) {
        if (!TextUtils.isEmpty(name)) {
            mPeopleTV.setText(name);
        } else {
            mPeopleTV.setText("");
        }
        getContentView().requestLayout();
    }

    private FilterCallBack filterCallBack;

    public void setFilterCallBack(FilterCallBack filterCallBack) {
        this.filterCallBack = filterCallBack;
    }

    public interface FilterCallBack {

        void onPeopleClick();

        void onReset();

        void onOk();
    }
}

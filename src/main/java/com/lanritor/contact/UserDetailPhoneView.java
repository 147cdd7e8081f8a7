/*
 * Shows a vertical list of phone numbers, one inflated contact_phone_view row per number; each
 * row's call button logs a timed event and dials that number. setPhones replaces the list and
 * rebuilds all rows, and the divider on the last row is hidden.
 */
package com.lanritor.contact;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserDetailPhoneView extends LinearLayoutCompat {
    private List<String> mPhones = new ArrayList<>();
    private LayoutInflater mInflater;

    public UserDetailPhoneView(Context context) {
        super(context);
        init();
    }

    public UserDetailPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserDetailPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayoutCompat.VERTICAL);
        mInflater = LayoutInflater.from(getContext());
    }

    public void setPhones(@Nullable String[] phones) {
        // Null or empty input is ignored, so the rows from an earlier call stay in place.
        if (phones == null || phones.length == 0) return;

        mPhones.clear();
        mPhones.addAll(Arrays.asList(phones));
        setUpView();
    }

    private void setUpView() {
        removeAllViews();

        for (int i = 0; i < mPhones.size(); i++) {
            // attachToRoot is false, so the addView call below attaches each row exactly once,
            // using this layout's parameters.
            View view = mInflater.inflate(R.layout.contact_phone_view, this, false);
            TextView phoneText = (TextView) view.findViewById(R.id.tel_num);
            // The final local gives each click listener its own row's number.
            final String phone = mPhones.get(i);
            phoneText.setText(phone);

            view.findViewById(R.id.tel_btn).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    PelvaraAgent.trackTimedEvent("M10509");
                    Utils.dialPhone(UserDetailPhoneView.this.getContext(), phone);
                }
            });

            // With three numbers only index 2 loses its divider; a single number shows no divider
            // at all.
            if (i == mPhones.size() - 1) {
                view.findViewById(R.id.divider).setVisibility(GONE);
            }

            addView(view);
        }
    }
}

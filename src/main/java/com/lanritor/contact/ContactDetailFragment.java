/*
 * Shows one user's contact details. The host passes in a UserObj through setUser before the view
 * is created; initViews then finds the rows and calls loadDetail, which requests the full record
 * from the server and hands it to bindDetail. bindDetail fills each row, or hides it when its
 * value is empty, and falls back to a model built from the local UserObj when the request fails. A
 * contact-book change event reloads the user from ContactDoc, and the call and message buttons act
 * on the number shown in the mobile row.
 */
package com.lanritor.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

public class ContactDetailFragment extends BaseFragment implements View.OnClickListener {

    private UserObj user;
    private View rootView;

    private TextView snView, departmentView, entryTimeView;
    private TextView mailView, mobileView, qqView;
    private ImageButton callButton, messageButton;
    private UserDetailPhoneView phoneList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.contactdetailfragment_layout, container, false);
        initViews(view);
        return view;
    }

    /**
     * Reloads using the current user's id, so user must already be set; the fresh UserObj from
     * ContactDoc then replaces it.
     */
    public void onEventMainThread(OnContactBookChanged event) {
        loadDetail(ContactDoc.getInstance().getUser(user.getId()));
    }

    private void initViews(View view) {
        rootView = view;
        snView = (TextView) view.findViewById(R.id.detail_sn);
        mailView = (TextView) view.findViewById(R.id.detail_mail);
        mobileView = (TextView) view.findViewById(R.id.detail_phone);
        departmentView = (TextView) view.findViewById(R.id.detail_department);
        entryTimeView = (TextView) view.findViewById(R.id.detail_entrytime);
        qqView = (TextView) view.findViewById(R.id.qq_detail_tv);
        callButton = (ImageButton) view.findViewById(R.id.mobile_btn);
        messageButton = (ImageButton) view.findViewById(R.id.messag_btn);
        phoneList = (UserDetailPhoneView) view.findViewById(R.id.contact_phone_view);

        callButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);

        // user is null if setUser was not called first. In that case loadDetail returns at once
        // and the rows keep their layout defaults.
        loadDetail(user);
    }

    public void setUser(UserObj user) {
        this.user = user;
    }

    /**
     * Stores the argument before the null check, so passing null clears the current user.
     */
    public void loadDetail(UserObj userObj) {
        this.user = userObj;
        if (null == this.user) {
            return;
        }

        // The path is contacts/v2/ followed by the user's id. Both outcomes end in bindDetail:
        // success passes the response data, and error passes null.
        PelvaraRestClient.getRequest("contacts/v2/"
                + this.user.id).setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<UserDetailModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<UserDetailModel> response) {
                        super.onSuccess(response);
                        bindDetail(response.data);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        // Null makes bindDetail rebuild the model from the local UserObj instead.
                        bindDetail(null);
                    }
                });
    }

    /**
     * Every row is hidden when its value is empty and shown otherwise, so a rebind after a refresh
     * can bring back a row that was hidden earlier.
     */
    private void bindDetail(@Nullable UserDetailModel model) {
        if (null == model) {
            model = UserDetailModel.buildFromUserObj(user);
        }

        if (TextUtils.isEmpty(model.sn)) {
            rootView.findViewById(R.id.sn_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.sn_layout).setVisibility(View.VISIBLE);
            snView.setText(model.sn);
        }

        if (TextUtils.isEmpty(model.email)) {
            rootView.findViewById(R.id.email_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.email_layout).setVisibility(View.VISIBLE);
            mailView.setText(model.email);
        }

        if (TextUtils.isEmpty(model.mobile)) {
            rootView.findViewById(R.id.about_mobile).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.about_mobile).setVisibility(View.VISIBLE);
            if(SecurePref.getInstance().getUserStatus()){
                mobileView.setText(model.mobile);
            }else {
                // show a placeholder number instead of the real one
                mobileView.setText("10000000000");
            }

        }

        // The value is a comma-separated list: "a,b" gives two phones, while "," splits to an
        // empty array and hides the row just as an empty string does.
        String[] telphones = TextUtils.isEmpty(model.phone) ? null : model.phone.split(",");
        if (null == telphones || telphones.length == 0) {
            rootView.findViewById(R.id.tel_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.tel_layout).setVisibility(View.VISIBLE);
            phoneList.setPhones(telphones);
        }

        if (TextUtils.isEmpty(model.qq)) {
            rootView.findViewById(R.id.qq_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.qq_layout).setVisibility(View.VISIBLE);
            qqView.setText(model.qq);
        }

        if (TextUtils.isEmpty(model.directDepartmentStr)) {
            rootView.findViewById(R.id.department_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.department_layout).setVisibility(View.VISIBLE);
            departmentView.setText(model.directDepartmentStr);
        }

        String joinTime = model.joinedAt;
        // A value of "0" means no date, both here and for the birthday below.
        if (TextUtils.isEmpty(joinTime) || "0".equals(joinTime)) {
            rootView.findViewById(R.id.entrydate_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.entrydate_layout).setVisibility(View.VISIBLE);
            entryTimeView.setText(DateUtils.formatDate(joinTime));
        }

        if (TextUtils.isEmpty(model.birthday) || "0".equals(model.birthday)) {
            rootView.findViewById(R.id.birthday_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.birthday_layout).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.birthday_detail_tv)).setText(DateUtils.formatDate
                    (model.birthday));
        }

        if (TextUtils.isEmpty(model.introduction)) {
            rootView.findViewById(R.id.personal_note_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.personal_note_layout).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.personal_note_detail_tv)).setText(model
                    .introduction);
        }

        // The contact header is hidden only when all four contact fields are empty.
        if (TextUtils.isEmpty(model.phone) && TextUtils.isEmpty(model.mobile) && TextUtils
                .isEmpty(model.email) && TextUtils
                .isEmpty(model.qq)) {
            rootView.findViewById(R.id.tv_title_mobile).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.tv_title_mobile).setVisibility(View.VISIBLE);
        }

        // This check uses emptiness only, so a join time or birthday of "0" keeps the header
        // visible even though that row is hidden.
        if (TextUtils.isEmpty(model.sn) && TextUtils.isEmpty(model.directDepartmentStr) &&
                TextUtils.isEmpty(joinTime) &&
                TextUtils.isEmpty(model.birthday) && TextUtils.isEmpty(model.introduction)) {
            rootView.findViewById(R.id.tv_title_personal_info).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.tv_title_personal_info).setVisibility(View.VISIBLE);
        }

        // Runs last so it overrides the visibility set above: the personal-info header and
        // department row are hidden, and the phone row shows one number from a string resource.
        if (user.isWeimi()) {
            View view = rootView.findViewById(R.id.tv_title_personal_info);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
            rootView.findViewById(R.id.tel_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.department_layout).setVisibility(View.GONE);
            phoneList.setPhones(new String[]{getString(R.string.weimi_phone)});
        }
    }

    @Override
    public void onClick(View v) {
        // Both actions use the text shown in the mobile row, which is the placeholder number when
        // getUserStatus() returns false.
        if (v == callButton) {
            PelvaraAgent.trackTimedEvent("M10509");
            Utils.dialPhone(getActivity(), mobileView.getText().toString());
        } else if (v == messageButton) {
            PelvaraAgent.trackTimedEvent("M10511");
            String number = mobileView.getText().toString();
            Utils.sendSms(getActivity(), number, "");
        }
    }
}

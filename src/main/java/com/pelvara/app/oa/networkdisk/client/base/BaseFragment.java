/*
 * Base fragment that logs onCreate and onDestroy at error level under the runtime class name and
 * owns one reusable progress dialog. showWaitDialog and showDelayedWaitDialog both end in
 * showDialog, which builds the dialog on first use and schedules its display. When the view is
 * destroyed, the fragment asks PelvaraRestClient to cancel requests tied to this fragment before
 * the base teardown runs.
 */
package com.pelvara.app.oa.networkdisk.client.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.design.dialog.DelayProgressDialog;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

public class BaseFragment extends Fragment {


    public String tag;

    public BaseFragment() {
        // getClass() gives the runtime subclass, so a NetDiskBaseFragment instance logs under
        // "NetDiskBaseFragment" rather than "BaseFragment".
        tag = this.getClass().getSimpleName();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PelvaraLog.error(tag, "onCreate");
    }

    @Override
    public void onDestroy() {
        PelvaraLog.error(tag, "onDestroy");
        super.onDestroy();
    }

    private DelayProgressDialog progressDialog;
    public void showWaitDialog() {
        showDelayedWaitDialog(200);
    }

    public void showDelayedWaitDialog(long millis) {
        showDialog(getResources().getString(R.string.please_wait), millis);
    }

    public void showDialog(String msg, long millis) {
        // The dialog is built once and reused, and its message is reset on every call below.
        if (progressDialog == null) {
            progressDialog = new DelayProgressDialog(getActivity());
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // A null or empty message falls back to the please_wait string.
        if (!TextUtils.isEmpty(msg)) {
            progressDialog.setMessage(msg);
        } else {
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
        }
        // Calls getActivity() without a null check, so showDialog must only run while the fragment
        // is attached.
        if (!getActivity().isFinishing() && progressDialog.getState() == 1) {
            progressDialog.scheduleShow(millis);
        }

        // The cancel listener is set again on each call; cancelling simply dismisses the dialog.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }
    public void dismissDialog() {
        // Safe to call before any dialog was shown or after detaching; in both cases nothing
        // happens.
        if (getActivity() != null && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        PelvaraRestClient.cancelRequests(this);
        super.onDestroyView();
    }
}

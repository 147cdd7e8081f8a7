/*
 * Maps the MVP BaseView calls onto BaseFragment: startDialog and stopDialog show and dismiss the
 * delayed wait dialog, and toasts appear only for non-empty messages while attached.
 */
package com.pelvara.app.oa.networkdisk.client.base;

import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.networkdisk.client.mvp.view.BaseView;

public class NetDiskBaseFragment extends BaseFragment implements BaseView {

    @Override
    public void startDialog() {
        showWaitDialog();
    }

    @Override
    public void stopDialog() {
        dismissDialog();
    }

    @Override
    public void showToastMessage(String message) {
        if (TextUtils.isEmpty(message) || getActivity() == null)
            return;
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}

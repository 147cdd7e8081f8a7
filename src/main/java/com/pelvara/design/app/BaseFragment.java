/*
 * Fragment base class that cancels HTTP requests tagged with this fragment before its view is
 * destroyed.
 */
package com.pelvara.design.app;

import android.support.v4.app.Fragment;

import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onDestroyView() {
        PelvaraRestClient.cancelRequests(this);
        super.onDestroyView();
    }
}

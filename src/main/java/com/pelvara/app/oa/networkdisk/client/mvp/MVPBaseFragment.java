/*
 * Fragment counterpart of the activity base: it creates the presenter in onCreate, attaches the
 * fragment as its view, and detaches it in onDestroy.
 */
package com.pelvara.app.oa.networkdisk.client.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseFragment;
import com.pelvara.app.oa.networkdisk.client.mvp.view.BaseView;

public abstract class MVPBaseFragment<V extends BaseView, P extends BasePresenter<V>> extends NetDiskBaseFragment {
    protected P presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // This class does not implement BaseView, so each subclass must implement V for the cast
        // view to be usable.
        presenter.attachView((V) this);
    }

    protected abstract P createPresenter();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null){
            presenter.detachView();
        }
    }
}

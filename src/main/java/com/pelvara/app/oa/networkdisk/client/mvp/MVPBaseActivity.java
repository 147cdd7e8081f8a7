/*
 * Activity base that creates its presenter in onCreate, attaches itself as the presenter's view,
 * and detaches it in onDestroy. It also implements the view's dialog and toast callbacks using the
 * base activity's dialog helpers.
 */
package com.pelvara.app.oa.networkdisk.client.mvp;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.view.BaseView;

public abstract class MVPBaseActivity<V extends BaseView, P extends BasePresenter<V>> extends NetDiskBaseActivity implements BaseView {
    protected P presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter runs after super.onCreate, so it can use state the base activity has set
        // up; a null return makes the next line throw.
        presenter = createPresenter();
        // The cast is unchecked, so each subclass must itself implement V.
        presenter.attachView((V) this);
    }

    protected abstract P createPresenter();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null){
            presenter.detachView();
        }
    }

    @Override
    public void startDialog() {
        // The 200L delay value goes unchanged to the base activity's showDialog.
        showDialog(200L);
    }

    @Override
    public void stopDialog() {
        dismissDialog();
    }

    @Override
    public void showToastMessage(String msg) {
        // Null or empty messages are dropped instead of showing a blank toast.
        if (TextUtils.isEmpty(msg)) return;
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }
}

/*
 * Shows a five-page image carousel with a dot indicator and login and register buttons. On first
 * launch it shows a privacy agreement dialog; declining closes the activity, and agreeing stores a
 * flag and starts application-level initialization. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy, and it closes itself when a LoginEvent with status 1
 * arrives. Page changes and button taps are sent to PelvaraAgent.
 */
package com.pelvara.app.oa.work.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.webactivity.RegisterActivity;
import com.pelvara.app.oa.work.LandImageSplashAdapter;
import com.pelvara.app.oa.work.OASplashFragment;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.pagerview.CirclePagerIndicator;
import com.pelvara.design.view.pagerview.MyViewPager;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.LoginEvent;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class OASplashActivity extends BaseActivity implements ViewPager.OnPageChangeListener , View.OnClickListener{

    private FragmentManager fragmentManager;
    private MyViewPager viewPager;
    private CirclePagerIndicator pageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_index);
        EventBus.getDefault().register(this);
        findViewById(R.id.loginBtn).setOnClickListener(this);
        findViewById(R.id.registerBtn).setOnClickListener(this);
        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        pageIndicator = (CirclePagerIndicator) findViewById(R.id.viewflowindic);
        fragmentManager = getSupportFragmentManager();

        initSplashPages();

        // 首次安装展示隐私协议
        if (!getSharedPreferences("loginCheck",0).getBoolean("privacy_aggre_splash", false)){
            showPrivacyDialog();
        }
    }

    private void showPrivacyDialog() {
        LayoutInflater inflater=LayoutInflater.from(this);
        View privacyView=inflater.inflate(R.layout.layout_dialog_yinsi,null);
        WebView msgWeb=(WebView) privacyView.findViewById(R.id.webview_container);
        // The agreement text is loaded into the dialog's WebView from the account's default secure
        // base URL.
        msgWeb.loadUrl(Account.getInstance().getDefaultSslHttpUri()+"h5/protocol/index.html");
        new AlertDialog.Builder(this)
                .setTitle("隐私协议")
                .setView(privacyView)
                .setNegativeButton("取消",  (DialogInterface dialog, int which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setPositiveButton("同意", (DialogInterface dialog, int which) -> {
                    dialog.dismiss();
                    // The flag is saved before the initialization calls, so later launches skip
                    // the dialog.
                    getSharedPreferences("loginCheck",0).edit().putBoolean("privacy_aggre_splash", true).apply();
                    // These application-level initializations run here once the user agrees.
                    WbgApplicationLike.getInstance().InitTencentSmttX5();

                    WbgApplicationLike.getInstance().setBaiduAndGaoDeAndTexcent();
                    //在这里初始化配置参数
                    WbgApplicationLike.getInstance().setConfigParams();
                    WbgApplicationLike.getInstance().startOpenUIDManager();
                    WbgApplicationLike.getInstance().registerApplicationCallback();
                })
                .show();
    }

    private void initSplashPages() {
        int[] splashs = new int[]{
                R.drawable.splash_one_new,
                R.drawable.splash_two_new,
                R.drawable.splash_three_new,
                R.drawable.splash_four_new,
                R.drawable.splash_five_new
        };

        ArrayList<Fragment> fragments = new ArrayList<>();
        Bundle bundle;
        // Each page gets its own fragment, which receives its drawable id under the "_imageid"
        // argument.
        for (int splash : splashs) {
            OASplashFragment fragment = new OASplashFragment();
            bundle = new Bundle();
            bundle.putInt("_imageid", splash);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        // The indicator gets one circle per image, five here, and is linked to the pager in both
        // directions.
        pageIndicator.setCircleCount(splashs.length);
        LandImageSplashAdapter pager = new LandImageSplashAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pager);
        viewPager.setIndicator(pageIndicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setVisibility(View.VISIBLE);
    }

    private void openLogin() {
        Intent intent = OALoginActivity.getIntent(this);
        startActivity(intent);
    }

    private void openRegister() {
        RegisterActivity.runRegisterActivity(this, AppConstants.getFreeNewUrl(),
                getString(R.string.free_trial));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn:
                openLogin();
                PelvaraAgent.trackTimedEvent("M10003");
                break;
            case R.id.registerBtn:
                openRegister();
                PelvaraAgent.trackTimedEvent("M10002");
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 turns off the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        overridePendingTransition(0, 0);
    }

    /**
     * greenrobot EventBus delivers this on the main thread; a login status of 1 closes the splash
     * screen.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.loginStatus == 1) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering matches the registration in onCreate, so the destroyed activity gets no
        // further events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Each page selection sends the "M10001" event.
        PelvaraAgent.trackTimedEvent("M10001");
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}

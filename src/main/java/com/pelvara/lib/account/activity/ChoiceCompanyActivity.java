/*
 * Shows the companies from a login profile so the user can sign in as one of them, either at first
 * login or when switching companies. onCreate keeps only companies whose organization plan is 45,
 * sorts them by organization name and offers a shortcut button for the most recent company. A list
 * tap or the shortcut button calls loginChoiceCompany, which posts the company id to "auth/runas".
 * On success it clears switching state, logs out and, 1000 ms later, stores the new profile and
 * logs in. checkSplashAndFinish then opens the splash screen or the main page, posts LoginEvent
 * and finishes.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.adapter.CompanyItemAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.LoginEvent;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.model.SplashModel;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.account.utils.AccountUtils;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择公司界面
 */
public class ChoiceCompanyActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The same list object that backs the adapter. List positions in onItemClick therefore index
     * straight into it after in-place filtering and sorting.
     */
    private ArrayList<Profile.CompanyBean> companies = new ArrayList<>();

    /**
     * True only when the launching intent carries INTENT_EXCHANGE_COMPANY as true. It gates
     * clear(), the login-state flag and the FinishOAActivityEvent post.
     */
    private boolean mExchangeCompany = false;
    public static final String INTENT_EXCHANGE_COMPANY = "_intent_exchange";
    /**
     * Organization id of the most recent company, or empty when the shortcut button is hidden.
     */
    private String mCurrentCompanyId = "";

    /**
     * Packs the profile under "user_data", the flag under "just_login" and the host under "host".
     * The exchange flag is not set here, so mExchangeCompany stays false unless that extra is
     * added separately.
     */
    public static Intent getIntent(Context context, String shortUrl, Profile.ProfileBean mProfileBean, boolean justLogin) {
        Intent intent = new Intent(context, ChoiceCompanyActivity.class);
        intent.putExtra("user_data", mProfileBean);
        intent.putExtra("just_login", justLogin);
        intent.putExtra("host", shortUrl);
        return intent;
    }

    /**
     * 公司切换的事件
     */
    public class FinishOAActivityEvent {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chioce_company);

        initToolbar();

        if (getIntent().hasExtra(INTENT_EXCHANGE_COMPANY)) {
            mExchangeCompany = getIntent().getBooleanExtra(INTENT_EXCHANGE_COMPANY, false);
        }

        setTitle(getResources().getText(R.string.company_choice));
        ListView companyListview = (ListView) findViewById(R.id.company_list);

        Profile.ProfileBean profileBean = (Profile.ProfileBean) getIntent().getSerializableExtra(
                "user_data");
        // With no profile or no companies there is nothing to choose, so the screen closes at
        // once.
        if (profileBean == null || CollectionUtils.isNullOrEmpty(profileBean.allProfiles)) {
            finish();
            return;
        }
        // The companies are filtered and sorted in place on the deserialized extra, so the list
        // can end up empty while the screen stays open.
        companies = profileBean.allProfiles;

        // 只保留 plan 为 45 的公司
        for (Iterator<Profile.CompanyBean> it = companies.iterator(); it.hasNext(); ) {
            Profile.CompanyBean value = it.next();
            if (value.organization.plan != 45) {
                it.remove();
            }
        }

        // Orders the companies alphabetically by organization fullname using String.compareTo, so
        // the ordering is case-sensitive.
        Collections.sort(companies, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Profile.CompanyBean p1 = (Profile.CompanyBean) o1;
                Profile.CompanyBean p2 = (Profile.CompanyBean) o2;
                return p1.organization.fullname.compareTo(p2.organization.fullname);
            }
        });

        CompanyItemAdapter adapter = new CompanyItemAdapter(this, companies);
        companyListview.setAdapter(adapter);
        companyListview.setOnItemClickListener(this);

        Button btn_last_company = (Button) findViewById(R.id.last_btn);
        // The shortcut button and its note appear only when the profile's current organization
        // also has plan 45; otherwise both are hidden and mCurrentCompanyId stays empty.
        if (profileBean.organization == null || profileBean.organization.plan != 45) {
            btn_last_company.setVisibility(View.GONE);
            findViewById(R.id.text_note_2).setVisibility(View.GONE);
        } else {
            mCurrentCompanyId = profileBean.organization.id;
            btn_last_company.setText(profileBean.organization.fullname);
            btn_last_company.setOnClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
        // 选择公司登录
        PelvaraAgent.trackEvent("M10008");
        // Login state is recorded only for a first login, not when switching companies.
        if(!mExchangeCompany) {
            PelvaraAgent.setLoginState(getApplicationContext(), true);
        }
        loginChoiceCompany(companies.get(position).id, this);
    }

    public void loginChoiceCompany(String companyId, final Context activity) {
        showDialog();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", companyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String host = getIntent().getStringExtra("host");
        String url;
        if (TextUtils.isEmpty(host)) {
            url = "auth/runas";
        } else {
            url = host.startsWith("https://") || host.startsWith("http://") ?
                    host : "https://" + host;
            url += "/auth/runas";
        }

        PelvaraRestClient.post(this, url, null, jsonObject.toString(), new WbgResponseCallback<WbgResponse<Profile>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<Profile> wbgResponse) {
                // A response without data just closes the dialog and leaves the user on this
                // screen.
                if (wbgResponse.data == null) {
                    dismissDialog();
                    return;
                }

                final Profile data = wbgResponse.data;
                // A CompanyBean is built from the returned profile so handleCompanyStatus can
                // inspect it; when that returns false the login stops here.
                Profile.CompanyBean companyBean = new Profile.CompanyBean();
                companyBean.organization = data.profile.organization;
                companyBean.id = data.profile.id;
                companyBean.fullname = data.profile.fullname;
                companyBean.avatar = data.profile.avatar;
                companyBean.status = data.profile.status;
                companyBean.jobtitle = data.profile.jobTitle;

                if (!AccountUtils.handleCompanyStatus(ChoiceCompanyActivity.this, data.profile, companyBean)) {
                    dismissDialog();
                    return;
                }

                // Runs in this order: clear switching state, log out the old account, then apply
                // the new profile 1000 ms later.
                clear();

                Account.getInstance().logout();

                App.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyLoginProfile(data);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Stores the profile before login(this), so login sees the new account data; NetConstants is
     * reloaded only when the response has settings and the production environment is active.
     */
    private void applyLoginProfile(Profile data) {
        // 存储完用户信息
        Account.getInstance().update(data);

        if (data.settings != null && NetConstants.isProduction()) {
            NetConstants.reload();
        }

        Account.getInstance().login(this);
        dismissDialog();

        // 登录后等待闪屏检测完是否闪屏再finish
        checkSplashAndFinish();
    }

    /**
     * Runs the splash check on a background thread and acts on its result on the UI thread through
     * Task.UI_THREAD_EXECUTOR.
     */
    private void checkSplashAndFinish() {
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String splashData = SecurePref.getInstance().getSplashData();
                if (TextUtils.isEmpty(splashData))
                    return false;

                SplashModel splashModel = Convert.fromJson(splashData, SplashModel.class);
                long now = System.currentTimeMillis();
                // The result is true only if splash data exists and parses, has at least one item,
                // and now lies inside the startAt..endAt window, where 0 means no bound, and every
                // item image is cached. For example, endAt 0 and startAt in the past pass the
                // window check.
                return !(splashModel == null || splashModel.items == null || splashModel.items.isEmpty() ||
                        ((splashModel.startAt != 0) && now < splashModel.startAt) ||
                        ((splashModel.endAt != 0) && now > splashModel.endAt)) &&
                        isAllSplashCached(splashModel.items);
            }
        }).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                if (mExchangeCompany) {
                    EventBus.getDefault().post(new FinishOAActivityEvent());
                }

                // With a usable splash the SplashActivity is opened; otherwise the main page is
                // opened only when "just_login" is false. In every case LoginEvent(1) is posted
                // and the screen finishes.
                if (task.getResult()) {
                    // 跳转闪屏
                    startActivity(new Intent(ChoiceCompanyActivity.this, SplashActivity.class));
                } else {
                    // 不是 just_login 时手动打开首页
                    boolean justLogin = getIntent().getBooleanExtra("just_login", false);
                    if (!justLogin) {
                        AccountUtils.openMainPage(ChoiceCompanyActivity.this);
                    }
                }
                EventBus.getDefault().post(new LoginEvent(1));
                dismissDialog();
                finish();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Probes Fresco's main disk cache with each item's URL as a SimpleCacheKey and stops at the
     * first miss. Null or empty items, or a missing cache, give false.
     */
    private boolean isAllSplashCached(ArrayList<SplashModel.Item> items) {
        if (items == null || items.isEmpty()) return false;
        boolean isAllCached = true;
        FileCache fileCache = Fresco.getImagePipelineFactory().getMainFileCache();
        if (fileCache == null) return false;
        for (SplashModel.Item item : items) {
            boolean cached = fileCache.probe(new SimpleCacheKey(item.getUrl()));
            if (!cached) {
                isAllCached = false;
                break;
            }
        }
        return isAllCached;
    }

    /**
     * 切换公司的时候，需要进行清除
     */
    public void clear() {
        // Has no effect on a first login; only company switching clears the common secure
        // preferences and runs the switch hook.
        if (!mExchangeCompany) {
            return;
        }

        SecurePref.getInstance().clearCommon();
        Account.onExchangeCompanySuccessed(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.last_btn) {
            // 直接登录最近登录的公司
            PelvaraAgent.trackEvent("M10008");
            loginCurrentCompany();
        }
    }

    /**
     * Finds the list entry whose organization id matches the saved current one and logs in with
     * that entry's own id. If no entry matches, nothing happens.
     */
    private void loginCurrentCompany() {
        for (Profile.CompanyBean company : companies) {
            if (mCurrentCompanyId.equals(company.organization.id)) {
                if(!mExchangeCompany) {
                    PelvaraAgent.setLoginState(getApplicationContext(), true);
                }
                loginChoiceCompany(company.id, this);
                break;
            }
        }
    }
}

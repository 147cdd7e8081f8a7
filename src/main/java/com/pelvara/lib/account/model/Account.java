/*
 * Holds the signed-in user's profile and the server-provided app settings in one lazily created,
 * process-wide instance. It mirrors both to SecurePref and feeds the token, user id and request
 * prefix to PelvaraRestClient. isLogin restores from SecurePref when no profile is held. The
 * update methods replace the fields, push the token to the client and persist through
 * saveInBackground, whose background task posts EventUpdateProfile after storing. Getters fall
 * back to empty strings, "0", zero or built-in URLs when data is missing. Static hooks forward
 * login, logout and company-switch events to a single registered LoginStatusListener.
 */
package com.pelvara.lib.account.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import bolts.Task;

import com.pelvara.lib.account.activity.ChoiceCompanyActivity;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.evevtbus.EventUpdateProfile;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JSONUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {
    /**
     * volatile so the double-checked locking in getInstance cannot hand another thread a partly
     * built object; logout sets it back to null so the next getInstance builds a fresh instance
     * with no profile or settings.
     */
    private static volatile Account sInstance;
    /**
     * Null means no profile has been loaded yet; isLogin treats null as the cue to read
     * SecurePref.
     */
    private Profile.ProfileBean profile;
    /**
     * Server settings; many getters below treat null as "use the built-in default".
     */
    private AppSetting appSetting;

    private Account() {
    }

    public static Account getInstance() {
        // The outer check skips the lock once an instance exists; the inner check, under the lock,
        // stops two threads that both saw null from each creating one.
        if (sInstance == null) {
            synchronized (Account.class) {
                if (sInstance == null)
                    sInstance = new Account();
            }
        }
        return sInstance;
    }

    public boolean isLogin() {
        // Restores lazily when no profile is held, so the answer reflects what SecurePref stores
        // even if update was never called in this process.
        if (profile == null)
            restore();
        return profile != null;
    }

    private void restore() {
        String profileJson = SecurePref.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(profileJson)) {
            // The JSON goes through checkFormat first, so an allProfiles value stored as a string
            // becomes an array before Convert parses it.
            profile = Convert.fromJson(checkFormat(profileJson), Profile.ProfileBean.class);
            // Joins organization and user ids with an underscore, taken from the profile just
            // parsed; with both missing the prefix is "0_0".
            PelvaraRestClient.setPrefix(getOrganizationId() + "_" + getUserId());
        }

        // Settings are restored independently of the profile, so they load even when no profile
        // JSON is stored.
        String settingsJson = SecurePref.getInstance().getProfileSettings();
        if (!TextUtils.isEmpty(settingsJson))
            appSetting = Convert.fromJson(settingsJson, AppSetting.class);

        // Writes the restored values straight back and posts EventUpdateProfile; with nothing
        // stored, both keys are rewritten as empty strings.
        saveInBackground();
    }

    /**
     * Persists the fields, not a snapshot. The callable passed to Task.callInBackground reads profile and
     * appSetting when it runs, so an update made before then is what gets stored.
     */
    private void saveInBackground() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                // A null field is stored as an empty string, which restore's isEmpty checks read
                // back as absent.
                if (profile != null)
                    SecurePref.getInstance().setUserInfo(Convert.toJson(profile));
                else
                    SecurePref.getInstance().setUserInfo("");

                if (appSetting != null)
                    SecurePref.getInstance().setProfileSettings(Convert.toJson(appSetting));
                else
                    SecurePref.getInstance().setProfileSettings("");

                // Posted on the background thread only after both writes have been issued.
                EventBus.getDefault().post(new EventUpdateProfile());
                return null;
            }
        });
    }

    // "allProfiles" may be stored as a string; turn it back into a JSON array.
    private String checkFormat(String json) {
        try {
            // Example: {"allProfiles":"[...]"} is rebuilt with allProfiles as a JSONArray; when
            // the key is absent optString gives an empty string and the input is returned as is.
            JSONObject object = new JSONObject(json);
            String allProfiles = object.optString("allProfiles");
            if (!TextUtils.isEmpty(allProfiles)) {
                object.remove("allProfiles");
                object.put("allProfiles", JSONUtils.parseJSONArray(allProfiles));
                return object.toString();
            } else {
                return json;
            }
        } catch (JSONException e) {
            // Malformed JSON is passed on unchanged, leaving fromJson to deal with it.
            e.printStackTrace();
            return json;
        }
    }

    /**
     * Reloads from SecurePref, then pushes the restored token and the separately stored HZUID to
     * PelvaraRestClient. restore must run first or the token would come from the old profile.
     */
    public static void reInit() {
        getInstance().restore();
        PelvaraRestClient.setToken(getInstance().getAccessToken());
        PelvaraRestClient.setUserId(SecurePref.getInstance().getHzuid());
    }

    /**
     * Full login result: replaces both profile and settings, so a null settings object also clears
     * the stored settings on the next save.
     */
    public void update(Profile profile) {
        if (profile == null || profile.profile == null) {
            return;
        }
        this.profile = profile.profile;
        this.appSetting = profile.settings;
        PelvaraRestClient.setToken(this.profile.access_token);

        // HZUID from settings, or "0" when settings or the value are missing; it is stored in
        // SecurePref as well as set on the client so reInit can apply it again later.
        String haizhiuid = (appSetting == null || TextUtils.isEmpty(appSetting.HZUID)) ? "0" : appSetting.HZUID;
        PelvaraRestClient.setUserId(haizhiuid);
        SecurePref.getInstance().setHzuid(haizhiuid);

        saveInBackground();
    }

    /**
     * Profile-only refresh: appSetting and the stored HZUID keep their current values.
     */
    public void update(Profile.ProfileBean profile) {
        if (profile == null)
            return;

        this.profile = profile;
        PelvaraRestClient.setToken(this.profile.access_token);

        saveInBackground();
    }

    public String getUserId() {
        // Returns "0" rather than an empty string when absent, like getOrganizationId, so the
        // request prefix built in restore always has two parts.
        return (profile != null && !TextUtils.isEmpty(profile.id)) ? profile.id : "0";
    }

    public String getUserName() {
        // Falls back to a fixed placeholder name when there is no profile or the name is empty.
        return (profile != null && !TextUtils.isEmpty(profile.fullname)) ? profile.fullname : "佚名";
    }

    public String getMobile() {
        return (profile != null && !TextUtils.isEmpty(profile.mobile)) ? profile.mobile : "";
    }

    public String getPhone() {
        return (profile != null && !TextUtils.isEmpty(profile.phone)) ? profile.phone : "";
    }

    public String getQQ() {
        return (profile != null && !TextUtils.isEmpty(profile.qq)) ? profile.qq : "";
    }

    public String getEmail() {
        return (profile != null && !TextUtils.isEmpty(profile.email)) ? profile.email : "";
    }

    public String getJoinAt() {
        return (profile != null && !TextUtils.isEmpty(profile.joinedAt)) ? profile.joinedAt : "";
    }

    public String getJobTitle() {
        return (profile != null && !TextUtils.isEmpty(profile.jobTitle)) ? profile.jobTitle : "";
    }

    public AppSetting getAppSetting() {
        return appSetting;
    }

    public String getAccessToken() {
        return (profile != null && !TextUtils.isEmpty(profile.access_token)) ? profile.access_token : "";
    }

    /**
     * The token reaches PelvaraRestClient even when empty or when no profile exists. It is only
     * persisted when there is a profile and the token is non-empty.
     */
    public void updateAccessToken(String token) {
        if (profile != null && !TextUtils.isEmpty(token)) {
            profile.access_token = token;
            saveInBackground();
        }
        PelvaraRestClient.setToken(token);
    }

    public String getRolesFieldLocationAdimin() {
        // Fixed role code; it is the same string isFieldLocationAdmin looks for in roles.
        return "5";
    }

    public boolean isCompanyGroup() {
        return false;
    }

    public void login(Context context) {
        onLogin(context);
    }

    public void logout() {
        // Clears common SecurePref data and the profile; appSetting goes with the discarded
        // instance. The listener is not notified here; onLogout and doLogout handle that.
        SecurePref.getInstance().clearCommon();
        profile = null;
        sInstance = null;
    }

    public int getCompanySize() {
        // Zero when there is no profile or no allProfiles list; doExchangeCompany opens the
        // company picker only when this is above zero.
        if (profile == null || profile.allProfiles == null) {
            return 0;
        } else {
            return profile.allProfiles.size();
        }
    }

    public String getLoginAccount() {
        return (profile != null && !TextUtils.isEmpty(profile.loginAccount)) ? profile.loginAccount : "";
    }

    public String getOrganizationId() {
        return (profile != null && profile.organization != null && !TextUtils.isEmpty(profile.organization.id)) ? profile.organization.id : "0";
    }

    public String getOrganizationName() {
        return (profile != null && profile.organization != null && !TextUtils.isEmpty(profile.organization.fullname)) ? profile.organization.fullname : "";
    }

    public String getIntroduction() {
        return (profile != null && profile.introduction != null) ? profile.introduction : "";
    }

    public long getBirthday() {
        return profile == null ? 0 : profile.birthday;
    }

    public int getSex() {
        return profile == null ? 0 : profile.sex;
    }

    public String getSexDesc() {
        // Codes 1 and 2 map to fixed labels; any other code, including the 0 returned without a
        // profile, gives an empty string.
        String result = "";
        switch (getSex()) {
            case 1:
                result = "男";
                break;
            case 2:
                result = "女";
                break;
        }
        return result;
    }

    public int getIdType() {
        return profile == null ? 0 : profile.idType;
    }

    public String getIdTypeDesc() {
        // Codes 1 to 3 have labels; any other code gives an empty string.
        String result = "";
        switch (getIdType()) {
            case 1:
                result = "身份证";
                break;
            case 2:
                result = "护照";
                break;
            case 3:
                result = "其他";
                break;
        }
        return result;
    }

    public String getIdNum() {
        return profile == null ? "" : profile.idNum;
    }

    public int getMarriage() {
        return profile == null ? 0 : profile.marriage;
    }

    public String getMarriageDesc() {
        // Codes 1 to 4 have labels; any other code gives an empty string.
        String result = "";
        switch (getMarriage()) {
            case 1:
                result = "未婚";
                break;
            case 2:
                result = "已婚";
                break;
            case 3:
                result = "离婚";
                break;
            case 4:
                result = "丧偶";
                break;
        }
        return result;
    }

    public String getAddress() {
        return profile == null ? "" : profile.address;
    }

    public String getPostiveAt() {
        return profile == null ? "" : profile.postiveAt;
    }

    public String getJobTime() {
        return profile == null ? "" : profile.jobTime;
    }

    public String getDepartmentStr() {
        return profile == null ? "" : profile.directDepartmentStr;
    }

    public String getDepartmentChild() {
        // Keeps the last slash-separated segment of each comma-separated entry, so "A/B/C,D/E"
        // becomes "C,E"; the comma appended after the final entry is removed at the end.
        StringBuilder sb = new StringBuilder();
        String departmentStr = getDepartmentStr();
        if (TextUtils.isEmpty(departmentStr)) {
            return "";
        }
        String[] directDepartment = departmentStr.split(",");
        for (int i = 0; i < directDepartment.length; i++) {
            String value = directDepartment[i];
            String[] str = value.split("/");
            sb.append(str[str.length - 1]);
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public String getSn() {
        return (profile != null && profile.sn != null) ? profile.sn : "";
    }

    public boolean isOpenMail() {
        return appSetting != null && appSetting.openemail;
    }

    public boolean isCurrentUserId(String commenterUserId) {
        // Same test as isCurrentUserId; TextUtils.equals treats two nulls as equal, so a profile
        // with a null id matches a null argument.
        return (profile != null && TextUtils.equals(profile.id, commenterUserId));
    }

    public boolean isApprovalUserId(String commenterUserId) {
        return (profile != null && TextUtils.equals(profile.id, commenterUserId));
    }

    public boolean isCurrentUserId(List<String> commenterUserId) {
        // A null list or missing profile gives false; otherwise returns true at the first entry
        // equal to the profile id.
        if (profile == null || commenterUserId == null) {
            return false;
        }
        for (int i = 0; i < commenterUserId.size(); i++) {
            if (TextUtils.equals(profile.id, commenterUserId.get(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean isAdmin() {
        // roles holds strings and is matched against string codes, while isReportAdmin matches
        // featureRoles against the integer 1.
        return (profile != null && profile.roles != null && !profile.roles.isEmpty()) && profile.roles.contains("1");
    }

    public boolean isAnnounceAdmin() {
        return (profile != null && profile.roles != null && !profile.roles.isEmpty()) && profile.roles.contains("4");
    }

    public boolean isHrmAdmin() {
        return (profile != null && profile.roles != null && !profile.roles.isEmpty()) && profile.roles.contains("12");
    }

    public boolean isReportAdmin() {
        return (profile != null && profile.featureRoles != null && !profile.featureRoles.isEmpty()) && profile.featureRoles.contains(1);
    }

    public boolean isFieldLocationAdmin() {
        return (profile != null && profile.roles != null && !profile.roles.isEmpty()) && profile.roles.contains("5");
    }

    public boolean isSmsVertifyOpen() {
        return SecurePref.getInstance().isSmsVerified();
    }

    public boolean isRoot() {
        return profile != null && profile.root;
    }

    public boolean isSubAccess() {
        return appSetting != null && appSetting.subAccess;
    }

    public Profile.ProfileBean getProfile() {
        return profile;
    }

    public boolean isDefaultAvatar() {
        return profile != null && profile.defaultAvatar;
    }

    public String getAvatar() {
        return profile != null && !TextUtils.isEmpty(profile.avatar) ? profile.avatar : "";
    }

    public String getIndustry() {
        return profile != null && !TextUtils.isEmpty(profile.industry) ? profile.industry : "";
    }

    public boolean getEmployee() {
        // True when there is no profile or no roles list, and when exactly one role is held; zero
        // roles or two or more roles give false.
        if (profile != null && profile.roles != null) {
            return profile.roles.size() == 1;
        }
        return true;
    }

    public String getSslHttpUrl() {
        // A missing or empty sslHttpApi falls back to NetConstants.getWebUrl through
        // getDefaultSslHttpUri.
        String sslHttpUrl = appSetting!=null? appSetting.sslHttpApi : "";
        return TextUtils.isEmpty(sslHttpUrl) ? getDefaultSslHttpUri() : sslHttpUrl;
    }

    public String getMqttUri() {
        if (appSetting == null) {
            return "";
        }
        String mqttUrl = "";
        // API level 16 and above reads sslMqttUri and older levels read mqttUri; setMqttUri writes
        // the field for the same level, so the two stay paired. An unset value gives an empty
        // string rather than a default.
        if (Build.VERSION.SDK_INT >= 16) {
            mqttUrl = appSetting.sslMqttUri;
        } else {
            mqttUrl = appSetting.mqttUri;
        }
        return TextUtils.isEmpty(mqttUrl) ? "" : mqttUrl;
    }

    public void setMqttUri(String mqttUri) {
        // Does nothing before settings exist, because there is no object to hold the value.
        if (appSetting == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            appSetting.sslMqttUri = mqttUri;
        } else {
            appSetting.mqttUri = mqttUri;
        }
        saveInBackground();
    }

    public String getFileUri() {
        // A missing or empty fileUri falls back to NetConstants.staticUrl, as getQiniuUri does.
        return (appSetting != null && !TextUtils.isEmpty(appSetting.fileUri)) ? appSetting.fileUri : NetConstants.staticUrl;
    }

    public String getQiniuUri() {
        return (appSetting != null && !TextUtils.isEmpty(appSetting.qiniuUri)) ? appSetting.qiniuUri : NetConstants.staticUrl;
    }

    public String getUpMaster() {
        return (appSetting != null && !TextUtils.isEmpty(appSetting.upMaster)) ? appSetting.upMaster : NetConstants.uploadUrl;
    }

    public boolean crmEnabled() {
        // These three return true when no settings are loaded, unlike isOpenMail and
        // safeWaterMark. In a new AppSetting the field initializers are true for crm and mail but
        // false for agora.
        return appSetting == null || appSetting.crmEnabled;
    }

    public boolean agoraEnabled() {
        return appSetting == null || appSetting.agoraEnabled;
    }

    public boolean mailEnabled() {
        return appSetting == null || appSetting.mailEnabled;
    }

    public String getMarketingUrl() {
        return (appSetting != null && !TextUtils.isEmpty(appSetting.marketingUrl)) ? appSetting.marketingUrl : "";
    }

    public String getMobileUrl() {
        String mobileUrl = appSetting == null ? "" : appSetting.mobileUrl;
        return TextUtils.isEmpty(mobileUrl) ? getDefaultMobileUrl() : mobileUrl;
    }

    public String getHybridSdkUrl() {
        String sdkUrl = appSetting == null ? "" : appSetting.sdkUrl;
        // A missing or empty sdkUrl is replaced by a built-in hybrid URL chosen by
        // NetConstants.isProduction.
        if (TextUtils.isEmpty(sdkUrl)) {
            if (NetConstants.isProduction()) {
                sdkUrl = "https://qysdk.oa-prod.example/hybrid/";
            } else {
                sdkUrl = "https://qysdk.oa-test.example/hybrid/";
            }
        }
        return sdkUrl;
    }

    public boolean safeWaterMark() {
        return appSetting != null && appSetting.safeWaterMark;
    }

    public String getMailHost() {
        String mailUrl = appSetting == null ? "" : appSetting.mailBaseUrl;
        return TextUtils.isEmpty(mailUrl) ? getDefaultMailUrl() : mailUrl;
    }

    public String getKaoqinHost() {
        // Falls back to the built-in host only when kaoqinHost is null.
        return appSetting != null && appSetting.kaoqinHost != null ? appSetting.kaoqinHost : "https://kaoqin.oa-prod.example/";
    }

    public String getIAHost() {
        return appSetting != null && !TextUtils.isEmpty(appSetting.siriHost) ? appSetting.siriHost : "";
    }

    public String getDocViewHost() {
        return appSetting != null && !TextUtils.isEmpty(appSetting.docViewHost) ? appSetting.docViewHost : "https://docview.oa-prod.example/view/url";
    }

    public String getDefaultSslHttpUri() {
        return NetConstants.getWebUrl();
    }

    public String getDefaultMobileUrl() {
        // Built-in fallback chosen by NetConstants.isProduction, as getDefaultMailUrl does.
        return NetConstants.isProduction() ?
                "https://mobile.oa-prod.example/" : "https://test01.mobile.oa-test.example/";
    }

    public String getDefaultMailUrl() {
        return NetConstants.isProduction() ?
                "https://mail.oa-prod.example/" : "https://mail-test.oa-test.example/";
    }

    // Utils Methods

    private static LoginStatusListener sStatusListener;

    /**
     * Registers the single listener, replacing any earlier one; each on* hook below does nothing
     * until a listener is set.
     */
    public static void init(LoginStatusListener listener) {
        sStatusListener = listener;
    }

    public static void onLogin(Context context) {
        if (sStatusListener != null) {
            sStatusListener.onLogin(context);
        }
    }

    public static void onLogout(Activity context) {
        if (sStatusListener != null) {
            sStatusListener.onLogout(context);
        }
    }

    public static void onExchangeCompany(Context context) {
        if (sStatusListener != null) {
            sStatusListener.onExchangeCompany(context);
        }
    }

    public static void onExchangeCompanySuccessed(Context context) {
        if (sStatusListener != null) {
            sStatusListener.onExchangeCompanySuccesed(context);
        }
    }

    public static void doLogout(final Activity context) {
        if (context == null) {
            return;
        }

        // On the login screen only the dialog is dismissed, with no server call and no listener
        // callback.
        if (context instanceof OALoginActivity) {
            ((OALoginActivity) context).dismissDialog();
            return;
        }

        // The stored user-status flag picks the logout endpoint. In onFinish the flag is reset to
        // true before the listener's onLogout runs.
        String url = SecurePref.getInstance().getUserStatus() ? "profile/logout" : "profile/experience/logout";
        PelvaraRestClient.getRequest(url).enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onFinish() {
                SecurePref.getInstance().setUserStatus(true);
                Account.onLogout(context);
            }
        });
    }

    public static void doExchangeCompany(@NonNull Context context) {
        // Opens the company picker with the current profile as user_data and the exchange flag
        // set, then notifies the listener; with no other profiles nothing happens.
        if (Account.getInstance().getCompanySize() > 0) {
            Intent intent = new Intent(context, ChoiceCompanyActivity.class);
            intent.putExtra("user_data", Account.getInstance().getProfile());
            intent.putExtra("_intent_exchange", true);
            context.startActivity(intent);
            onExchangeCompany(context);
        }
    }

    public static boolean isBeiDaZongHeng() {
        // True only when the organization id is one of six fixed ids; with no profile the id is
        // "0", which gives false.
        String id = Account.getInstance().getOrganizationId();
        return TextUtils.equals(id, "1845023")
                || TextUtils.equals(id, "401310")
                || TextUtils.equals(id, "884841")
                || TextUtils.equals(id, "884955")
                || TextUtils.equals(id, "885029")
                || TextUtils.equals(id, "885258");
    }

    /**
     * Callbacks the static on* hooks forward to; onExchangeCompanySuccessed calls
     * onExchangeCompanySuccesed.
     */
    public interface LoginStatusListener {
        void onLogin(Context context);

        void onLogout(Activity context);

        void onExchangeCompany(Context context);

        void onExchangeCompanySuccesed(Context context);
    }
}

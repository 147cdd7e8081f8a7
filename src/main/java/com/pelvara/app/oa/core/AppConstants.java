/*
 * Builds web page addresses and an action string from the current account and user. Both intro
 * URLs apply the same rule: the user counts as manager when root or holding role "1". Both return
 * an empty string when there is no usable user.
 */
package com.pelvara.app.oa.core;

import com.pelvara.lib.account.model.Account;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;

import java.util.List;

/**
 * @description 这个类主要是放一些常量和地址
 */
public class AppConstants {

    public static float scale = 1.0f;

    public static String getFreeNewUrl(){
        return Account.getInstance().getDefaultSslHttpUri() + "h5/free/new.html";
    }

    public static String getMarketingPageUrl() {
        return Account.getInstance().getSslHttpUrl() + Account.getInstance().getMarketingUrl();
    }

    /**
     * The user id is appended, so each account gets its own action string; user id 42 gives the
     * fixed prefix followed by 42.
     */
    public static String getLogoutAction(){
        return "com.weibangong.engineering.logout" + Account.getInstance().getUserId();
    }

    public static String getCrmIntroUrl() {
        UserObj userObj = UserObj.currentUser();
        // Uses isValidUser, whereas getApproveIntroUrl only checks for null.
        if (UserObj.isValidUser(userObj)) {
            String role = "0";
            if (userObj.isRoot()) {
                role = "1";
            } else {
                List<String> roles = userObj.getRoles();
                if (roles.contains("1")) {
                    role = "1";
                }
            }
            // isManager is "1" or "0". The path is relative and gets the SSL base URL prefixed.
            String url = String.format("h5/introduce/crm.html?firmId=%s&userId=%s&isManager=%s",
                    String.valueOf(ContactDoc.getOrgIdHash()), userObj.getSId(), role);
            return Account.getInstance().getSslHttpUrl() + url;
        }
        return "";
    }



    public static String getApproveIntroUrl() {
        UserObj userObj = UserObj.currentUser();
        if (userObj != null) {
            String role = "0";
            if (userObj.isRoot()) {
                role = "1";
            } else {
                List<String> roles = userObj.getRoles();
                if (roles.contains("1")) {
                    role = "1";
                }
            }
            String url = String.format("h5/introduce/approve.html?firmId=%s&userId=%s&isManager=%s", ContactDoc.getOrgIdHash(), userObj.getSId(), role);
            return Account.getInstance().getSslHttpUrl() + url;
        } else {
            return "";
        }
    }
}

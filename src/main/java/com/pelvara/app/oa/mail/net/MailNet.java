/*
 * Builds mail-server addresses from the account's mail host and assembles the parameters that
 * identify the mail session.
 */
package com.pelvara.app.oa.mail.net;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;

import java.util.HashMap;

public class MailNet {
    public static String getBaseUrl() {
        return Account.getInstance().getMailHost();
    }

    public static String getHostName() {
        return Uri.parse(getBaseUrl()).getHost();
    }

    public static String buildUrl(String uri) {
        // Plain concatenation with no separator added, so the host and the uri together must
        // supply exactly one slash between them.
        return getBaseUrl() + uri;
    }

    public static HashMap<String, String> getAuthParams() {
        HashMap<String, String> params = new HashMap<>();
        String user = SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_user");
        // A user or sid that is missing or empty is left out of the map rather than sent blank.
        if (!TextUtils.isEmpty(user)) params.put("user", user);
        String sid = SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_sid");
        if (!TextUtils.isEmpty(sid)) params.put("sid", sid);
        return params;
    }
}

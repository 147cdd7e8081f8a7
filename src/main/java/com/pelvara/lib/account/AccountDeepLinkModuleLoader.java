package com.pelvara.lib.account;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;
import com.pelvara.lib.account.activity.ChangePwdActivity;
import com.pelvara.lib.account.activity.InviteMembersActivity;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.activity.SecurityCenterActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The gct:// routes of the account module: log in, the security centre, change password and
 * invite members. Same form as the app's and the contact module's loaders.
 */
public final class AccountDeepLinkModuleLoader implements Parser {

    public static final List<DeepLinkEntry> deepLinkEntries = Collections.unmodifiableList(
            Arrays.asList(
                    new DeepLinkEntry("gct://account/login", DeepLinkEntry.Type.CLASS, OALoginActivity.class, null),
                    new DeepLinkEntry("gct://account/security", DeepLinkEntry.Type.CLASS, SecurityCenterActivity.class, null),
                    new DeepLinkEntry("gct://account/password", DeepLinkEntry.Type.CLASS, ChangePwdActivity.class, null),
                    new DeepLinkEntry("gct://account/invite", DeepLinkEntry.Type.CLASS, InviteMembersActivity.class, null)));

    /**
     * The first entry that matches, in list order; null when none does.
     */
    @Override
    public DeepLinkEntry parseUri(String uri) {
        for (DeepLinkEntry entry : deepLinkEntries) {
            if (entry.matches(uri)) {
                return entry;
            }
        }
        return null;
    }
}

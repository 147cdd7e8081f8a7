/*
 * Builds per-folder list cache keys: folder 3 gives "mail_list_cache_key3".
 */
package com.pelvara.app.oa.mail;

public class MailConstant {

    public static String getListCacheKey(int folder) {
        return "mail_list_cache_key" + folder;
    }

}

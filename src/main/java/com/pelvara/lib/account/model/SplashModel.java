package com.pelvara.lib.account.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The company's start-up pages, cached as JSON in SecurePref (splash data): shown between startAt
 * and endAt (0 leaves that side open), each page for duration milliseconds. A page's action, when
 * set, is the web address a tap opens.
 */
public class SplashModel implements Serializable {
    public ArrayList<Item> items;
    public long startAt;
    public long endAt;
    public long duration = 3000;

    public static class Item implements Serializable {
        public String url;
        public String action;

        public String getUrl() {
            return url;
        }
    }
}

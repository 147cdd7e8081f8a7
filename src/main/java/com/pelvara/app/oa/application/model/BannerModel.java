package com.pelvara.app.oa.application.model;

import java.io.Serializable;

/**
 * One banner of the application screen, as "project/main/v2/my/banners" returns it: the image,
 * and where a tap leads (a web page when hrefStatus is 1).
 */
public class BannerModel implements Serializable {
    private String imgUrl;
    private int hrefStatus;
    private String href;
    private String hrefTitle;
    /** Statistics event recorded when the banner is tapped. */
    private String actionKey;

    public String getImgUrl() {
        return imgUrl;
    }

    public int getHrefStatus() {
        return hrefStatus;
    }

    public String getHref() {
        return href;
    }

    public String getHrefTitle() {
        return hrefTitle;
    }

    public String getActionKey() {
        return actionKey;
    }
}

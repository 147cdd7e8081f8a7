package com.pelvara.app.oa.upgrade.model;

import com.pelvara.app.oa.work.model.ServerConfig;

import java.io.Serializable;

/**
 * What UpgradeService is to download: the version offered by the server's config (urls, md5,
 * patch) and whether the download shows its progress as a notification. Travels to the service
 * as an intent extra, so it is Serializable. Built fluently:
 * {@code new UpgradeInfo().version(v).showNotification(true)}.
 */
public class UpgradeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public ServerConfig.Version version;
    public boolean showNotification;

    public UpgradeInfo version(ServerConfig.Version version) {
        this.version = version;
        return this;
    }

    public UpgradeInfo showNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }
}

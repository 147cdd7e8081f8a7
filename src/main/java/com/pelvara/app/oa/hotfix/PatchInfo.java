package com.pelvara.app.oa.hotfix;

/**
 * The newest hot-fix patch the server offers for this app version and channel: its version number
 * and the path it is downloaded from.
 */
public class PatchInfo {
    public int version;
    public String uri;
}

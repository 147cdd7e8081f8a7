package com.pelvara.app.oa.share.event;

public class OnRefreshEvent {

    public boolean forceRefresh = true;
    public boolean clearFitlerRefresh = false;

}

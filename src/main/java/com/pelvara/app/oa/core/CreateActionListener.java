/*
 * Provides default click hooks for BottomBarView. Each hook returns false so the bar runs its own
 * action, and all but the signature hook first call PelvaraAgent.trackTimedEvent with an empty
 * name. A subclass overrides a hook and returns true to take over that click.
 */
package com.pelvara.app.oa.core;

import com.pelvara.lib.statistic.PelvaraAgent;

/**
 * 监听BottomBarView中点击的的操作事件，返回true表示处理了此次点击，false表示没有处理
 */
public class CreateActionListener {

    public boolean handleFileClick() {
        PelvaraAgent.trackTimedEvent("");
        return false;
    }

    public boolean handleImageClick() {
        PelvaraAgent.trackTimedEvent("");
        return false;
    }

    public boolean handleNotifyClick() {
        PelvaraAgent.trackTimedEvent("");
        return false;
    }


    public boolean handleVoteClick() {
        PelvaraAgent.trackTimedEvent("");
        return false;
    }


    public boolean handleReceiptClick() {
        PelvaraAgent.trackTimedEvent("");
        return false;
    }

    public boolean handleSignatureClick(){ return false;}

}

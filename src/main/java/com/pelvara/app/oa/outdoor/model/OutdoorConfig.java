package com.pelvara.app.oa.outdoor.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.Root;

import java.io.Serializable;

/**
 * 外勤 配置项模型 : OutdoorConfig
 */
public class OutdoorConfig implements Serializable {
    public int leaveRange;                   //范围  单位:米
    public int leaveException; //是否开启离开异常判定 非0开启
    public boolean needPicture;  //是否需要拍照
    public int allowRoot;   //为1时ROOT手机禁止打卡
    public String accessToPicture;   //拍照配置 为空或"0"时isAccessToPicture为true

    /**
     * 是否需要判定离开异常
     */
    public boolean isLeaveException() {
        // Any non-zero value, negatives included, turns the check on.
        return leaveException != 0;
    }

    public boolean isAccessToPicture() {
        // Null, empty or "0" all mean true; any other value, such as "1", gives false.
        return TextUtils.isEmpty(accessToPicture) || "0".equals(accessToPicture);
    }

    /**
     * root 状态下是否允许
     *
     * @return true 能打卡
     */
    public static boolean isAllowRoot(int allowRoot) {
        //root && allowRoot:1 则禁止，其他情况下可打卡
        return !new Root().isRooted() || allowRoot != 1;
    }

    /**
     * root 状态下是否允许
     *
     * @param deviceAvailable "1" 表示设备已root
     * @return true 能打卡
     */
    public static boolean isAllowRoot(String deviceAvailable, int allowRoot) {
        // Only the exact string "1" counts as rooted; null, empty or any other value counts as not
        // rooted.
        boolean root = !TextUtils.isEmpty(deviceAvailable) && TextUtils.equals(deviceAvailable, "1");
        //root && allowRoot:1 则禁止，其他情况下可打卡
        return !root || allowRoot != 1;
    }

    public boolean isNeedPicture() {
        return needPicture;
    }
}

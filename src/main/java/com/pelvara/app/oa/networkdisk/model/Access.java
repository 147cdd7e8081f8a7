/*
 * Turns numeric permission codes 0 to 8 into display names and joins a list of codes into one
 * summary phrase. The enum constants carry the same codes that getAccessName switches on, but both
 * static methods take plain integers and never use the constants.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * 权限 0:'预览', 1:'上传', 2:'下载', 3:'复制', 4:'移动', 5:'重命名',6:'删除',7:'设置文件夹权限',8:'编辑'
 */
public enum Access {
    PREVIEW(0),
    UPLOAD_Create(1),
    DOWNLOAD(2),
    COPY(3),
    MOVE(4),
    RENAME(5),
    DELETE(6),
    SETTING(7),
    EDIT(8);

    private int index;

    Access(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public static String buildAccessString(List<Integer> accessList) {
        return buildAccessString(accessList, false);
    }

    /**
     * Names are joined with 、 and with 和 before the last one; the all-permissions labels depend
     * only on the list size, not on which codes are present.
     */
    public static String buildAccessString(List<Integer> accessList , boolean isShowTips) {
        if (CollectionUtils.isNullOrEmptyList(accessList)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < accessList.size(); i++) {
            // For example, [0, 2, 6] gives 预览、下载和删除.
            if (i < accessList.size() - 2) {
                sb.append(getAccessName(accessList.get(i)));
                sb.append("、");
            } else if (i == accessList.size() - 2) {
                sb.append(getAccessName(accessList.get(i)));
                sb.append("和");
            } else {
                sb.append(getAccessName(accessList.get(i)));
            }
        }

        // With tips, four or more codes become 全部权限. Without tips, exactly eight codes get the
        // except-edit label and nine or more get the with-edit label.
        if (isShowTips) {
            if (accessList.size() >= 4) {
                return "全部权限";
            }
        }else {
            if (accessList.size() == 8) {
                return "全部权限(除编辑)";
            } else if (accessList.size() > 8) {
                return "全部权限(含编辑)";
            }
        }

        // One or two codes get the 仅 prefix, so [0, 2] becomes 仅预览和下载.
        return accessList.size() > 2 ? sb.toString() : "仅" + sb.toString();
    }

    public static String getAccessName(int access) {
        switch (access) {
            case 0:
                return "预览";
            case 1:
                return "上传";
            case 2:
                return "下载";
            case 3:
                return "复制";
            case 4:
                return "移动";
            case 5:
                return "重命名";
            case 6:
                return "删除";
            case 7:
                return "设置文件夹权限";
            case 8:
                return "编辑";
            // Unknown codes yield an empty name but still take their separator in
            // buildAccessString.
            default:
                return "";
        }
    }

}

/*
 * Carries image size, ids and selection state; getUrl derives the image address from imgId through
 * NetConstants.
 */
package com.pelvara.app.oa.chat.model;

import com.pelvara.lib.account.net.NetConstants;

public class ImgItem {
    public String width, height, length;
    public String imgId, sourceId, chatId;
    public boolean isSelected;
    public long time;

    public String getUrl() {
        return NetConstants.getQiniuUrl(imgId);
    }
}

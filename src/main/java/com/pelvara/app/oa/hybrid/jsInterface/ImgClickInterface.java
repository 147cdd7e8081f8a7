/*
 * Exposed to WebView JavaScript through onImageClick. When a page reports a clicked image URL, it
 * opens the image preview on that URL's position within the list given to the constructor.
 */
package com.pelvara.app.oa.hybrid.jsInterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.lanritor.file.model.FileSource;

import java.util.List;

public class ImgClickInterface {
    private List<String> urlArr;
    private Context mContext;

    public ImgClickInterface(Context mContext, List<String> urlArr) {
        this.urlArr = urlArr;
        this.mContext = mContext;
    }

    @JavascriptInterface
    public void onImageClick(String img) {
        if (urlArr == null || mContext == null) {
            return;
        }

        // indexOf uses equals, so a duplicated URL opens at its first position and a URL not in
        // the list is ignored.
        int position = urlArr.indexOf(img);
        if (position != -1) {
            ScanImagesActivity.ActionForPreview(mContext, urlArr, position, FileSource.OUTSIDE);
        }
    }
}

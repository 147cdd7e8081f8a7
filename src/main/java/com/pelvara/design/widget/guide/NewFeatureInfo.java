/*
 * Plain data record for one feature page, read field by field by NewFeatureAdapter.
 */
package com.pelvara.design.widget.guide;

import android.net.Uri;

public class NewFeatureInfo {
    public String title;
    public String description;
    public Uri imageUri;
}

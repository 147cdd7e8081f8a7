package com.pelvara.app.oa.core;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/** The Application that hosts {@link WbgApplicationLike}, in the form Tinker documents. */
public class WbgApplication extends TinkerApplication {
    public WbgApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.pelvara.app.oa.core.WbgApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}

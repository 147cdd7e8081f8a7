/*
 * Callback for a denied request, given the caller's code, the result code and the result bundle.
 */
package com.pelvara.app.oa.runtimepermission;

import android.os.Bundle;

public interface OnPermissionDeniedListener {

    void onPermissionDenied(int requestCode, int resultCode, Bundle data);
}

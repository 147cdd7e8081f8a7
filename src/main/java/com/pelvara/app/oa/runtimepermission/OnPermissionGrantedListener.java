/*
 * Callback for a granted request, given the caller's code, the result code and a bundle.
 */
package com.pelvara.app.oa.runtimepermission;

import android.os.Bundle;

public interface OnPermissionGrantedListener {
    void onPermissionGranted(int requestCode, int resultCode, Bundle data);
}

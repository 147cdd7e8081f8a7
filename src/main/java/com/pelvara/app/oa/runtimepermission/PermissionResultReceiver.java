/*
 * Carries permission results from PermissionActivity back to the requester's listeners. It travels
 * inside the launch intent as a Parcelable. PermissionActivity's send arrives here in
 * onReceiveResult, on the Handler given to the constructor, and the granted flag in the bundle
 * picks the listener.
 */
package com.pelvara.app.oa.runtimepermission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

@SuppressLint("ParcelCreator")
public class PermissionResultReceiver extends ResultReceiver {
    public PermissionResultReceiver(Handler handler) {
        super(handler);
    }

    private OnPermissionGrantedListener grantedListener;
    private OnPermissionDeniedListener deniedListener;

    public void setGrantedListener(OnPermissionGrantedListener grantedListener) {
        this.grantedListener = grantedListener;
    }

    public void setDeniedListener(OnPermissionDeniedListener deniedListener) {
        this.deniedListener = deniedListener;
    }

    public OnPermissionGrantedListener getGrantedListener() {
        return grantedListener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Only RESULT_OK is acted on, which is the only code PermissionActivity sends. A missing
        // granted flag reads as false and goes to the denied listener.
        if (resultCode == Activity.RESULT_OK) {
            int requestCode = resultData.getInt("com_pelvara_oa_file_permission_request_code", 0);
            boolean granted = resultData.getBoolean("com_pelvara_oa_file_permission_result_granted", false);
            if (granted) {
                if (grantedListener != null) {
                    // The whole result bundle is passed as data, not the caller's original data
                    // bundle.
                    grantedListener.onPermissionGranted(requestCode, resultCode, resultData);
                }
            } else {
                if (deniedListener != null) {
                    deniedListener.onPermissionDenied(requestCode, resultCode, resultData);
                }
            }
        }
    }
}

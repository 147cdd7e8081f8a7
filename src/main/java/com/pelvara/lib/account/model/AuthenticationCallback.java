package com.pelvara.lib.account.model;

import android.os.Bundle;

/**
 * Told once when the identity check screen closes: success, and the result bundle (on success it
 * holds the safe token under "_bundle_result_safe_token"); false with an empty bundle when the
 * user cancelled.
 */
public interface AuthenticationCallback {
    void onResult(boolean success, Bundle data);
}

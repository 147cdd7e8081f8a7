package com.pelvara.lib.account.model;

import android.os.Bundle;

/**
 * Moves the identity check to its next step: 1 show the account info, 2 send the code,
 * 3 resend it, 4 check the typed code (bundle holds "_bundle_verify_code").
 */
public interface IStepAction {
    void onNext(int stepType, Bundle bundle);
}

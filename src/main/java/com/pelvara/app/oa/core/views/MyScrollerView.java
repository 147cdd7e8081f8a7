/*
 * A ScrollView that works like the platform one but writes a debug log entry under the tag "test"
 * each time scrollTo runs or an accessibility action is performed.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.pelvara.lib.sdk.log.PelvaraLog;

public class MyScrollerView extends ScrollView {
    public MyScrollerView(Context context) {
        super(context);
    }

    public MyScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // Logs after the scroll has been applied; the accessibility override logs before
        // delegating and returns the platform's result.
        PelvaraLog.debug("test", " scrollTo(int x, int y) ");
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        PelvaraLog.debug("test", "performAccessibilityAction(action, arguments) ");
        return super.performAccessibilityAction(action, arguments);
    }
}

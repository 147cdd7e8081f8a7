package com.pelvara.app.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build's class path, the R that aapt makes and the resource APK that Robolectric loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildResourcesTest {
    @Test
    public void projectLayoutInflatesAndStringResolves() {
        Context context = RuntimeEnvironment.getApplication();
        View landing = LayoutInflater.from(context).inflate(R.layout.landing, null);
        assertTrue(landing instanceof FrameLayout);
        assertEquals("Pelvara OA", context.getString(R.string.app_name));
        // the same resources reach the other packages' R and the support library's
        assertEquals(R.string.app_name, com.pelvara.lib.account.R.string.app_name);
        assertTrue(context.getResources().getResourceName(android.support.v7.appcompat.R.attr.colorPrimary)
                .endsWith("colorPrimary"));
    }
}

package com.pelvara.app.oa;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host (Robolectric on the JVM) has no device's native libraries: SoLoader finds no native library
 * folder there, so its start-up is skipped and every native library is reported missing.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
    }

    @Implementation
    protected static boolean loadLibrary(String name) {
        throw new UnsatisfiedLinkError("no native library " + name + " on the JVM");
    }
}

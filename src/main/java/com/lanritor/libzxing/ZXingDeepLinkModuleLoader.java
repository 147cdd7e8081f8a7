/*
 * Maps the QR library's deep link to its scan screen. parseUri checks the fixed entry list in
 * order and returns the first entry that matches the link, or null when none does.
 */
package com.lanritor.libzxing;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Deep links of the QR code library: {@code gct://zxing/scan} opens the scan screen.
 */
public final class ZXingDeepLinkModuleLoader implements Parser {

    /**
     * Holds a single entry, which sends the scan link to CaptureActivity as a class target. The
     * list cannot be changed.
     */
    public static final List<DeepLinkEntry> entries = Collections.unmodifiableList(
            Arrays.asList(
                    new DeepLinkEntry("gct://zxing/scan",
                            DeepLinkEntry.Type.CLASS,
                            CaptureActivity.class,
                            null)
            ));

    @Override
    public DeepLinkEntry parseUri(String uri) {
        for (DeepLinkEntry entry : entries) {
            if (entry.matches(uri)) {
                return entry;
            }
        }
        return null;
    }
}

/*
 * Resolves a URI string to the first matching entry in a fixed, unmodifiable table whose single
 * entry maps the contact-detail deep link to UserContactDetailActivity. parseUri returns null when
 * no entry matches.
 */
package com.lanritor.contact;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final public class ContactDeepLinkModuleLoader implements Parser {

    public static final List<DeepLinkEntry> entries = Collections.unmodifiableList(
            Arrays.asList(
                    new DeepLinkEntry("gct://contact/detail",
                            DeepLinkEntry.Type.CLASS,
                            UserContactDetailActivity.class,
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

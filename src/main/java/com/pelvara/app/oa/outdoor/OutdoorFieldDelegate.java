/*
 * Answers whether each outdoor form field (title, report, copy, relate, tag, describe) must be
 * filled and whether it is hidden. It reads the OutdoorConfigExtra that init() loads from
 * ODPreferences into a shared static field. A field counts as required only when its mustFull and
 * show are both 1, and as hidden only when show is exactly 0. init() must run first; until then
 * every field uses its default.
 */
package com.pelvara.app.oa.outdoor;

import com.pelvara.app.oa.outdoor.model.OutdoorConfigExtra;
import com.pelvara.app.oa.outdoor.util.ODPreferences;

public class OutdoorFieldDelegate {
    /**
     * Shared by every check and replaced by each init() call. It stays null until init() runs, and
     * then every method falls back to its default.
     */
    public static OutdoorConfigExtra config;

    public static void init() {
        config = ODPreferences.getOutdoorConfigExtra();
    }

    /**
     * Starts at true, so with no config, or no title entry, the title is required. With an entry,
     * it stays required only if mustFull == 1 and show == 1; for example, mustFull 1 with show 0
     * gives false.
     */
    public static boolean isTitleRequired() {
        boolean required = true;
        if (config != null && config.title != null) {
            required &= (config.title.mustFull == 1);
            required &= (config.title.show == 1);
        }
        return required;
    }

    /**
     * Only an explicit show == 0 hides the field. A missing config or entry leaves it visible.
     */
    public static boolean isTitleHidden() {
        return config != null && config.title != null && (config.title.show == 0);
    }
    /**
     * Defaults to required when the config or report entry is missing, in the same way as the
     * title.
     */
    public static boolean isReportRequired() {
        boolean required = true;
        if (config != null && config.report != null) {
            required &= (config.report.mustFull == 1);
            required &= (config.report.show == 1);
        }
        return required;
    }

    public static boolean isReportHidden() {
        return config != null && config.report != null && (config.report.show == 0);
    }

    /**
     * Unlike title and report, this defaults to not required when the config or entry is missing.
     * The first assignment replaces false outright, then show == 1 is ANDed in.
     */
    public static boolean isCopyRequired() {
        boolean required = false;
        if (config != null && config.copy != null) {
            required = (config.copy.mustFull == 1);
            required &= (config.copy.show == 1);
        }
        return required;
    }

    public static boolean isCopyHidden() {
        return config != null && config.copy != null && (config.copy.show == 0);
    }

    /**
     * Not required by default; with an entry, both mustFull and show must be 1.
     */
    public static boolean isRelateRequired() {
        boolean required = false;
        if (config != null && config.relate != null) {
            required = (config.relate.mustFull == 1);
            required &= (config.relate.show == 1);
        }
        return required;
    }

    public static boolean isRelateHidden() {
        return config != null && config.relate != null && (config.relate.show == 0);
    }

    /**
     * Not required by default; with an entry, both mustFull and show must be 1.
     */
    public static boolean isTagRequired() {
        boolean required = false;
        if (config != null && config.tag != null) {
            required = (config.tag.mustFull == 1);
            required &= (config.tag.show == 1);
        }
        return required;
    }

    public static boolean isTagHidden() {
        return config != null && config.tag != null && (config.tag.show == 0);
    }

    /**
     * Not required by default; with an entry, both mustFull and show must be 1.
     */
    public static boolean isDescribeRequired() {
        boolean required = false;
        if (config != null && config.describe != null) {
            required = (config.describe.mustFull == 1);
            required &= (config.describe.show == 1);
        }
        return required;
    }

    public static boolean isDescribeHidden() {
        return config != null && config.describe != null && (config.describe.show == 0);
    }
}

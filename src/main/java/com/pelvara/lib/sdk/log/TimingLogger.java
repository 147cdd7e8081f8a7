package com.pelvara.lib.sdk.log;

/**
 * Has no members. PelvaraLog uses it only as a map value type.
 */
public class TimingLogger {
}

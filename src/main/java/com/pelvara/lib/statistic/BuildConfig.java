package com.pelvara.lib.statistic;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}

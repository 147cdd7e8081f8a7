package com.lanritor.file;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}

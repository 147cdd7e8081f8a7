package com.lanritor.contact;

public final class BuildConfig {
}

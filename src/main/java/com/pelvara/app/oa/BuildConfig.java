package com.pelvara.app.oa;

public final class BuildConfig {
}

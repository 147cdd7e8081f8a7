package com.pelvara.lib.camera;

public final class BuildConfig {}

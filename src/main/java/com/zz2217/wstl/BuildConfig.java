package com.zz2217.wstl;

public final class BuildConfig {
}

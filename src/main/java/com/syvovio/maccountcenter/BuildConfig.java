package com.syvovio.maccountcenter;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}

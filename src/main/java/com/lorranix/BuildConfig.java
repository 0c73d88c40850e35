package com.lorranix;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

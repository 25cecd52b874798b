/*
 * Holds test-mode settings in one shared instance, created eagerly by the nested Provider class.
 * Every field is public and mutable, so callers set values directly. Each is*Active method returns
 * a feature flag only when the master enabled flag is also set.
 */
package com.samsung.android.matecommon.library.util;

import android.content.SharedPreferences;

public final class TestModeConfig {
	public static final class Provider {
		private static final TestModeConfig INSTANCE = new TestModeConfig((byte) 0);

		public static TestModeConfig getInstance() {
			return INSTANCE;
		}
	}

	public SharedPreferences preferences;
	public boolean debugEnabled;
	/**
	 * Master switch: while false, every is*Active method returns false whatever its own flag
	 * holds.
	 */
	public boolean enabled;
	public boolean primaryFlag;
	/** The server type picked in the test menu: 0 production, 1 pre-production. */
	public int retryCount;
	public boolean secondaryFlag;
	/** The region picked in the test menu: the index of the country it forces. */
	public int intervalCount;
	public boolean senaryFlag;
	public String label;
	public boolean tertiaryFlag;
	public int counter;
	public boolean quaternaryFlag;
	public boolean quinaryFlag;

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final boolean isPrimaryActive() {
		return this.enabled && this.primaryFlag;
	}

	public final boolean isSecondaryActive() {
		return this.enabled && this.secondaryFlag;
	}

	public final boolean isTertiaryActive() {
		return this.enabled && this.tertiaryFlag;
	}

	public final boolean isQuaternaryActive() {
		return this.enabled && this.quaternaryFlag;
	}

	public final boolean isQuinaryActive() {
		return this.enabled && this.quinaryFlag;
	}

	public final boolean isSenaryActive() {
		return this.enabled && this.senaryFlag;
	}

	/**
	 * All flags start false, the counters start at 0 and label is empty; preferences is not set
	 * here and stays null.
	 */
	private TestModeConfig() {
		this.debugEnabled = false;
		this.enabled = false;
		this.primaryFlag = false;
		this.retryCount = 0;
		this.secondaryFlag = false;
		this.intervalCount = 0;
		this.senaryFlag = false;
		this.label = "";
		this.tertiaryFlag = false;
		this.counter = 0;
		this.quaternaryFlag = false;
		this.quinaryFlag = false;
	}

	/**
	 * Delegates to the private constructor; Provider uses it to build INSTANCE.
	 */
	TestModeConfig(byte paramByte) {
		this();
	}
}

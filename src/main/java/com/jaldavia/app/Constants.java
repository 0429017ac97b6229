package com.jaldavia.app;

/**
 * Class that contains constants
 */
public final class Constants {
	/**
	 * The default is null, so callers must handle a missing value.
	 */
	public static final String DEFAULT_VALUE = null;
}

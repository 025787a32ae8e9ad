/*
 * Shared constants for resource folders and the module package, plus two integer bit-width
 * helpers; classes that implement this interface use the constants without a prefix.
 */
package application;

import modules.ModuleAND;

public interface Globals {

	public static enum ApplicationMode {
		DESIGN, SIMULATION
	}

	static final String JAVA_RESOURCE_PATH_SEPARATOR = "/";
	static final String IMAGES_HEAD = "images/";
	static final String HTML_HEAD = "html/";

	static final String BARS = "bars";
	static final String BUTTONS = "buttons";
	static final String DOTS = "dots";

	static final String MODULE_PACKAGE_HEAD = ModuleAND.class.getPackage().getName() + ".";

	static final int DEFAULT_DIMENSION_MULTIPLIER = 1;

	static final int MAX_WIDTH_VALUES_N_BITS = 32;
	
	/**
	 * For example, 8 bits gives 255; 31 bits or more is capped at Integer.MAX_VALUE, the largest
	 * positive int.
	 */
	public static int maxValueNBits(int nBits) {
		if (nBits >= 31)
			return Integer.MAX_VALUE;
		return (1 << nBits) - 1;
	}

	/**
	 * Counts how many right shifts leave the value positive: 10 gives 3 and 1 gives 0; zero or a
	 * negative value gives 0.
	 */
	public static int log2floor(int value) {
		int log2Value = 0;
		while (value > 0) {
			value = value >> 1;
			if (value > 0)
				log2Value++;
		}
		return log2Value;
	}

}

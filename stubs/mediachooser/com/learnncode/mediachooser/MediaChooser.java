/*
 * Stand-in for the MediaChooser Android library (com.learnncode.mediachooser, "MediaChooser" by
 * learnNcode), which no Maven registry serves. Only the members SendDynamicActivity calls are here,
 * plus remaining() for the replacement's own chooser screen; it is compiled with the app
 * (stubs/mediachooser is a source root in pom.xml).
 */
package com.learnncode.mediachooser;

/** Settings for the next HomeFragmentActivity. */
public class MediaChooser {
	private static int selectionLimit = 100;
	private static int selectedMediaCount = 0;

	/** How many items may be chosen in all. */
	public static void setSelectionLimit(int limit) {
		selectionLimit = limit;
	}

	/** How many items the caller already has; they count against the limit. */
	public static void setSelectedMediaCount(int count) {
		selectedMediaCount = count;
	}

	/** This replacement shows only the video list, so there is nothing to switch off. */
	public static void showOnlyVideoTab() {
	}

	/** This replacement has no camera entry, so false is what it always does. */
	public static void showCameraVideoView(boolean show) {
	}

	/** How many more the chooser may take (for HomeFragmentActivity). */
	public static int remaining() {
		return Math.max(1, selectionLimit - selectedMediaCount);
	}
}

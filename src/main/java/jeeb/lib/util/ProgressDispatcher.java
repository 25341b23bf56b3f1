package jeeb.lib.util;

/**
 * Tells the progress of a long process: setMinMax (), then setValue () as the process goes,
 * stop () at the end. The progress is shown in percent after the last status message (see
 * StatusDispatcher), unless muted.
 */
public class ProgressDispatcher {

	private static int min;
	private static int max;
	private static int lastPercent = -1;
	private static boolean mute;

	/**
	 * When mute, the progress is not shown.
	 */
	public static synchronized void setMute(boolean m) {
		mute = m;
	}

	public static synchronized void setMinMax(int minValue, int maxValue) {
		min = minValue;
		max = maxValue;
		lastPercent = -1;
	}

	public static synchronized void setValue(int value) {
		if (mute)
			return;
		int percent = max > min ? (int) (100L * (value - min) / (max - min)) : 100;
		percent = Math.max(0, Math.min(100, percent));
		if (percent != lastPercent) {
			lastPercent = percent;
			StatusDispatcher.printProgress(percent);
		}
	}

	/**
	 * The process is over: the progress is no longer shown.
	 */
	public static synchronized void stop() {
		lastPercent = -1;
		if (!mute)
			StatusDispatcher.printProgress(-1);
	}

}

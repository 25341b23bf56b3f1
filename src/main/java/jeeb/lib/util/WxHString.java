package jeeb.lib.util;

/**
 * Two ints written "WxH", e.g. a size "1000x650" or a location "-1x-1".
 */
public class WxHString {

	private int w;
	private int h;

	/**
	 * Throws a NumberFormatException if the text is not "WxH".
	 */
	public WxHString(String s) {
		int i = s.indexOf('x');
		if (i < 0)
			throw new NumberFormatException("WxHString: expected WxH: " + s);
		w = Integer.parseInt(s.substring(0, i).trim());
		h = Integer.parseInt(s.substring(i + 1).trim());
	}

	public WxHString(int w, int h) {
		this.w = w;
		this.h = h;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}

	public String toString() {
		return w + "x" + h;
	}

}

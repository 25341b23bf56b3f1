package jeeb.lib.archimed2.util;

/**
 * The archimed1 time (year, day of year, decimal hour) under the name the archimed2 code uses.
 */
public class Time extends jeeb.lib.archimed1.util.Time {

	public Time() {
	}

	public Time(int year, int doy, float hourDecimal) {
		super(year, doy, hourDecimal);
	}

	public Time(int year, int doy, int hour, int minutes) {
		super(year, doy, hour, minutes);
	}

	/**
	 * Parses "YYYY/jjj/hh.mm".
	 */
	public Time(String s) {
		super(s);
	}
}

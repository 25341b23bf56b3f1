package jeeb.lib.archimed1.util;

/**
 * A date as year, day of year and decimal hour (solar time), e.g. 2012/150/13.30 for 13 h 30 min
 * on day 150 of 2012.
 */
public class Time {

	public int year;
	/** day of year, 1 to 366 */
	public int doy;
	public int hour;
	public int minutes;
	/** hour + minutes / 60 */
	public float hourDecimal;

	public Time() {
	}

	public Time(int year, int doy, float hourDecimal) {
		this.year = year;
		this.doy = doy;
		this.hourDecimal = hourDecimal;
		this.hour = (int) Math.floor(hourDecimal);
		this.minutes = Math.round((hourDecimal - hour) * 60);
	}

	public Time(int year, int doy, int hour, int minutes) {
		this(year, doy, decimalHour(hour, minutes, 0));
	}

	/**
	 * Parses "YYYY/jjj/hh.mm", e.g. "2012/150/13.30". A wrong format throws an
	 * IllegalArgumentException.
	 */
	public Time(String s) {
		String[] t = s.trim().split("/");
		if (t.length != 3) {
			throw new IllegalArgumentException("Time: expected YYYY/jjj/hh.mm, found: " + s);
		}
		String[] hm = t[2].split("\\.");
		int h = Integer.parseInt(hm[0]);
		int m = hm.length > 1 ? Integer.parseInt(hm[1]) : 0;
		if (hm.length > 2 || h < 0 || h > 24 || m < 0 || m > 59) {
			throw new IllegalArgumentException("Time: expected YYYY/jjj/hh.mm, found: " + s);
		}
		year = Integer.parseInt(t[0]);
		doy = Integer.parseInt(t[1]);
		hour = h;
		minutes = m;
		hourDecimal = decimalHour(h, m, 0);
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
		hourDecimal = decimalHour(hour, minutes, 0);
	}

	public static float decimalHour(int hour, int minutes, int seconds) {
		return hour + minutes / 60f + seconds / 3600f;
	}

	@Override
	public String toString() {
		return year + "/" + doy + "/" + hour + "." + (minutes < 10 ? "0" : "") + minutes;
	}
}

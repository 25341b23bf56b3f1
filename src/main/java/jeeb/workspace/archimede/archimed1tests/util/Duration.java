/*
 * A process-wide stopwatch. getInstance creates the one instance with double-checked locking on
 * the volatile field. Both getInstance and elapsedTime restart the timer, so each reading covers
 * the time since the previous call of either.
 */
package jeeb.workspace.archimede.archimed1tests.util;

public final class Duration {

	private long beginTime;
	
	private static volatile Duration instance = null;
	
	private Duration() {
		beginTime = System.currentTimeMillis();
	}
	
	public final static Duration getInstance() {
		if (Duration.instance == null) {
			synchronized(Duration.class) {
				if (Duration.instance == null) { 
					Duration.instance = new Duration();
				}
			}
		}
		Duration.instance.beginTime = System.currentTimeMillis();
		return Duration.instance;
	}
	
	public String elapsedTime() {
		
		long currentTime = System.currentTimeMillis();
		
		long duration = 0;
		duration = currentTime-beginTime;

		beginTime = System.currentTimeMillis();
		// Splits the milliseconds into whole hours and minutes, with the rest as fractional
		// seconds: 3725500 ms gives "1h 2min 5.5sec".
		int hours = (int) (duration / (60*60*1000));
		duration -= hours * (60*60*1000);

		int minutes = (int) (duration / (60*1000));
		duration -= minutes * (60*1000);

		float seconds = (float) duration / 1000;
		return hours + "h " + minutes + "min " + seconds + "sec";
		
	}
	
}

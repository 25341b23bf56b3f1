/*
 * Measures wall-clock time through one shared Timing instance. Each call to getInstance restarts
 * the timer. Each call to elapsedTime or elapsedTimeMillisec returns the time since the last
 * restart or reading and then restarts the timer, so successive calls measure consecutive laps.
 */
package jeeb.workspace.archimedes.util;

public final class Timing {
	// Attributes
	// ==== Singleton ===========================================================
	private static volatile Timing instance = null;
	private long beginTime;

	// Constructor
	// Singleton
	private Timing(){
		beginTime = System.currentTimeMillis();
	}

	// Singleton accessor; also restarts the timer
	public final static Timing getInstance() {
		// Double-checked locking on a volatile field creates the instance at most once across
		// threads.
		if (Timing.instance == null) {
			synchronized (Timing.class) {
				if (Timing.instance == null) {
					Timing.instance = new Timing();
				}
			}
		}
		// This runs on every call, so any caller resets the timer that other holders of the
		// instance are using.
		Timing.instance.beginTime=System.currentTimeMillis();		
		return Timing.instance;
	}
	
	
	public String elapsedTime(){
		long currentTime = System.currentTimeMillis();
		long duration = 0;
		
		// Temps elapsed en millisecondes
		duration = (currentTime - beginTime);
		beginTime = System.currentTimeMillis();
		
		// Example: 3723500 ms gives 1 hour, leaving 123500 ms, then 2 minutes, leaving 3500 ms,
		// then 3.5 seconds, so the result is "1h 2min 3.5sec".
		int hours = (int) (duration/3600000);
		duration = duration - hours * 3600000;
		int minutes = (int) (duration/60000);
		duration = duration - minutes * 60000;
		float seconds2 = duration/1000.0f;
		
		return hours + "h " + minutes + "min " + seconds2 + "sec";
	}
	
	public float elapsedTimeMillisec(){
		long currentTime = System.currentTimeMillis();
		long duration = 0;
		
		// Temps elapsed en millisecondes
		duration = (currentTime - beginTime);
		beginTime = System.currentTimeMillis();
		
		// The long duration is widened to float.
		return duration;
	}
}

/*
 * Process-wide stopwatch kept as a lazily created singleton. getInstance restarts the clock on
 * every call, and both elapsed methods report the time since the last restart and then restart it,
 * so each call measures one lap. Because the instance is shared, any caller's call resets the lap
 * for all others.
 */
package jeeb.workspace.sunrapp.util;

/** 
 * Classe utilitaire pour "structurer" les mesures futures.
 **/
public final class Timing {
	/** Instance unique non préinitialisée */
	private volatile static Timing instance = null;
	private long beginTime = System.currentTimeMillis();

	/** Constructeur privé */
	private Timing() {
	}

	/** Point d'accès pour l'instance unique du singleton */
	public final static Timing getInstance() {
		// Double-checked locking; the volatile field makes other threads see a fully built
		// instance.
		if (Timing.instance == null) {
			synchronized (Timing.class) {
				if (Timing.instance == null) {
					Timing.instance = new Timing();
				}
			}
		}
		instance.beginTime = System.currentTimeMillis();
		return Timing.instance;
	}

	public String elapsedTime() {
		long currentTime = System.currentTimeMillis();
		long duration = 0;
		duration = currentTime - beginTime;
		beginTime = System.currentTimeMillis();

		// Example: 3,723,500 ms gives 1 hour, 123,500 ms left, then 2 minutes, then 3.5 seconds,
		// returned as "1h 2min 3.5sec".
		int hours = (int) ((duration) / (1000 * 60 * 60));
		duration = duration - (hours * 1000 * 60 * 60);
		int minutes = (int) (duration / (1000 * 60));
		duration = duration - (minutes * 1000 * 60);
		float seconds = ((float) duration) / 1000f;

		return (hours + "h " + minutes + "min " + seconds + "sec");
	}

	public float elapsedTimeMillisec() {
		long currentTime = System.currentTimeMillis();
		long duration = 0;
		duration = currentTime - beginTime;
		// Restarts the lap, as elapsedTime does.
		beginTime = System.currentTimeMillis();
		return duration;
	}

}

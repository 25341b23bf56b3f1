package jeeb.lib.archimed2.util;

public final class Timing {
	/**
	 * volatile makes the double-checked locking publish a fully constructed instance.
	 */
	private static volatile Timing instance = null;
	private long beginTime = System.currentTimeMillis();
	private Timing()
	{
	}
	
	/**
	 * returns the singleton object
	 */
	public final static Timing getInstance() {
        //Le "Double Checked Locking" idiom
    	
        if (Timing.instance == null)
        //L'instance n'est créée
        //que si l'instance n'a pas encore été créée
        {
        	synchronized(Timing.class)
            {
                if (Timing.instance == null)
                {
                	Timing.instance = new Timing();
                }
            }
        }
        
        // Every call restarts the clock, so it restarts for everyone sharing the singleton.
        Timing.instance.beginTime = System.currentTimeMillis();
        
        return Timing.instance;
    }
	
	/**
	 * returns the elapsed time as a string
	 */
	public String elapsedTime()
	{
		long currentTime = System.currentTimeMillis();
		long duration = 0;
		
		duration = currentTime - beginTime;
		// Each reading restarts the measurement, so consecutive calls measure consecutive
		// intervals.
		beginTime = System.currentTimeMillis();
		
		// For example, 3723500 ms gives "1h 2min 3.5sec".
		int hours = (int) (duration/(3600*1000));
		duration = duration - hours*3600*1000;
		int minutes = (int) (duration/(60*1000));
		duration = duration - minutes*60*1000;
		float seconds = ((float)duration)/1000.0f;
		return hours+"h "+minutes+"min "+seconds+"sec";
	}
	
	/**
	 * returns the elapsed time in milliseconds
	 */
	public float elapsedTimeMillisec()
	{
		long currentTime = System.currentTimeMillis();
		long duration = currentTime - beginTime;
		beginTime = System.currentTimeMillis();
		return duration;
	}
}

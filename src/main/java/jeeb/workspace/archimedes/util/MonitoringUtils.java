package jeeb.workspace.archimedes.util;

import jeeb.workspace.archimedes.instrument.emitters.Emitter;

public class MonitoringUtils {
	
	/**
	 * the progressbar will print a "." in the terminal at every tenth of the emitter's rays to show progress
	 * @param emitter: emitter whose already emitted rays give the progress
	 */
	public static void  progressbar(Emitter emitter) {
	     // Progress is the number of rays already emitted.
	     int current = emitter.getRemainingRays();
		     int total =  emitter.getNumberOfRays();
		     progressbar(total-current, total);
	 }

	public static void progressbar(int current, int total) {
	    // Example: total=1000 prints a dot every 100. For total < 10 the divisor is 0, the
	    // remainder is NaN, and nothing prints.
	    if ((current % Math.floor(total/10)) == 0) {
	        System.out.print(".");
	    }
	}
	
	/**
	 * Prints the count at each tenth, "+" at each hundredth, and "." at each thousandth.
	 */
	public static void progressbar2(int current, int total) {
	      if ((current % Math.floor(total/10)) == 0) {
	          System.out.print(current+"\n");
	      } else if ((current % Math.floor(total/100)) == 0) {
	          System.out.print("+");
	      } else if ((current % Math.floor(total/1000)) == 0) {
	          System.out.print(".");
	      }
	}

	public static void messageDone() { 
	     System.out.println("done");
	}

	/**
	 * The same for an emitter of the archimed2 library.
	 */
	public static void progressbar(jeeb.lib.archimed2.instrument.emitters.Emitter emitter) {
		progressbar(emitter.getNumberOfRays() - emitter.getRemainingRays(), emitter.getNumberOfRays());
	}

}

/*
 * Prints console progress dots for an emitter's rays, one each time the processed count is a
 * multiple of a tenth of the total, then "done".
 */
package jeeb.workspace.sunrapp.util;

import jeeb.lib.archimed2.instrument.emitters.Emitter;

public class MonitoringUtils {
	
	public static void progressbar(Emitter emitter){
		int current = emitter.getRemainingRays();
		int total = emitter.getNumberOfRays();
		progressbar(total - current, total);
	}

	public static void progressbar(int current, int total){
		// total/10 is integer division, so 1000 rays give a dot at 0, 100, ..., 1000.
		if (current % Math.floor(total/10) == 0) System.out.print(".");
	}
	
	public static void messageDone(){
		System.out.println("done");
	}
	
	
}

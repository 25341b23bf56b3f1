/*
 * Prints a duration, treated as milliseconds, as whole minutes plus remaining seconds.
 */
package jeeb.workspace.archimede.old;

public class Temporaire {

    public static void printDuration(long duration) {
        float secunds = (float) duration / 1000f;
        int minutes = (int) (secunds / 60f);
        // Example: 125500 gives 125.5 seconds, printed as 2min 5.5sec.
        secunds -= minutes * 60;
        System.out.println("\nRun in " + minutes + "min " + secunds + "sec");
    }

}

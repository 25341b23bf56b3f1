package jeeb.workspace.archimede.old;

import jeeb.workspace.archimedes.light.Turtle46;

/**
 * The 46 sectors of the standard turtle: elev[] and azimut[] in radians, directions.
 */
public class Turtle extends Turtle46 {
}

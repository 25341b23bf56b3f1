/*
 * Adds nothing to the turtle-step converter; parent of the F converter.
 */
package jeeb.xplo.module.groimp.model.types;

public class GITypeShoot extends GITypeTurtleStep {

	public GITypeShoot() {
		super();
	}

}

/*
 * Adds nothing to the axis-base converter; parent of the shoot converter.
 */
package jeeb.xplo.module.groimp.model.types;

public class GITypeTurtleStep extends GITypeAxisBase {


	public GITypeTurtleStep() {
		
	}

}

/*
 * Adds nothing to the shaded-null converter; shared parent of the axis and turtle-step converters.
 */
package jeeb.xplo.module.groimp.model.types;

public class GITypeAxisBase extends GITypeShadedNull {

}

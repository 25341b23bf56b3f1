package jeeb.lib.structure.geometry.builder;

import java.io.Serializable;

import jeeb.lib.structure.ArchiNode;

/**
 * The insertion of a ramification on its bearer when its attributes do not tell it: the
 * insertion angle (degrees, from the bearer axis), where it starts across the bearer, and how
 * the ramifications of one bearer node are spread around it.
 */
public class InsertionAnglesDelegate implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Where a ramification starts across its bearer: on its axis, on its surface, or outside it by its own width. */
	public enum InsertionMode {
		CENTER, BORDER, WIDTH
	}

	/** How the ramifications of one bearer node are spread: not at all, or evenly over 360 degrees. */
	public enum VerticilMode {
		NONE, ROTATION360
	}

	public float defaultRotBearerYAngle = 45;
	public float defaultPhyllotaxyAngle = 0;
	public InsertionMode defaultInsertionMode = InsertionMode.CENTER;
	public VerticilMode defaultVerticilMode = VerticilMode.NONE;

	/** The insertion angle of the ramification (degrees). */
	public double getInsertionAngle(ArchiNode node) {
		return defaultRotBearerYAngle;
	}

	/** The phyllotaxy angle of the ramification (degrees) when it has none. */
	public double getPhyllotaxyAngle(ArchiNode node) {
		return defaultPhyllotaxyAngle;
	}

}

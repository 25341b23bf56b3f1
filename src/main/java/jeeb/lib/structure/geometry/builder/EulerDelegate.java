package jeeb.lib.structure.geometry.builder;

import java.io.Serializable;

/**
 * The local rotations (degrees) of a node when its attributes do not tell them.
 */
public class EulerDelegate implements Serializable {

	private static final long serialVersionUID = 1L;

	public float defaultRotLocalXAngle = 0;
	public float defaultRotLocalYAngle = 0;
	public float defaultRotLocalZAngle = 0;

}

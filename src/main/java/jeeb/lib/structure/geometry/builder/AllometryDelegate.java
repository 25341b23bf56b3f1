package jeeb.lib.structure.geometry.builder;

import java.io.Serializable;

/**
 * The sizes of a node when its attributes do not tell them.
 */
public class AllometryDelegate implements Serializable {

	private static final long serialVersionUID = 1L;

	public float defaultLength = 1;
	public float defaultWidth = 1;

}

package jeeb.lib.structure;

import jeeb.lib.structure.geometry.nurbs.TubeNurbs;

/**
 * A nurbs geometry whose surface is a tube.
 */
public class TubeGeometry extends NurbsGeometry {

	private static final long serialVersionUID = 1L;

	public TubeGeometry(SimpleGeometry g, TubeNurbs nurbs) {
		super(g, nurbs);
	}

}

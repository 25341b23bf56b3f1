/*
 * A flat terrain: getZ returns the same altitude at every (x, y).
 */
package jeeb.lib.sketch.scene.terrain;

import java.util.List;

import jeeb.lib.sketch.scene.kernel.DigitalTerrainModel;
import jeeb.lib.util.Vertex3d;

/**
 * A flat terrain at a given altitude.
 */
public class Plane extends DigitalTerrainModel {

	private double altitude;

	public Plane(double altitude, List<Vertex3d> vertices) {
		super(vertices);
		this.altitude = altitude;
		// The altitude is also stored as the item's z, so its location lies on the plane.
		setZ(altitude);
	}

	@Override
	public double getZ(double x, double y) {
		return altitude;
	}

}

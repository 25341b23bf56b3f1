/*
 * A terrain whose altitude at any (x, y) comes from a HeightMap, while the outline vertices given
 * to the superclass set the grid's extent.
 */
package jeeb.lib.sketch.scene.terrain;

import java.util.List;

import jeeb.lib.sketch.scene.kernel.DigitalTerrainModel;
import jeeb.lib.util.Vertex3d;
import jeeb.lib.util.heightmap.HeightMap;

/**
 * A terrain whose altitudes come from a height map.
 */
public class DigitalElevationModel extends DigitalTerrainModel {

	private HeightMap heightMap;

	public DigitalElevationModel(HeightMap heightMap, List<Vertex3d> vertices) {
		super(vertices);
		this.heightMap = heightMap;
	}

	public HeightMap getHeightMap() {
		return heightMap;
	}

	@Override
	public double getZ(double x, double y) {
		return heightMap.getZ(x, y);
	}

}

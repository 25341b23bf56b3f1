/*
 * Pairs the node-and-shape identifier of a ray's hit with its intersection; both fields are public
 * and set directly.
 */
package jeeb.lib.archimed2.raytracing.ray;

import jeeb.lib.archimed2.geometry.Intersection;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManager.ArtNodeVoxelID;

/**
 * The shape met by a ray (node and shape indices) and where.
 */
public class RayIntersection implements Cloneable {

	public ArtNodeVoxelID artNodeVoxelID;
	public Intersection intersection;

	public RayIntersection(ArtNodeVoxelID artNodeVoxelID, Intersection intersection) {
		this.artNodeVoxelID = artNodeVoxelID;
		this.intersection = intersection;
	}

	@Override
	public Object clone() {
		// The identifier is cloned but the Intersection object is shared with the copy.
		return new RayIntersection(artNodeVoxelID == null ? null : (ArtNodeVoxelID) artNodeVoxelID.clone(),
				intersection);
	}

	@Override
	public String toString() {
		return "RayIntersection " + artNodeVoxelID + " " + intersection;
	}
}
